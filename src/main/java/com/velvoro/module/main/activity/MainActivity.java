/*
 * Home screen whose buttons open the camera preview, the gallery in several modes, the store and
 * settings, each click reported to StatsReporter. Its hot banner and store list come from
 * ShopDataManager: onCreate builds them from the data on hand, and onDataLoaded rebuilds them when
 * a load finishes. onResume and a connectivity receiver ask for a refresh when the device is
 * online and nothing has loaded yet. ApplyRequestEvents from EventBus open GalleryActivity on the
 * matching resource, behind ad 1089 when it is ready, and onDestroy undoes onCreate's
 * registrations.
 */
package com.velvoro.module.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.green.base.BaseActivity;
import com.green.download.NetworkChecker;
import com.green.utils.DensityUtils;
import com.velvoro.module.AppApplication;
import com.velvoro.module.camera.activity.PreviewActivity;
import com.velvoro.module.gallery.activity.GalleryActivity;
import com.velvoro.module.setting.activity.SettingActivity;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.ResDownloadManager;
import com.velvoro.module.store.activity.BaseStoreResDetailActivity;
import com.velvoro.module.store.activity.StoreActivity;
import com.velvoro.module.store.bean.CategoryBean;
import com.velvoro.module.store.bean.ItemBean;
import com.velvoro.module.store.bean.StoreGroupBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import photo.editor.pro.selfie.R;

import unnamed.ActionWithAd;
import unnamed.ActivityStack;
import unnamed.AdManager;
import unnamed.ApplyRequestEvent;
import com.velvoro.module.store.activity.StoreDataParser;
import unnamed.DataLoader;
import unnamed.FontUtils;
import unnamed.HotProductPagerAdapter;
import com.velvoro.module.store.ShopDataManager;
import unnamed.ResourceList;
import unnamed.StatsReporter;
import unnamed.StoreListAdapter;

public class MainActivity extends BaseActivity implements DataLoader.Callback<ResourceList>, View.OnClickListener {
    private static final int PAGE_MARGIN_PX = DensityUtils.dpToPx(AppApplication.getInstance(), 5.0F);
    /**
     * Holds indices 0..n-1 of the hot banner items; its size is the modulus that maps a pager page
     * back to an item.
     */
    List<Integer> bannerPositions;
    private RecyclerView mainList;
    private StoreListAdapter storeAdapter;
    /**
     * Filled in place by StoreDataParser.initTabs; the first group feeds both the hot banner and
     * the store list.
     */
    private List<StoreGroupBean> resourceGroups = new ArrayList<>();
    private CategoryBean hotCategory;
    private TextView hotNameView;
    private ViewPager hotPager;
    private boolean loadPending = true;
    /**
     * Index of the banner item last reported; it starts at 0, so landing first on item 0 sends no
     * event.
     */
    private int lastBannerIndex;
    /**
     * Set in onPause and cleared in onResume; onEvent uses it to tell whether the home screen is
     * in front.
     */
    private boolean paused;
    private int selectedIndex = -1;
    private boolean redirectToPreview = false;

    /**
     * On a connectivity broadcast with a network available, shop data is refetched only when no
     * groups have loaded yet.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkChecker.isNetworkAvailable(context)) {
                if (resourceGroups == null || resourceGroups.size() == 0) {
                    ShopDataManager.getInstance().refresh();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // skipLifecycle comes from BaseActivity; when it is set, none of this screen's setup runs.
        if (skipLifecycle) return;
        // Off, so the home shows; the camera is one tap away on btn_camera. When set, the screen
        // would hand straight off to the preview and finish before inflating a layout or
        // registering anything below.
        if (redirectToPreview) {
            PreviewActivity.start(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // Registered before loading, so each later onDataLoaded call rebuilds the banner and the
        // list.
        ShopDataManager.getInstance().addListener(this);
        initViews();
        // This must run first, because bindHotBanner and bindStoreAdapter read the hotCategory and
        // resourceGroups it sets.
        loadHotCategory();
        bindHotBanner();
        bindStoreAdapter(true);
        ResDownloadManager.getInstance().preloadPresets();
        AdManager.getHost().attach(this);
        loadAds();
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is unregistered in onDestroy.
        registerReceiver(connectivityReceiver, filter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApplyRequestEvent event) {
        if (skipLifecycle) return;
        // while paused, only react when no store screen is stacked on top
        if (paused) {
            // Returns when the stack is empty, holds any StoreActivity, or holds two or more
            // detail screens; a single detail screen is let through.
            List<Activity> activities = ActivityStack.getActivities();
            if (activities == null || activities.size() <= 0) {
                return;
            }
            int storeActivityCount = 0;
            int storeDetailActivityCount = 0;
            for (Activity activity : activities) {
                if (activity == null) {
                    continue;
                }
                if (activity instanceof StoreActivity) {
                    storeActivityCount++;
                }
                if (activity instanceof BaseStoreResDetailActivity) {
                    storeDetailActivityCount++;
                }
            }
            if (storeActivityCount > 0) {
                return;
            }
            if (storeDetailActivityCount > 1) {
                return;
            }
        }
        // Events with source 2 are never acted on here.
        if (event.source == 2) {
            return;
        }
        String url = null;
        // Stickers and filters open GalleryActivity through a router URL naming the bar and the
        // resource. Templates start GalleryActivity directly and skip the ad.
        if (event.resType == LocalResManager.ResType.STICKER) {
            url = GalleryActivity.buildRouterUrl(R.id.sticker_choose_bar, event.resId);
        } else if (event.resType == LocalResManager.ResType.FILTER) {
            url = GalleryActivity.buildRouterUrl(R.id.filter_bar, event.resId);
        } else if (event.resType == LocalResManager.ResType.TEMPLATE) {
            GalleryActivity.startForTemplate(this, event.resId, null);
            return;
        }
        try {
            // When ad 1089 is ready, the intent is started from the ad action's execute; finalUrl
            // exists because the anonymous class needs an effectively final variable.
            if (AdManager.getInstance().isAdReady(1089, this)) {
                final String finalUrl = url;
                AdManager.getInstance().showAd(1089, new ActionWithAd(new ActionWithAd.AdAction() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                        startActivity(intent);
                    }
                }, 1089));
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first group is bound; with no groups, the list keeps its current adapter.
     */
    private void bindStoreAdapter(boolean reportAction) {
        if (resourceGroups != null && resourceGroups.size() > 0) {
            StoreGroupBean bean = resourceGroups.get(0);
            storeAdapter = new StoreListAdapter(this, bean.categories, bean.name);
            storeAdapter.prepare();
            mainList.setAdapter(storeAdapter);
            if (reportAction) {
                StatsReporter.event("home_shop_s").send();
            }
        }
    }

    private void bindHotBanner() {
        // The banner shows only for a valid hot category with at least one item; otherwise the
        // title and pager are hidden.
        if (hotCategory != null && hotCategory.isValid()
                && hotCategory.items != null && hotCategory.items.size() > 0) {
            hotNameView.setVisibility(View.VISIBLE);
            hotPager.setVisibility(View.VISIBLE);
            hotNameView.setText(hotCategory.name);
            FontUtils.applyFont(hotNameView);
            hotPager.setAdapter(new HotProductPagerAdapter(this, hotCategory.items));
            hotPager.setPageMargin(DensityUtils.dpToPx(this, 15.0F));
            bannerPositions = new ArrayList<>();
            for (int i = 0; i < hotCategory.items.size(); i++) {
                bannerPositions.add(i);
            }
            // With more than two items, the pager starts at page size*1000, far from page 0, so it
            // can be swiped both ways. onPageSelected maps pages back by modulo: for example, 4
            // items give page 4000, which is item 0.
            if (hotCategory.items.size() > 2) {
                hotPager.setCurrentItem(hotCategory.items.size() * 1000);
            }
        } else {
            hotNameView.setVisibility(View.GONE);
            hotPager.setVisibility(View.GONE);
        }
    }

    private void loadHotCategory() {
        // initTabs fills resourceGroups from ShopDataManager's current data.
        StoreDataParser.initTabs(resourceGroups, ShopDataManager.getInstance().getData());
        if (resourceGroups.size() > 0) {
            StoreGroupBean first = resourceGroups.get(0);
            this.hotCategory = StoreDataParser.toHotCategory(first);
            List<CategoryBean> categories = first.categories;
            // With two or more categories, an empty AD category is inserted at index 1, between
            // the first and second store categories.
            if (categories.size() >= 2) {
                CategoryBean adCategory = new CategoryBean();
                adCategory.type = CategoryBean.CategoryType.AD;
                categories.add(1, adCategory);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        findViewById(R.id.main_btn_setting).setOnClickListener(this);
        // Each home button opens another screen and, except the store button, reports its click to
        // StatsReporter.
        findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewActivity.start(MainActivity.this);
                StatsReporter.cameraClick();
            }
        });
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryActivity.startForEditFunc(MainActivity.this, 0);
                StatsReporter.editClick();
            }
        });
        findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryActivity.startWithAd(MainActivity.this, true);
                StatsReporter.galleryClick();
            }
        });
        findViewById(R.id.btn_collage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryActivity.startForCollage(MainActivity.this, null);
                StatsReporter.collageClick();
            }
        });
        findViewById(R.id.btn_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreActivity.launchStoreSimple(MainActivity.this, StoreActivity.EnterStoreType.HOME, 3);
                StatsReporter.templateClick();
            }
        });
        findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreActivity.launchStoreSimple(MainActivity.this, StoreActivity.EnterStoreType.HOME, 1);
            }
        });
        findViewById(R.id.btn_body).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryActivity.startForEditFunc(MainActivity.this, R.id.view_beauty_bar);
                StatsReporter.bodyClick();
            }
        });
        mainList = findViewById(R.id.main_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        mainList.setLayoutManager(layoutManager);
        // With nested scrolling off, the list does not take part in a parent's nested scroll, and
        // setFocusable(false) keeps it from taking focus.
        mainList.setNestedScrollingEnabled(false);
        mainList.setHasFixedSize(true);
        mainList.setFocusable(false);
        hotNameView = findViewById(R.id.hot_name);
        hotPager = findViewById(R.id.main_hot_pager);
        // This listener reports a banner impression whenever the visible item changes.
        hotPager.addOnPageChangeListener(hotPageListener);
    }


    private void loadAds() {
        // Ads 1003 and 1002 are requested up front, while 1089, used by onEvent, is requested on
        // each resume.
        AdManager.getInstance().loadAd(1003);
        AdManager.getInstance().loadAd(1002);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_btn_setting) {
            SettingActivity.launch(this);
            StatsReporter.settingClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (skipLifecycle) return;
        // Undoes the ad, EventBus and data-listener registrations made in onCreate.
        AdManager.getInstance().release();
        EventBus.getDefault().unregister(this);
        ShopDataManager.getInstance().removeListener(this);
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as when onCreate left early for the preview; the catch swallows it.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (skipLifecycle) return;
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (skipLifecycle) return;
        paused = false;
        // The store list is refreshed each time the screen returns to the front.
        if (storeAdapter != null) {
            storeAdapter.refresh();
        }

        // Same refetch rule as connectivityReceiver: fetch only when online and nothing has
        // loaded.
        if (NetworkChecker.isNetworkAvailable(this)) {
            if (resourceGroups == null || resourceGroups.size() == 0) {
                ShopDataManager.getInstance().refresh();
            }
        }
        AdManager.getInstance().loadAd(1089);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity already in the task and finishes any
        // activities above it.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    @Override
    public void onBackPressed() {
        // While skipLifecycle is set, back presses are ignored.
        if (skipLifecycle) return;
        super.onBackPressed();
    }

    @Override
    public void onDataLoaded(ResourceList resourceList, boolean fromCache) {
        // Rebuilds from the newly loaded data in the same order onCreate uses.
        loadHotCategory();
        bindHotBanner();
        // The shop impression is reported only for data that does not come from the cache.
        bindStoreAdapter(!fromCache);
    }

    @Override
    public void onError(int code, String msg) {

    }

    private ViewPager.OnPageChangeListener hotPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (bannerPositions == null || bannerPositions.size() == 0) {
                return;
            }
            // Page numbers run far past the item count, so the modulo maps them back; for example,
            // page 4001 with 4 items is item 1.
            position = position % bannerPositions.size();
            if (position == lastBannerIndex) {
                return;
            }
            // The package of the banner now in view.
            String packageName = "default";
            // Items that are not ItemBean keep the "default" name.
            if (hotCategory.items.get(position) instanceof ItemBean) {
                packageName = ((ItemBean) hotCategory.items.get(position)).packageName;
            }
            // Selecting the same item that was last reported sends nothing, so one event is sent
            // per change of visible item.
            StatsReporter.event("home_banner_s").put("eb_key1", packageName).send();
            lastBannerIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public String getPageName() {
        return "home";
    }
}
