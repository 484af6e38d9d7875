/*
 * Supplies a ViewPager with one StorePageContentView per store group. setData fills the adapter's
 * own list and notifies the pager, getCount and getPageTitle read that list, instantiateItem
 * builds and adds the page for a position, and destroyItem removes it again. The page view itself
 * is the key object, so isViewFromObject is an identity check.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velvoro.module.store.bean.StoreGroupBean;
import com.velvoro.module.store.view.StorePageContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the store: one list page per catalogue group, in the catalogue's order, titled with
 * the group's name.
 */
public class StorePagerAdapter extends PagerAdapter {

    private final List<StoreGroupBean> groups = new ArrayList<>();

    /**
     * Copies the caller's list rather than keeping it, so later changes to that list show only
     * after another call; null leaves no pages.
     */
    public void setData(List<StoreGroupBean> groups) {
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return groups.get(position).name;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        StorePageContentView page = new StorePageContentView(container.getContext(), groups.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
