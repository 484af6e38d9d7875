/*
 * Shows one filter pack's detail page. The pack comes either from a serialized store item or from
 * a local plugin path in the launching intent, and the page finishes at once when neither gives
 * usable data. The pager shows one page per pair of preview images, each page a contrast view fed
 * a source and a destination bitmap, while the caption below follows the selected page. The
 * download button asks shouldSkipApply before applying, which may show a reward ad once a
 * PackageEvent for this pack has set downloadReady. Leaving by the back button may also show that
 * ad once, and an ApplyRequestEvent closes the page unless it was opened from home.
 */
package com.velvoro.module.store.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.green.ultraviewpager.UltraViewPager;
import com.green.utils.DensityUtils;
import com.library.gpuimage.IPluginFilter;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.bean.FilterItemBean;
import com.velvoro.module.store.view.ClipUltraViewPager;
import com.velvoro.module.store.view.FilterContrastView;
import com.velvoro.module.store.view.StoreDownloadButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import photo.editor.pro.selfie.R;

import unnamed.ActionWithAd;
import unnamed.AdManager;
import unnamed.ApplyRequestEvent;
import unnamed.BitmapLoader;
import unnamed.EventTracker;
import unnamed.FontUtils;
import unnamed.PackageEvent;
import unnamed.ScalePageTransformer;
import unnamed.StatsReporter;
import com.bumptech.glide.request.animation.GlideAnimation;
import unnamed.FilterConfig;

/**
 * Acts as the download button's ApplyListener, registered in initViews, so the button consults
 * shouldSkipApply before it applies the resource itself.
 */
public class FilterDetailActivity extends BaseStoreResDetailActivity implements StoreDownloadButton.ApplyListener  {

    /**
     * True only between onStart and onStop, so shouldSkipApply shows an ad only while the page is
     * visible.
     */
    private boolean started;
    /**
     * Set by onEvent(PackageEvent) when the event names this pack's packageName and never cleared
     * afterwards; both ad paths require it.
     */
    private boolean downloadReady;
    /**
     * When true, ApplyRequestEvent leaves this page open; it is also passed on to
     * LocalResManagerActivity.
     */
    private boolean enterFromHome;
    private String categoryName;
    private FilterItemBean filterItem;
    /**
     * Non-null only when launched through startWithPath; if filterItem is also present, filterItem
     * wins for the views and for packageName.
     */
    private FilterConfig localPlugin;
    /**
     * Resolved once in onCreate and compared against every incoming PackageEvent.
     */
    private String packageName;

    /**
     * Launches the page for a store item; tabName becomes categoryName, which the stats event
     * reports as unknown when empty.
     */
    public static void startWithBean(Context context, FilterItemBean bean,
                                     boolean enterFromHome, String tabName) {
        Intent intent = new Intent(context, FilterDetailActivity.class);
        intent.putExtra("INTENT_KEY_BEAN", bean);
        intent.putExtra("intent_key_enter_from_home", enterFromHome);
        intent.putExtra("INTENT_KEY_CATEGORY_NAME", tabName);
        context.startActivity(intent);
    }

    /**
     * Launches the page for a plugin at path; no category name is passed, so the show event
     * reports unknown.
     */
    public static void startWithPath(Context context, String path, boolean enterFromHome) {
        Intent intent = new Intent(context, FilterDetailActivity.class);
        intent.putExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH", path);
        intent.putExtra("intent_key_enter_from_home", enterFromHome);
        context.startActivity(intent);
    }

    private ImageView backButton;
    private ImageView localResButton;
    private ClipUltraViewPager viewPager;
    private TextView filterSetNameView;
    private StoreDownloadButton downloadButton;
    /**
     * Once true, tryFinish closes the page without offering another ad; shouldSkipApply sets it
     * but never reads it.
     */
    private boolean rewardAdShown;
    /**
     * Time of the last ad shown from shouldSkipApply; starts at 0, so the first eligible apply
     * always passes the 5000 ms check.
     */
    private long lastRewardTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterFromHome = getIntent().getBooleanExtra("intent_key_enter_from_home", false);
        filterItem = (FilterItemBean) getIntent().getSerializableExtra("INTENT_KEY_BEAN");
        String pluginPath = getIntent().getStringExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH");
        categoryName = getIntent().getStringExtra("INTENT_KEY_CATEGORY_NAME");
        // An empty or missing path leaves localPlugin null instead of building a FilterConfig from
        // it.
        localPlugin = TextUtils.isEmpty(pluginPath) ? null : new FilterConfig(pluginPath);
        // With neither a bean nor a plugin there is nothing to show, so the page closes before any
        // layout is set.
        if (filterItem == null && localPlugin == null) {
            finish();
            return;
        }
        // An invalid plugin closes the page even when a bean was also supplied, because this check
        // does not look at filterItem.
        if (localPlugin != null && !localPlugin.isValid()) {
            finish();
            return;
        }
        // Views are built only after both checks pass, so later methods can rely on them existing.
        setContentView(R.layout.activity_filter_detail);
        initViews();
        // Subscribes to PackageEvent and ApplyRequestEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // localPlugin is non-null whenever filterItem is null here, guaranteed by the first check
        // above.
        packageName = filterItem == null ?
                localPlugin.getPackageName() : filterItem.packageName;
        StatsReporter.event("shop_detail_show_s")
                .put("eb_key1", TextUtils.isEmpty(categoryName) ? "unknown" : categoryName)
                .put("eb_key2", packageName)
                .send();

    }

    /**
     * Marks this pack as downloaded; events with an empty package name or for another pack are
     * ignored.
     */
    @Subscribe
    public void onEvent(PackageEvent event) {
        if (event != null && !TextUtils.isEmpty(event.getPackageName()))
            if (event.getPackageName().equals(packageName))
                downloadReady = true;
    }

    /**
     * Returning true makes the button skip its own apply. That happens when the pack was
     * downloaded, the page is started, more than 5000 ms have passed since the last such ad, and
     * ad 1090 is ready. The ad's action then calls applyResource. For example, a second apply 3000
     * ms after an ad fails the time check and returns false, so the button applies directly.
     */
    @Override
    public boolean shouldSkipApply() {
        if (downloadReady && started && System.currentTimeMillis() - lastRewardTime > 5000) {
            boolean adReady = AdManager.getInstance().isAdReady(1090, this);
            if (adReady)
                lastRewardTime = System.currentTimeMillis();
            if (adReady) {
                rewardAdShown = true;
                //If the apply action is blocked by the reward video ad, skip it.
                AdManager.getInstance().showAd(1090, new ActionWithAd(new ActionWithAd.AdAction() {
                    @Override
                    public void execute() {
                        // Guarded so the action does nothing if downloadButton was never assigned.
                        if (downloadButton != null)
                            downloadButton.applyResource();
                    }
                }, 1090));
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the activity; if the user downloaded this resource, tries to show a video ad first
     * and closes the page once the ad is done.
     */
    public void tryFinish() {
        // The ad is offered at most once per page and only after a download. Without a download,
        // or with no ad ready, the page closes straight away.
        if (downloadReady && !rewardAdShown) {
            boolean adReady = AdManager.getInstance().isAdReady(1090, this);
            if (adReady) {
                rewardAdShown = true;
                // finish is deferred to the ad's action, so the page stays open while the ad
                // shows.
                AdManager.getInstance().showAd(1090, new ActionWithAd(new ActionWithAd.AdAction() {
                    @Override
                    public void execute() {
                        finish();
                    }
                }, 1090));
            } else
                finish();
        } else
            finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    private void initViews() {
        // back_img is resolved from the com.orange.integral R class rather than this app's R.
        backButton = findViewById(com.orange.integral.R.id.back_img);
        localResButton = findViewById(R.id.local_img);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryFinish();
            }
        });
        localResButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterItem == null)
                    finish();
                EventTracker.event("shop_manage_c").put("eb_key1", "filter_detail").send();
                LocalResManagerActivity.start(FilterDetailActivity.this,
                        LocalResManager.ResType.FILTER, enterFromHome);
            }
        });
        // Hidden immediately, so its click listener has no effect unless something makes the
        // button visible again.
        localResButton.setVisibility(View.GONE);
        viewPager = findViewById(R.id.view_pager);
        // The pager uses 21 dp between pages. The indicator built below is pulled down by the same
        // 21 dp through a negative bottom margin.
        viewPager.setPageMargin(DensityUtils.dpToPx(this, 21));
        viewPager.setPageTransformer(false, new ScalePageTransformer(.853f));
        // Touches on the surrounding container are forwarded to the pager, so swipes outside the
        // pager's own bounds still turn pages.
        findViewById(R.id.view_pager_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("Test", "Viewpage handle the outside view touch");
                return viewPager.dispatchTouchEvent(event);
            }
        });
        TextView filterThemeTextView = findViewById(R.id.filter_name);
        downloadButton = findViewById(R.id.download_btn);
        // Makes this activity the button's ApplyListener, with 1 passed as the apply source.
        downloadButton.setApplyFromAndListener(1, this);
        downloadButton.setStaticsPageName(categoryName);
        filterSetNameView = findViewById(R.id.filter_set_name);
        if (filterItem != null) {
            viewPager.setAdapter(new UrlPagerAdapter(this, filterItem.detailPreviewImgList));
            filterThemeTextView.setText(filterItem.title);
            // The caption starts at the first name, so detailNameList must not be empty.
            // onPageSelected also indexes it by page, so it needs one name per page.
            filterSetNameView.setText(filterItem.detailNameList.get(0));
            downloadButton.bindResource(LocalResManager.ResType.FILTER, filterItem.downloadUrl,
                    filterItem.packageName,
                    filterItem.pluginVersion);
            downloadButton.bindFree(filterItem.needReward, filterItem.squareBannerUrl);
            // The test counts images, not pages. Two images make a single page, yet that page
            // still gets an indicator.
            if (filterItem.detailPreviewImgList.size() > 1) {
                viewPager.initIndicator();
                viewPager.getIndicator()
                        .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                        .setFocusResId(R.drawable.icon_shop_indicator_02)
                        .setNormalResId(R.drawable.icon_shop_indicator_01)
                        .setIndicatorPadding(DensityUtils.dpToPx(this, 6))
                        .setMargin(0, 0, 0, -DensityUtils.dpToPx(this, 21))
                        .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                        .build();
            }
        } else {
            // Preview resource IDs are read from the plugin, using the same pairing as the URL
            // list.
            viewPager.setAdapter(new ResPagerAdapter(this, localPlugin.getPreviewResIds()));
            filterThemeTextView.setText(localPlugin.getTitle());
            // Uses the first filter's name. onPageSelected indexes getFilters by page, so the list
            // needs one entry per page.
            filterSetNameView.setText(localPlugin.getFilters().get(0).getFilterName());
            downloadButton.bindDownloadedItem(LocalResManager.ResType.FILTER, localPlugin);
            if (localPlugin.getPreviewResIds().size() > 1) {
                viewPager.initIndicator();
                viewPager.getIndicator()
                        .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                        .setFocusResId(R.drawable.icon_shop_indicator_02)
                        .setNormalResId(R.drawable.icon_shop_indicator_01)
                        .setIndicatorPadding(DensityUtils.dpToPx(this, 6))
                        .setMargin(0, 0, 0, -DensityUtils.dpToPx(this, 21))
                        .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                        .build();
            }
        }
        // Keeps the caption in step with the page. The position indexes the name list directly, so
        // page 2 shows name 2.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (filterItem != null) {
                    filterSetNameView.setText(filterItem.detailNameList.get(position));
                } else {
                    filterSetNameView.setText(localPlugin.getFilters().get(position)
                            .getFilterName());
                }

                EventTracker.event("detail_filters_slide_o").send();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        FontUtils.applyFont(filterThemeTextView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes the page when an apply is requested anywhere, unless it was opened from home.
     */
    @Subscribe
    public void onEvent(ApplyRequestEvent event) {
        if (enterFromHome)
            return;
        finish();
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Each page shows a pair of images (source and destination) loaded from URLs.
     */
    class UrlPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private List<String> urls;
        private Context context;

        public UrlPagerAdapter(Context context, List<String> urls) {
            inflater = LayoutInflater.from(context);
            this.urls = urls;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Each page consumes two URLs, so an odd trailing URL is never shown; for example,
            // five URLs give 5 / 2 = 2 pages.
            return urls == null ? 0 : (urls.size() / 2);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View rootView = inflater
                    .inflate(R.layout.item_view_filter_detail_item, container, false);
            final FilterContrastView contrastView = rootView
                    .findViewById(R.id.filter_contrast_view);
            // CENTER_INSIDE applies while the placeholder shows; each successful load switches the
            // view to CENTER_CROP.
            contrastView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Page n uses URL 2n as source and URL 2n+1 as destination; for example, page 1 loads
            // indices 2 and 3.
            Glide.with(context)
                    .load(urls.get(position * 2)).asBitmap()
                    .placeholder(R.drawable.icon_photo_default)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource,
                                                    GlideAnimation<? super Bitmap> glideAnimation) {
                            contrastView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            contrastView.setSrcBitmap(resource);
                        }
                    });
            Glide.with(context)
                    .load(urls.get(position * 2 + 1)).asBitmap()
                    .placeholder(R.drawable.icon_photo_default)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource,
                                                    GlideAnimation<? super Bitmap> glideAnimation) {
                            contrastView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            contrastView.setDstBitmap(resource);
                        }
                    });
            // The inflated view is added to the container and returned as the page key, which
            // isViewFromObject matches by identity.
            container.addView(rootView);

            return rootView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view returned by instantiateItem for this page.
            container.removeView((View) object);
        }
    }

    /**
     * Each page shows a pair of images (source and destination) loaded from the plugin's resources.
     */
    class ResPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private List<Integer> resIds;
        private Context context;

        public ResPagerAdapter(Context context, List<Integer> resIds) {
            inflater = LayoutInflater.from(context);
            this.resIds = resIds;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Same pairing as the URL adapter: two resource IDs per page, and an odd last ID is
            // dropped.
            return resIds == null ? 0 : (resIds.size() / 2);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View rootView = inflater
                    .inflate(R.layout.item_view_filter_detail_item, container, false);
            final FilterContrastView contrastView = rootView
                    .findViewById(R.id.filter_contrast_view);
            // Unlike URL pages, these use CENTER_CROP from the start, with the placeholder
            // drawable set until the bitmaps arrive.
            contrastView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            contrastView.setImageResource(R.drawable.icon_photo_default);
            // The IDs belong to the plugin, so they are resolved against the plugin's Resources
            // rather than the activity's.
            final Resources res = localPlugin.getResources();
            // The even index feeds the source bitmap and the odd index the destination; a failed
            // load is ignored.
            BitmapLoader.loadBitmap(new BitmapLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    contrastView.setSrcBitmap(bitmap);
                }

                @Override
                public void onLoadFailed() {

                }
            }, res, resIds.get(position * 2));
            BitmapLoader.loadBitmap(new BitmapLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    contrastView.setDstBitmap(bitmap);
                }

                @Override
                public void onLoadFailed() {

                }
            }, res, resIds.get(position * 2 + 1));
            // Added to the container and returned as its own key, as in the URL adapter.
            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
