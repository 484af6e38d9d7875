/*
 * Feeds a ViewPager with one DynamicStickerPageContentView per StickerGroup and acts as the
 * callback of every page. Live pages are tracked by position in pages, added in instantiateItem
 * and removed in destroyItem, so a selection can rebind every page on screen. The selected package
 * itself is held by the listener, not here.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.velvoro.module.camera.bean.ImageDynamicStickerBean;
import com.velvoro.module.camera.bean.StickerGroup;
import com.velvoro.module.camera.view.DynamicStickerPageContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's AI-sticker pages: one grid per sticker group, titled with the group's name. A tap
 * on the "none" item clears the sticker, a tap on another one selects it.
 */
public class StickerPagerAdapter extends PagerAdapter implements DynamicStickerPageContentView.PageCallback {

    public interface OnStickerSelectListener {
        void onCleared();

        void onStickerSelected(ImageDynamicStickerBean bean);

        String getSelectedPkgName();
    }

    /**
     * setData may set this to null; getCount then reports no pages.
     */
    private List<StickerGroup> groups = new ArrayList<>();
    /**
     * Holds only the pages the pager currently has, keyed by their position.
     */
    private final SparseArray<DynamicStickerPageContentView> pages = new SparseArray<>();
    private OnStickerSelectListener listener;

    public void setListener(OnStickerSelectListener listener) {
        this.listener = listener;
    }

    public void setData(List<StickerGroup> groups) {
        this.groups = groups;
        // notifyDataSetChanged makes the pager ask getCount again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return groups.get(position).name;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DynamicStickerPageContentView page = new DynamicStickerPageContentView(container.getContext(), groups.get(position));
        page.setCallback(this);
        container.addView(page);
        // Registering the page lets onStickerSelected rebind it later.
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Dropping the entry stops rebinds of a page that is no longer attached.
        pages.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onStickerSelected(ImageDynamicStickerBean bean) {
        if (listener != null) {
            // The "none" bean maps to onCleared. Without a listener nobody is told, but the pages
            // are still rebound.
            if (bean.style == ImageDynamicStickerBean.STYLE.NOT_USE) {
                listener.onCleared();
            } else {
                listener.onStickerSelected(bean);
            }
        }
        // redraw the pages on screen with the new selection
        for (int i = 0; i < pages.size(); i++) {
            // Each live page is rebound with the group at its own position, so the frame leaves
            // the previous choice and lands on the new one.
            pages.valueAt(i).bindPage(groups.get(pages.keyAt(i)));
        }
    }

    @Override
    public String getSelectedPackage() {
        // Without a listener nothing counts as selected, so the pages get null.
        return listener == null ? null : listener.getSelectedPkgName();
    }
}
