/*
 * Feeds a ViewPager with banner pages for store items; each page shows an item's home banner and
 * opens that item's detail screen on tap. With more than two items the page count is effectively
 * endless and positions wrap onto the list by modulo, so the banner loops. Each page takes 58
 * percent of the pager width. instantiateItem returns the inflated view itself, which
 * isViewFromObject and destroyItem then use as the page key.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.velvoro.module.camera.activity.PreviewActivity;
import com.velvoro.module.store.activity.FilterDetailActivity;
import com.velvoro.module.store.activity.StickerDetailActivity;
import com.velvoro.module.store.activity.TemplateDetailActivity;
import com.velvoro.module.store.bean.DynamiStickerItemBean;
import com.velvoro.module.store.bean.FilterItemBean;
import com.velvoro.module.store.bean.StickerItemBean;
import com.velvoro.module.store.bean.TemplateItemBean;
import com.velvoro.module.store.bean.ValidatableBean;

import java.util.List;

import photo.editor.pro.selfie.R;

public class HotProductPagerAdapter extends PagerAdapter {

	private Context context;
	private List<ValidatableBean> items;

	public HotProductPagerAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null or empty list, the list size for one or two items, and
		// Integer.MAX_VALUE for three or more so the pager can scroll without end.
		int count = 0;
		if (items != null && items.size() > 0) {
			if (items.size() > 2) {
				count = Integer.MAX_VALUE;
			} else {
				count = items.size();
			}
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view,@NonNull  Object o) {
		return view == o;
	}

	@Override
	public float getPageWidth(int position) {
		// Below 1, so neighbouring pages show at the sides of the current one.
		return 0.58F;
	}

	@Override
	@NonNull
	public Object instantiateItem(@NonNull final ViewGroup container, int position) {
		final int itemIndex;
		if (items != null && items.size() > 0) {
			// Maps a virtual position onto the list. For example, with 3 items, position 7 gives
			// index 1 and page number 2, which is the 1-based number sent in the click event.
			itemIndex = position % items.size();
		} else {
			itemIndex = 0;
		}
		final int pageNumber = itemIndex + 1;
		final View view = View.inflate(context, R.layout.view_main_hot_product, null);
		final ValidatableBean item = items.get(itemIndex);
		String imgUrl = null;
		final String packageName;
		final int clickType;
		// Each bean type supplies the banner URL and package name and sets clickType: 0 for
		// sticker, 1 for filter, 2 for template and 3 for dynamic sticker. Any other type leaves
		// the URL null and uses clickType 0.
		if (item instanceof StickerItemBean) {
			StickerItemBean sticker = (StickerItemBean)item;
			imgUrl = sticker.homeBannerUrl;
			packageName = sticker.packageName;
			clickType = 0;
		} else if (item instanceof FilterItemBean) {
			FilterItemBean filter = (FilterItemBean)item;
			imgUrl = filter.homeBannerUrl;
			packageName = filter.packageName;
			clickType = 1;
		} else if (item instanceof TemplateItemBean) {
			TemplateItemBean template = (TemplateItemBean)item;
			imgUrl = template.homeBannerUrl;
			packageName = template.packageName;
			clickType = 2;
		} else if (item instanceof DynamiStickerItemBean) {
			DynamiStickerItemBean dynamiSticker = (DynamiStickerItemBean)item;
			imgUrl = dynamiSticker.homeBannerUrl;
			packageName = dynamiSticker.packageName;
			clickType = 3;
		} else {
			packageName = null;
			clickType = 0;
		}
		final ImageView imageView = view.findViewById(R.id.img_feature);
		// The bitmap goes into a custom target that sets the image directly; the placeholder shows
		// until it arrives.
		Glide.with(container.getContext())
				.load(imgUrl)
				.asBitmap()
				.placeholder(R.drawable.icon_photo_default)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
						imageView.setImageBitmap(resource);
					}
				});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳轉详情界面
				switch (clickType) {
					case 0:
						StickerDetailActivity.startWithBean(container.getContext(), (StickerItemBean)item, true, null);
						break;
					case 1:
						FilterDetailActivity.startWithBean(container.getContext(), (FilterItemBean)item, true, null);
						break;
					case 2:
						TemplateDetailActivity.start(container.getContext(), (TemplateItemBean)item, true, null);
						break;
					case 3:
						// A null package name is passed to the preview screen as an empty string.
						PreviewActivity.start(container.getContext(), packageName == null ? "" : packageName, true);
						break;
				}
				// 发送事件
				EventTracker.event("feature_c")
						.put("eb_key1", "banner_" + pageNumber)
						.put("eb_key2", packageName)
						.send();
			}
		});
		// The page is added to the container here; destroyItem removes the same view.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position,@NonNull  Object object) {
		container.removeView((View) object);
	}
}
