/*
 * Supplies a ViewPager with one LocalPageContentView per category, created and added on demand and
 * removed on destroy, with the page view as its own key. Every page gets the enterFromHome flag
 * fixed at construction.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velvoro.module.store.bean.CategoryListBean;
import com.velvoro.module.store.view.LocalPageContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the local resource manager: one list page per category, titled with its name. The
 * rows are editable when the manager was entered from the home screen.
 */
public class TabPagerAdapter extends PagerAdapter {

    private final boolean enterFromHome;
    private final List<CategoryListBean> tabs = new ArrayList<>();

    public TabPagerAdapter(boolean enterFromHome) {
        this.enterFromHome = enterFromHome;
    }

    /**
     * Copies tabs and notifies the pager; tabs must not be null, since addAll throws
     * NullPointerException on it after the old tabs have already been cleared.
     */
    public void setTabs(List<CategoryListBean> tabs) {
        this.tabs.clear();
        this.tabs.addAll(tabs);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).name;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page and its title come from the same position in tabs, so getPageTitle always names
        // the category shown on that page.
        LocalPageContentView page = new LocalPageContentView(container.getContext(), tabs.get(position), enterFromHome);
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
