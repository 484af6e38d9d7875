/*
 * Shows the detail page for one sticker pack and lets the user download or apply it. The pack
 * comes either from a serialized store item, which supplies image URLs, or from a local plugin
 * path, which supplies resource ids. onCreate reads the intent extras and picks the source, then
 * initViews builds the views and the activity registers on EventBus. A PackageEvent for this pack
 * marks the download complete, which lets shouldSkipApply show an ad and apply from its callback,
 * and lets closePage show the ad before finishing. Tapping a thumbnail in the four-column grid
 * opens a paged popup at the same position.
 */
package com.velvoro.module.store.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.green.utils.DensityUtils;
import com.velvoro.module.AppApplication;
import com.velvoro.module.gallery.view.SquareImageView;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.bean.StickerItemBean;
import com.velvoro.module.store.view.BannerImageView;
import com.velvoro.module.store.view.ClipViewPager;
import com.velvoro.module.store.view.StoreDownloadButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import photo.editor.pro.selfie.R;

import unnamed.ActionWithAd;
import unnamed.AdManager;
import unnamed.ApplyRequestEvent;
import unnamed.BaseListAdapter;
import unnamed.BitmapLoader;
import unnamed.EventTracker;
import unnamed.FontUtils;
import unnamed.PackageEvent;
import unnamed.ScalePageTransformer;
import unnamed.StatsReporter;
import unnamed.StickerPlugin;
import unnamed.ViewHolder;

public class StickerDetailActivity extends BaseStoreResDetailActivity implements StoreDownloadButton.ApplyListener {

    private ImageView backImage, manageImage;
    /**
     * Set only when the intent carries a non-empty plugin path, and cleared in onDestroy, so the
     * adapters check it for null before loading images.
     */
    private StickerPlugin pluginContext;
    /**
     * Store item read from the intent; when it is null the page is built from pluginContext
     * instead.
     */
    private StickerItemBean stickerItem;
    /**
     * When true, an apply request leaves this page open, and the value is passed on to the local
     * resource manager.
     */
    private boolean enterFromHome;
    /**
     * Package of the shown pack, compared with PackageEvent names to detect that its download
     * finished.
     */
    private String packageName;
    private String categoryName;
    private StoreDownloadButton downloadButton;
    private View popupContainer;
    private ClipViewPager viewPager;
    /**
     * Set by a matching PackageEvent and never cleared; both shouldSkipApply and closePage need it
     * before they show an ad.
     */
    private boolean downloadCompleted;
    /**
     * True between onStart and onStop, so shouldSkipApply shows an ad only while the page is
     * visible.
     */
    private boolean started;
    /**
     * Set whenever an ad is shown from this page; closePage then finishes without showing another
     * one.
     */
    private boolean rewardAdShown;
    /**
     * Time in milliseconds of the last ready-ad check in shouldSkipApply; it starts at zero, so
     * the first check is never held back by the 5000 ms gap.
     */
    private long lastAdTime;



    /**
     * Opens the page for an installed plugin; onCreate builds a StickerPlugin from the path and
     * finishes at once if it is not valid.
     */
    public static void startWithPath(Context context, String pluginPath, boolean enterFromHome) {
        Intent intent = new Intent(context, StickerDetailActivity.class);
        intent.putExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH", pluginPath);
        intent.putExtra("intent_key_enter_from_home", enterFromHome);
        context.startActivity(intent);
    }

    /**
     * Opens the page for a store item; the bean is read back with getSerializableExtra, and
     * categoryName becomes the page name the download button reports.
     */
    public static void startWithBean(Context context, StickerItemBean bean, boolean enterFromHome, String categoryName) {
        Intent intent = new Intent(context, StickerDetailActivity.class);
        intent.putExtra("INTENT_KEY_BEAN", bean);
        intent.putExtra("intent_key_enter_from_home", enterFromHome);
        intent.putExtra("INTENT_KEY_CATEGORY_NAME", categoryName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class sets skipLifecycle; every lifecycle and event method returns early when it is
        // set.
        if (skipLifecycle) {
            return;
        }
        enterFromHome = getIntent().getBooleanExtra("intent_key_enter_from_home", false);
        stickerItem = (StickerItemBean) getIntent().getSerializableExtra("INTENT_KEY_BEAN");
        String pluginPath = getIntent().getStringExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH");
        categoryName = getIntent().getStringExtra("INTENT_KEY_CATEGORY_NAME");
        // An empty or null path gives no plugin, so the page then depends on the store bean alone.
        pluginContext = TextUtils.isEmpty(pluginPath) ? null : new StickerPlugin(pluginPath);
        // If both extras are present, the bean takes priority for the views and for packageName,
        // but the plugin must still be valid.
        if (stickerItem == null && pluginContext == null) {
            finish();
            return;
        } else if (pluginContext != null && !pluginContext.isValid()) {
            //Plugin is broken, can't load.
            finish();
            return;
        }
        setContentView(R.layout.activity_sticker_detail);
        initViews();

        EventBus.getDefault().register(this);

        // The early returns above guarantee that at least one of the two sources is non-null at
        // this point.
        packageName = stickerItem == null ? pluginContext.getPackageName() : stickerItem.packageName;
        // A blank category is reported as "unknown".
        StatsReporter.event("shop_detail_show_s")
                .put("eb_key1", TextUtils.isEmpty(categoryName) ? "unknown" : categoryName)
                .put("eb_key2", packageName).send();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (skipLifecycle) {
            return;
        }
        EventBus.getDefault().unregister(this);
        // With the plugin dropped, any later bind in the plugin adapters skips loading, because
        // they check it for null.
        pluginContext = null;
    }

    @Subscribe
    public void onEvent(ApplyRequestEvent event) {
        if (skipLifecycle) {
            return;
        }
        // Pages opened from home stay open after an apply request.
        if (!enterFromHome) {
            //Close once apply request
            finish();
        }
    }

    @Subscribe
    public void onEvent(PackageEvent event) {
        if (skipLifecycle) {
            return;
        }
        // Only events that name this page's package count; events with a null or empty name are
        // ignored.
        if (event != null && !TextUtils.isEmpty(event.getPackageName()) && event.getPackageName().equals(packageName)) {
            //Download Complete
            //If this activity started, then show ads and apply resource
            downloadCompleted = true;
        }
    }

    /**
     * Returns true only when an ad was actually shown, and the apply then runs from the ad's
     * action. For example, if lastAdTime was 3000 ms ago, 3000 is not above 5000, so the method
     * returns false without asking for an ad.
     */
    @Override
    public boolean shouldSkipApply() {
        //After a download, shows an ad at most every 5 seconds; the resource is then applied from the ad callback.
        if (downloadCompleted && started && System.currentTimeMillis() - lastAdTime > 5000) {
            boolean adReady = AdManager.getInstance().isAdReady(1090, this);
            // lastAdTime moves only when an ad is ready, so an unready ad is checked again on the
            // very next call.
            if (adReady) {
                lastAdTime = System.currentTimeMillis();
            }
            if (adReady) {
                rewardAdShown = true;
                AdManager.getInstance().showAd(1090, new ActionWithAd(new ActionWithAd.AdAction() {
                    @Override
                    public void execute() {
                        if (downloadButton != null) {
                            // The ad action completes the apply that returning true held back,
                            // going through the same button.
                            downloadButton.applyResource();
                        }
                    }
                }, 1090));
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Finishes at once unless a download completed and no ad has been shown yet. In that case it
     * shows the ad if one is ready and finishes from the ad's action. Because rewardAdShown is set
     * first, a second call finishes immediately.
     */
    public void closePage() {
        if (downloadCompleted && !rewardAdShown) {
            boolean adReady = AdManager.getInstance().isAdReady(1090, StickerDetailActivity.this);
            if (adReady) {
                rewardAdShown = true;
                AdManager.getInstance().showAd(1090, new ActionWithAd(new ActionWithAd.AdAction() {
                    @Override
                    public void execute() {
                        finish();
                    }
                }, 1090));
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    @Override
    public String getPageName() {
        return null;
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (skipLifecycle) {
            return;
        }
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (skipLifecycle) {
            return;
        }
        started = false;
    }


    @Override
    public void onBackPressed() {
        // While skipLifecycle is set, back is swallowed entirely. Otherwise system back goes
        // straight to the default handling and bypasses closePage and its ad.
        if (skipLifecycle) {
            return;
        }
        super.onBackPressed();
    }

    private void initViews() {
        backImage = findViewById(com.orange.integral.R.id.back_img);
        manageImage = findViewById(R.id.local_img);
        backImage.setImageResource(R.drawable.ico_back_white);
        manageImage.setImageResource(R.drawable.icon_manage_white);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        manageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerItem == null) {
                    finish();
                }
                EventTracker.event("shop_manage_c").put("eb_key1", "sticker_detail").send();
                LocalResManagerActivity.start(StickerDetailActivity.this, LocalResManager.ResType.STICKER, enterFromHome);
            }
        });
        // The manage button is hidden here, although its click listener stays attached.
        manageImage.setVisibility(View.GONE);
        BannerImageView bannerImageView = findViewById(R.id.banner);
        TextView titleView = findViewById(R.id.sticker_title);
        RecyclerView recyclerView = findViewById(R.id.sticker_recycler_view);
        // The decoration and the grid must both use 4 columns, since the decoration finds each
        // item's column as position % columns.
        recyclerView.addItemDecoration(new SpacingItemDecoration(4, DensityUtils.dpToPx(this, 35f)));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        popupContainer = findViewById(R.id.popup_container);
        viewPager = findViewById(R.id.popup_view_pager);
        viewPager.setPageMargin(DensityUtils.dpToPx(this, 28f));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        // Both margins centre a 158 dp page. With a 1080 px screen and 158 dp = 474 px at 3x
        // density, each margin is (1080 - 474) / 2 = 303 px.
        layoutParams.leftMargin = (DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(AppApplication.getInstance(), 158f)) / 2;
        layoutParams.rightMargin = layoutParams.leftMargin;
        viewPager.setLayoutParams(layoutParams);
        viewPager.setPageTransformer(false, new ScalePageTransformer(0.72f));
        downloadButton = findViewById(R.id.download_btn);
        // Passes this activity to the button as its ApplyListener.
        downloadButton.setApplyFromAndListener(1, this);
        downloadButton.setStaticsPageName(categoryName);
        //make outside view clickable
        popupContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("GH", "Viewpage handle the outside view touch");
                return viewPager.dispatchTouchEvent(event);
            }
        });
        ((ImageView) findViewById(R.id.popup_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE keeps the popup's layout; tapping a thumbnail makes it visible again.
                popupContainer.setVisibility(View.INVISIBLE);
            }
        });
        if (stickerItem != null) {
            // get(0) needs at least one preview URL; an empty list throws
            // IndexOutOfBoundsException here.
            Glide.with(this).load(stickerItem.previewUrlList.get(0)).into(bannerImageView);
            titleView.setText(stickerItem.title);
            // The grid and the pager share the same list, so a thumbnail's position is also its
            // page index.
            recyclerView.setAdapter(new UrlThumbAdapter(this, stickerItem.stickerUrlList));
            viewPager.setAdapter(new UrlPagerAdapter(stickerItem.stickerUrlList));
            downloadButton.bindResource(LocalResManager.ResType.STICKER, stickerItem.downloadUrl, stickerItem.packageName, stickerItem.pluginVersion);
            downloadButton.bindFree(stickerItem.needReward, stickerItem.storeImageUrl);
        } else {
            try {
                // The catch covers an empty preview id list as well as a resource that fails to
                // load.
                Drawable drawable = pluginContext.getResources().getDrawable(pluginContext.getPreviewIds().get(0));
                if (drawable != null) {
                    bannerImageView.setImageDrawable(drawable);
                }
            } catch (Exception ex) {
                //Banner stays empty if the preview can't be loaded
            }
            titleView.setText(pluginContext.getTitle());
            // Both adapters get the same id list, which keeps thumbnail positions and page indexes
            // aligned.
            recyclerView.setAdapter(new PluginThumbAdapter(this, pluginContext.getImageIds()));
            viewPager.setAdapter(new ResourcePagerAdapter(pluginContext.getImageIds()));
            downloadButton.bindDownloadedItem(LocalResManager.ResType.STICKER, pluginContext);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the return to idle is reported, so each scroll gesture sends one event when
                // it settles.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                EventTracker.event("detail_stickers_slide_o").send();
            }
        });
        FontUtils.applyFont(titleView);
    }

    /**
     * Grid adapter for store items. Each cell is a square view loaded from a URL, and a tap opens
     * the outer popup pager.
     */
    class UrlThumbAdapter extends BaseListAdapter<String> {
        public UrlThumbAdapter(Context context, List<String> dataList) {
            super(context, dataList);
        }

        @Override
        protected View onCreateView(int viewType) {
            SquareImageView squareImageView = new SquareImageView(context);
            squareImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return squareImageView;
        }

        @Override
        public void bindItem(ViewHolder holder, final int position, String data) {
            ImageView imageView = (ImageView) holder.getItemView();
            // The default image is set before loading, so a recycled cell does not show its
            // previous sticker while Glide loads the new one.
            imageView.setImageResource(R.drawable.icon_photo_default);
            Glide.with(context).load(data).placeholder(R.drawable.icon_photo_default).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupContainer.setVisibility(View.VISIBLE);
                    // The page is chosen by the same position, because the pager was built from
                    // the same URL list.
                    viewPager.setCurrentItem(position, true);
                    EventTracker.event("detail_stickers_picture_c").send();
                }
            });
        }
    }

    /**
     * Grid adapter for plugin items, where each entry is a resource id that is decoded through
     * BitmapLoader.
     */
    class PluginThumbAdapter extends BaseListAdapter<Integer> {
        /**
         * Target width and height for decoding thumbnails, both 90 dp.
         */
        private int thumbSize = DensityUtils.dpToPx(context, 90f);

        public PluginThumbAdapter(Context context, List<Integer> dataList) {
            super(context, dataList);
        }

        @Override
        protected View onCreateView(int viewType) {
            SquareImageView squareImageView = new SquareImageView(context);
            squareImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return squareImageView;
        }

        @Override
        public void bindItem(ViewHolder holder, final int position, Integer data) {
            final ImageView imageView = (ImageView) holder.getItemView();
            // Images load only while the plugin is set and valid; otherwise nothing is loaded,
            // though the click listener is still set.
            if (pluginContext != null && pluginContext.isValid()) {
                BitmapLoader.loadPluginImage(imageView, pluginContext.getResources(), data, thumbSize, thumbSize);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupContainer.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(position, true);
                    EventTracker.event("detail_stickers_picture_c").send();
                }
            });
        }
    }

    /**
     * Popup pager over plugin resource ids. The list is copied, so later changes to the caller's
     * list do not alter the page count, and a null list gives zero pages.
     */
    class ResourcePagerAdapter extends PagerAdapter {
        private List<Integer> resIds;
        private int imageSize;

        ResourcePagerAdapter(List<Integer> imageList) {
            imageSize = DensityUtils.dpToPx(AppApplication.getInstance(), 110f);
            if (imageList != null) {
                resIds = new ArrayList<>();
                resIds.addAll(imageList);
            }
        }

        @Override
        public int getCount() {
            return resIds == null ? 0 : resIds.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The default image shows until BitmapLoader fills the view, or stays if the plugin is
            // gone.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setImageResource(R.drawable.icon_photo_default);
            // Each page is a fixed 110 dp square added to the container when it is created.
            container.addView(imageView, imageSize, imageSize);
            if (pluginContext != null && pluginContext.isValid()) {
                BitmapLoader.loadPluginImage(imageView, pluginContext.getResources(), resIds.get(position), imageSize, imageSize);
            }
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The page key is the view itself, so destroyItem removes that view and
            // isViewFromObject compares by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Popup pager for store items. It works like ResourcePagerAdapter, but it loads each page from
     * a URL through Glide with a placeholder.
     */
    class UrlPagerAdapter extends PagerAdapter {
        private List<String> urls;
        private int imageSize = DensityUtils.dpToPx(AppApplication.getInstance(), 110f);

        UrlPagerAdapter(List<String> imageList) {
            if (imageList != null) {
                urls = new ArrayList<>();
                urls.addAll(imageList);
            }
        }

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            container.addView(imageView, imageSize, imageSize);
            Glide.with(container.getContext()).load(urls.get(position)).placeholder(R.drawable.icon_photo_default).into(imageView);
            return imageView;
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


    /**
     * Splits the spacing between neighbouring columns so that every gap is the same and the outer
     * edges get nothing.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int columns;

        public SpacingItemDecoration(int columns, int spacing) {
            this.columns = columns;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // For example, with 4 columns and a spacing of 140 px: column 0 gets left 0 and right
            // 105, column 1 gets left 35 and right 70, column 2 gets left 70 and right 35, and
            // column 3 gets left 105 and right 0. Each inner gap therefore totals 140.
            int column = position % columns;

            outRect.left = spacing * column / columns;
            outRect.right = spacing - (column + 1) * spacing / columns;

            // Positions below columns form the first row, which gets a fixed 28 dp top offset;
            // every later row gets the full spacing above it.
            if (position >= columns) {
                outRect.top = spacing;
            } else {
                outRect.top = DensityUtils.dpToPx(AppApplication.getInstance(), 28f);
            }
        }
    }


}
