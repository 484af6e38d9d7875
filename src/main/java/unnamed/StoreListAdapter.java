/*
 * Flattens a group's categories into one row list for a RecyclerView. prepare walks the categories
 * once and fills two lists in step: rows with the object to bind and rowTypes with its view type.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all read them by that shared position.
 * Item rows bind a cover, a title, a corner tag, a filter set name and a download button, and
 * every tap goes through openItem, which picks the screen by bean class. Banner rows get a fresh
 * BannerPagerAdapter on each bind.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvoro.module.camera.activity.PreviewActivity;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.activity.FilterDetailActivity;
import com.velvoro.module.store.activity.StickerDetailActivity;
import com.velvoro.module.store.activity.StoreActivity;
import com.velvoro.module.store.activity.TemplateDetailActivity;
import com.velvoro.module.store.bean.CategoryBean;
import com.velvoro.module.store.bean.DynamiStickerItemBean;
import com.velvoro.module.store.bean.FilterItemBean;
import com.velvoro.module.store.bean.ImageUrlBean;
import com.velvoro.module.store.bean.ItemBean;
import com.velvoro.module.store.bean.StickerItemBean;
import com.velvoro.module.store.bean.TemplateItemBean;
import com.velvoro.module.store.bean.ValidatableBean;
import com.velvoro.module.store.view.DownloadCircleProgressView;
import com.velvoro.module.store.view.DownloadImageView;
import com.velvoro.module.store.view.EventSelectRelativeLayout;
import com.velvoro.module.store.view.FilterSetNameTextView;
import com.velvoro.module.store.view.StoreDownloadButton;

import java.util.ArrayList;
import java.util.List;

import photo.editor.pro.selfie.R;

/**
 * The list of one store group (a store tab, or the home's list): each category shows as a banner
 * pager (BANNER), an empty placeholder row (AD), or its name followed by one row per item
 * (stickers, filters, templates, dynamic stickers). A tap on an item opens its detail screen; a
 * dynamic sticker opens the camera with it.
 */
public class StoreListAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * View type codes; TYPE_ITEM also falls to the default layout in onCreateViewHolder.
     */
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_ITEM = 3;
    private static final int TYPE_DYNAMIC_STICKER = 4;

    private final Context context;
    private final List<CategoryBean> categories;
    /**
     * Passed on to the download button and the detail screens as the page name.
     */
    private final String groupName;

    /** One entry per row: a CategoryBean (banner, ad, header) or the item bean of an item row. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * addRow keeps this the same length as rows; index i of each describes row i.
     */
    private final List<Integer> rowTypes = new ArrayList<>();

    public StoreListAdapter(Context context, List<CategoryBean> categories, String groupName) {
        this.context = context;
        this.categories = categories;
        this.groupName = groupName;
        // Rows are built right away, so the adapter has its count before the first layout.
        prepare();
    }

    /**
     * Builds the rows from the categories; categories of no known type are left out.
     */
    public void prepare() {
        // Both lists are cleared together, so calling prepare again rebuilds from the current
        // categories without duplicates.
        rows.clear();
        rowTypes.clear();
        // A null category list leaves the adapter empty.
        if (categories != null) {
            for (CategoryBean category : categories) {
                if (category == null || category.type == null) {
                    continue;
                }
                if (category.type == CategoryBean.CategoryType.BANNER) {
                    addRow(category, TYPE_BANNER);
                } else if (category.type == CategoryBean.CategoryType.AD) {
                    addRow(category, TYPE_AD);
                } else if (category.items != null) {
                    addRow(category, TYPE_HEADER);
                    // Only DYNAMIC_STICKER categories use the dynamic sticker row; every other
                    // type uses the standard item row.
                    int itemType = category.type == CategoryBean.CategoryType.DYNAMIC_STICKER
                            ? TYPE_DYNAMIC_STICKER : TYPE_ITEM;
                    for (ValidatableBean item : category.items) {
                        // Items that are not ItemBean are left out of item sections. Example: a
                        // banner plus a sticker category of three items gives five rows: banner,
                        // header and three items.
                        if (item instanceof ItemBean) {
                            addRow(item, itemType);
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Binds every row again, so the download buttons show what was downloaded meanwhile.
     */
    public void refresh() {
        // No rows are rebuilt here; call prepare when the categories change.
        notifyDataSetChanged();
    }

    private void addRow(Object row, int type) {
        rows.add(row);
        rowTypes.add(type);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rowTypes.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case TYPE_BANNER:
                layout = R.layout.item_store_banner;
                break;
            case TYPE_AD:
                layout = R.layout.item_store_ad;
                break;
            case TYPE_HEADER:
                layout = R.layout.item_store_header;
                break;
            case TYPE_DYNAMIC_STICKER:
                layout = R.layout.item_store_dynamic_sticker;
                break;
            default:
                layout = R.layout.item_store_resource;
                break;
        }
        // attachToRoot is false because RecyclerView adds the view itself; the parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object row = rows.get(position);
        // AD rows fall to default and bind nothing, so their layout shows as inflated.
        switch (getItemViewType(position)) {
            case TYPE_BANNER:
                ViewPager pager = holder.findView(R.id.store_banner_pager);
                // A new adapter on every bind resets the pager to this category's items, even on a
                // recycled row.
                pager.setAdapter(new BannerPagerAdapter(((CategoryBean) row).items));
                break;
            case TYPE_HEADER:
                TextView nameView = holder.findView(R.id.category_name);
                nameView.setText(((CategoryBean) row).name);
                FontUtils.applyFont(nameView);
                break;
            case TYPE_ITEM:
                bindItem(holder, (ItemBean) row);
                break;
            case TYPE_DYNAMIC_STICKER:
                // The cast needs every item of a DYNAMIC_STICKER category to be a
                // DynamiStickerItemBean.
                bindDynamicSticker(holder, (DynamiStickerItemBean) row);
                break;
            default:
                break;
        }
    }

    private void bindItem(ViewHolder holder, final ItemBean item) {
        // Sticker and filter beans map to their own types; any other item bean is treated as a
        // template.
        LocalResManager.ResType resType;
        if (item instanceof StickerItemBean) {
            resType = LocalResManager.ResType.STICKER;
        } else if (item instanceof FilterItemBean) {
            resType = LocalResManager.ResType.FILTER;
        } else {
            resType = LocalResManager.ResType.TEMPLATE;
        }
        ((EventSelectRelativeLayout) holder.getItemView()).setPkgName(item.packageName);

        ImageView cover = holder.findView(R.id.res_cover);
        Glide.with(context).load(item.storeImageUrl).placeholder(R.drawable.icon_photo_default).into(cover);
        TextView title = holder.findView(R.id.res_name);
        title.setText(item.title);

        TextView cornerTag = holder.findView(R.id.corner_tag);
        // Unknown or null tags hide the label; it has to be hidden explicitly because a recycled
        // row may still show one.
        if (ItemBean.CORNER_TAG_HOT.equals(item.cornerTag)) {
            cornerTag.setText(R.string.store_corner_hot);
            cornerTag.setVisibility(View.VISIBLE);
        } else if (ItemBean.CORNER_TAG_NEW.equals(item.cornerTag)) {
            cornerTag.setText(R.string.store_corner_new);
            cornerTag.setVisibility(View.VISIBLE);
        } else {
            cornerTag.setVisibility(View.GONE);
        }

        FilterSetNameTextView setName = holder.findView(R.id.filter_set_name);
        // The set name label is only for filters and is hidden for other items, for the same
        // recycling reason.
        if (item instanceof FilterItemBean) {
            setName.setText(((FilterItemBean) item).storeFilterSetName);
            setName.setBackgroundColor(((FilterItemBean) item).storeNameBgColor);
            setName.setVisibility(View.VISIBLE);
        } else {
            setName.setVisibility(View.GONE);
        }

        StoreDownloadButton button = holder.findView(R.id.download_btn);
        button.setApplyFrom(0);
        button.setButtonStyle(1);
        button.setStaticsPageName(groupName);
        // The button works out its download state from the type, URL, package name and version, so
        // refresh lets it show downloads finished elsewhere.
        button.bindResource(resType, item.downloadUrl, item.packageName, item.pluginVersion);
        button.bindFree(item.needReward, item.storeImageUrl);

        // The listener is replaced on every bind, so a recycled row opens the item it now shows.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem(item);
            }
        });
    }

    private void bindDynamicSticker(ViewHolder holder, final DynamiStickerItemBean item) {
        ImageView icon = holder.findView(R.id.res_cover);
        Glide.with(context).load(item.iconImageUrl).placeholder(R.drawable.icon_photo_default).into(icon);
        DownloadCircleProgressView progressView = holder.findView(R.id.download_progress);
        // The progress ring and the badge are bound to the same resource, so both follow the same
        // download.
        progressView.bindResource(LocalResManager.ResType.DYNAMIC_STICKER, item.downloadUrl, item.packageName);
        DownloadImageView badge = holder.findView(R.id.download_badge);
        badge.bindResource(LocalResManager.ResType.DYNAMIC_STICKER, item.downloadUrl, item.packageName);
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem(item);
            }
        });
    }

    /**
     * Opens the item's detail screen; a dynamic sticker opens the camera with it, as the home's
     * banner does.
     */
    private void openItem(ValidatableBean item) {
        // Any context that is not the store screen counts as entering from home; inside the store,
        // the screen's own flag decides.
        boolean enterFromHome = !(context instanceof StoreActivity) || ((StoreActivity) context).isEnteredFromHome();
        // Beans of any other class fall through every branch and open nothing.
        if (item instanceof StickerItemBean) {
            StickerDetailActivity.startWithBean(context, (StickerItemBean) item, enterFromHome, groupName);
        } else if (item instanceof FilterItemBean) {
            FilterDetailActivity.startWithBean(context, (FilterItemBean) item, enterFromHome, groupName);
        } else if (item instanceof TemplateItemBean) {
            TemplateDetailActivity.start(context, (TemplateItemBean) item, enterFromHome, groupName);
        } else if (item instanceof DynamiStickerItemBean) {
            // The camera screen gets only the package name, with the flag set true.
            PreviewActivity.start(context, ((DynamiStickerItemBean) item).packageName, true);
        }
    }

    /**
     * The banner's pages: one image per item, opening the item on a tap. A plain image (ImageUrlBean)
     * opens nothing.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        private final List<ValidatableBean> items;

        BannerPagerAdapter(List<ValidatableBean> items) {
            // A null list becomes an empty one, so getCount and instantiateItem never read null.
            this.items = items == null ? new ArrayList<ValidatableBean>() : items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final ValidatableBean item = items.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // URL choice: a plain image's own URL; a template's store banner when it has one;
            // otherwise an item's home banner, falling back to its store image. A bean that
            // matches none keeps url null.
            String url = null;
            if (item instanceof ImageUrlBean) {
                url = ((ImageUrlBean) item).url;
            } else if (item instanceof TemplateItemBean && !TextUtils.isEmpty(((TemplateItemBean) item).storeBannerUrl)) {
                url = ((TemplateItemBean) item).storeBannerUrl;
            } else if (item instanceof ItemBean) {
                // Example: an item with an empty homeBannerUrl and a set storeImageUrl shows the
                // store image.
                url = TextUtils.isEmpty(((ItemBean) item).homeBannerUrl)
                        ? ((ItemBean) item).storeImageUrl : ((ItemBean) item).homeBannerUrl;
            }
            Glide.with(container.getContext()).load(url).placeholder(R.drawable.icon_photo_default).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps go through the outer adapter's openItem, so banner pages and list rows
                    // open screens the same way.
                    openItem(item);
                }
            });
            // The image fills the page, and the returned view is the key isViewFromObject
            // compares.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only the view is removed; the items list stays as it is.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
