/*
 * Shows the locally installed stickers, filters and templates as three tabs in a pager and writes
 * each item's list position back as its stored index when the page pauses. onCreate builds the tab
 * list in loadTabs from the intent and LocalResManager, then initPager wires the pager, indicator
 * and tab tracking, and only then registers with EventBus. On pause, a background task renumbers
 * each tab's items by position, saves them through the matching DAO, and posts a ResChangeEvent
 * for each type whose order changed. An ApplyRequestEvent closes the page unless it was opened
 * from home.
 */
package com.velvoro.module.store.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.green.base.BaseActivity;
import com.green.utils.DensityUtils;
import com.green.utils.ThreadUtils;
import com.velvoro.module.db.AppDatabase;
import com.velvoro.module.db.FilterDao;
import com.velvoro.module.db.FilterEntity;
import com.velvoro.module.db.StickerEntity;
import com.velvoro.module.db.ResourceRecord;
import com.velvoro.module.db.StickerDao;
import com.velvoro.module.db.TemplateDao;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.bean.CategoryListBean;
import com.velvoro.module.store.view.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import photo.editor.pro.selfie.R;

import unnamed.ApplyRequestEvent;
import unnamed.EventTracker;
import unnamed.ResChangeEvent;
import unnamed.TabPagerAdapter;

public class LocalResManagerActivity extends BaseActivity {

    private ImageView backButton;
    private ViewPager viewPager;

    /**
     * Index of the tab to open first, taken from the ResType ordinal passed to start; it is 0 when
     * missing.
     */
    private int initialTab;
    private TabPageIndicator tabIndicator;
    /**
     * Handed to TabPagerAdapter through setTabs and read again by the background task in onPause.
     */
    private List<CategoryListBean> tabs = new ArrayList<>();
    private boolean enterFromHome;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_res_manager);
        loadTabs();
        initPager();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs off the main thread because every item in every tab is saved, whether or not its
        // index changed.
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tabs.size(); i++) {
                    CategoryListBean cat = tabs.get(i);
                    // A tab whose item list is null is skipped, so nothing is saved or posted for
                    // that type.
                    if (cat.items == null) {
                        continue;
                    }
                    // Tabs are matched by their title, read from the same string resources that
                    // named them in loadTabs.
                    if (TextUtils.equals(cat.name, getString(R.string.manage_tab_title_sticker))) {
                        StickerDao stickerDao = AppDatabase.getInstance().getDaoSession().getStickerDao();
                        boolean changed = false;
                        for (int j = 0; j < cat.items.size(); j++) {
                            // Items in this tab must be StickerEntity, or the cast throws on the
                            // background thread.
                            StickerEntity item = (StickerEntity) cat.items.get(j);
                            // The stored index is compared before being overwritten. For example,
                            // items holding 0, 2, 1 set changed at j = 1, and all three are still
                            // saved as 0, 1, 2.
                            if (item.getIndex() != j) {
                                changed = true;
                            }
                            item.setIndex(j);
                            stickerDao.save(item);
                        }
                        // At most one event per type, and only when some index moved.
                        if (changed) {
                            EventBus.getDefault().post(new ResChangeEvent(LocalResManager.ResType.STICKER));
                        }
                    } else if (TextUtils.equals(cat.name, getString(R.string.manage_tab_title_filter))) {
                        FilterDao filterDao = AppDatabase.getInstance().getDaoSession().getFilterDao();
                        boolean changed = false;
                        for (int j = 0; j < cat.items.size(); j++) {
                            // Same renumbering as the sticker tab, applied to FilterEntity rows
                            // through FilterDao.
                            FilterEntity item = (FilterEntity) cat.items.get(j);
                            if (item.getIndex() != j) {
                                changed = true;
                            }
                            item.setIndex(j);
                            filterDao.save(item);
                        }
                        if (changed) {
                            EventBus.getDefault().post(new ResChangeEvent(LocalResManager.ResType.FILTER));
                        }
                    } else if (TextUtils.equals(cat.name, getString(R.string.manage_tab_title_template))) {
                        TemplateDao templateDao = AppDatabase.getInstance().getDaoSession().getTemplateDao();
                        boolean changed = false;
                        for (int j = 0; j < cat.items.size(); j++) {
                            // Template items are cast to ResourceRecord and saved through
                            // TemplateDao.
                            ResourceRecord item = (ResourceRecord) cat.items.get(j);
                            if (item.getIndex() != j) {
                                changed = true;
                            }
                            item.setIndex(j);
                            templateDao.save(item);
                        }
                        if (changed) {
                            EventBus.getDefault().post(new ResChangeEvent(LocalResManager.ResType.TEMPLATE));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initPager() {
        backButton = findViewById(com.orange.integral.R.id.back_img);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabIndicator = findViewById(R.id.page_indicator);
        viewPager = findViewById(R.id.view_pager);
        // loadTabs has already read enterFromHome, so the adapter receives the intent's value.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(enterFromHome);
        tabPagerAdapter.setTabs(tabs);
        viewPager.setAdapter(tabPagerAdapter);
        tabIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The bounds check keeps tracking from indexing outside the tab list.
                if (position >= 0 && position < tabs.size()) {
                    trackTab(tabs.get(position).name);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // No page-change callback comes for the default first page, so tab 0 is tracked here
        // directly.
        if (initialTab == 0) {
            // Needs at least one tab. loadTabs always adds three.
            trackTab(tabs.get(0).name);
        }

        // Any other valid tab is selected after layout through post, and the resulting page change
        // tracks it. A negative or too-large value leaves tab 0 showing without a tracking event.
        if (initialTab >= 0 && initialTab < tabs.size()) {
            tabIndicator.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(initialTab);
                }
            });
        }

        styleTabIndicator();
    }

    /**
     * The value is the lower-cased localized tab title, so it differs with the device language.
     */
    private void trackTab(String name) {
        EventTracker.event("shop_manage_s")
                .put("eb_key1", name.toLowerCase())
                .send();
    }

    /**
     * Closes the page when an apply is requested elsewhere, unless it was opened from home.
     */
    @Subscribe
    public void onEvent(ApplyRequestEvent event) {
        if (enterFromHome)
            return;
        finish();
    }

    private void styleTabIndicator() {
        tabIndicator.setDividerColor(Color.parseColor("#ffffff"));
        tabIndicator.setDividerPadding(10);
        tabIndicator.setIndicatorColor(Color.parseColor("#ff6671"));
        tabIndicator.setTextColorSelected(Color.parseColor("#ff6671"));
        tabIndicator.setTextColor(Color.parseColor("#666666"));
        tabIndicator.setTextSize(DensityUtils.spToPx(this, 15));
    }

    /**
     * Must run before initPager, which reads enterFromHome, initialTab and tabs. Tab order here is
     * sticker, filter, template: the ResType order, so a type's ordinal is its tab index.
     */
    private void loadTabs() {
        enterFromHome = getIntent().getBooleanExtra("intent_key_enter_from_home", false);
        initialTab = getIntent().getIntExtra("intent_key_restype", 0);
        // Each list is fetched from LocalResManager once, at creation; onPause later renumbers
        // these same lists through tabs.
        CategoryListBean stickerList = new CategoryListBean();
        stickerList.items = LocalResManager.getInstance().getStickers();
        stickerList.name = getString(R.string.manage_tab_title_sticker);
        CategoryListBean filterList = new CategoryListBean();
        filterList.items = LocalResManager.getInstance().getFilters();
        filterList.name = getString(R.string.manage_tab_title_filter);
        CategoryListBean templateList = new CategoryListBean();
        templateList.items = LocalResManager.getInstance().getTemplates();
        templateList.name = getString(R.string.manage_tab_title_template);
        tabs.add(stickerList);
        tabs.add(filterList);
        tabs.add(templateList);
    }

    /**
     * A null type opens tab 0 (sticker); otherwise the ordinal picks the tab, which relies on the
     * tab order in loadTabs.
     */
    public static void start(Context context, LocalResManager.ResType initialResType, boolean enterFromHome) {
        Intent intent = new Intent(context, LocalResManagerActivity.class);
        intent.putExtra("intent_key_enter_from_home", enterFromHome);
        intent.putExtra("intent_key_restype",
                initialResType == null ? 0 : initialResType.ordinal());
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "shop_manage";
    }
}
