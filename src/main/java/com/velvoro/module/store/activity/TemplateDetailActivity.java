/*
 * Shows the detail page for one store template, built either from a serialized TemplateItemBean or
 * from a plugin archive on disk, whichever start or startFromPath put into the intent. The page
 * shows a preview image fitted to the screen, a title, a picture count and a download button.
 * onCreate reads the extras and closes the page if neither source is usable, then builds the views
 * and registers with EventBus; onDestroy unregisters. Event handlers either close the page or set
 * resourceDownloaded when a package event matches packageName. That flag, together with started
 * from onStart and onStop, decides whether shouldSkipApply and exitWithAd show an ad first.
 */
package com.velvoro.module.store.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.bean.TemplateItemBean;
import com.velvoro.module.store.view.StoreDownloadButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.ActionWithAd;
import unnamed.AdManager;
import unnamed.ApplyRequestEvent;
import com.green.utils.DensityUtils;
import unnamed.EventTracker;
import unnamed.FontUtils;
import unnamed.PackageEvent;
import unnamed.PluginContext;
import unnamed.ResStateEvent;
import unnamed.StatsReporter;
import com.bumptech.glide.request.animation.GlideAnimation;

public class TemplateDetailActivity extends BaseStoreResDetailActivity implements StoreDownloadButton.ApplyListener {

    /**
     * Plugin archive opened from the path extra, or null when no path was passed; initViews uses
     * templateItem when it is present and falls back to this.
     */
    private PluginContext zipContext;
    private TemplateItemBean templateItem;
    private TextView pictureCountText;
    private TextView titleText;
    private ImageView backButton;
    private ImageView localResButton;
    private ImageView previewImage;
    private StoreDownloadButton downloadButton;
    /**
     * Null when the page was opened through startFromPath; the stats event then reports "unknown".
     */
    private String categoryName;
    /**
     * Taken from the bean if there is one, otherwise from the archive; onEvent(PackageEvent)
     * compares incoming package names against it.
     */
    private String packageName;
    /**
     * When true, apply and state events leave the page open; the value is also forwarded to
     * LocalResManagerActivity.
     */
    private boolean enterFromHome;
    /**
     * Set only by a matching PackageEvent and never cleared; both ad paths do nothing until it is
     * true.
     */
    private boolean resourceDownloaded = false;
    /**
     * Time of the last ad shown from shouldSkipApply; it starts at 0, so the first 5-second check
     * always passes.
     */
    private long lastRewardTime;
    /**
     * Set by either ad path; once it is true, exitWithAd finishes without showing another ad.
     */
    private boolean rewardAdShown;
    /**
     * True between onStart and onStop, so shouldSkipApply shows no ad while the page is not
     * started.
     */
    private boolean started;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterFromHome = getIntent().getBooleanExtra("intent_key_enter_from_home", false);
        templateItem = (TemplateItemBean)getIntent().getSerializableExtra("INTENT_KEY_BEAN");
        String zipPluginContextPath = getIntent().getStringExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH");
        categoryName = getIntent().getStringExtra("INTENT_KEY_CATEGORY_NAME");
        // An empty or missing path gives null rather than an archive object.
        zipContext = TextUtils.isEmpty(zipPluginContextPath) ? null: new PluginContext(zipPluginContextPath);
        // With neither source there is nothing to show, so the page closes before any layout is
        // inflated; the return keeps initViews from running.
        if (templateItem == null && zipContext == null) {
            finish();
            return;
        }
        // An archive that fails its own isValid check also closes the page.
        if (zipContext != null && !zipContext.isValid()) {
            finish();
            return;
        }
        setContentView(photo.editor.pro.selfie.R.layout.activity_template_detail);
        initViews();
        EventBus.getDefault().register(this);
        // zipContext cannot be null on this branch, because the check above already returned in
        // that case.
        packageName = templateItem == null ? zipContext.getPackageName() : templateItem.packageName;
        StatsReporter.event("shop_detail_show_s")
                .put("eb_key1", TextUtils.isEmpty(categoryName) ? "unknown" : categoryName)
                .put("eb_key2", packageName)
                .send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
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
        backButton = findViewById(com.orange.integral.R.id.back_img);
        localResButton = findViewById(photo.editor.pro.selfie.R.id.local_img);
        // Back goes through exitWithAd, which may show an ad before finishing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAd();
            }
        });

        localResButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (templateItem == null) {
                    finish();
                }
                EventTracker.event("shop_manage_c").put("eb_key1", "template_detail").send();
                LocalResManagerActivity.start(TemplateDetailActivity.this, LocalResManager.ResType.TEMPLATE, enterFromHome);
            }
        });
        // The button starts hidden, so its listener above only runs if the view is shown again.
        localResButton.setVisibility(View.GONE);
        titleText = findViewById(photo.editor.pro.selfie.R.id.template_name);
        FontUtils.applyFont(titleText);
        pictureCountText = findViewById(photo.editor.pro.selfie.R.id.template_tv_picture_count);
        previewImage = findViewById(photo.editor.pro.selfie.R.id.image_view);
        downloadButton = findViewById(photo.editor.pro.selfie.R.id.download_btn);
        // Source 1 is the value that onEvent(ApplyRequestEvent) compares against; this page is
        // registered as the button's ApplyListener.
        downloadButton.setApplyFromAndListener(1, this);
        downloadButton.setStaticsPageName(categoryName);
        // fit the preview into a 280:373 box
        int boundWidth = DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(40.0F) * 2;
        int boundHeight = (int)(DensityUtils.getScreenHeight(this) * 0.58);
        int fixedHeight = (boundWidth * 373) / 280;// height for a 280:373 ratio at the bound width
        // Example: on a 1080x1920 screen at 3x density, the width is 1080-240=840, the height
        // limit is 1113 and fixedHeight is 840*373/280=1119. That exceeds 1113, so the width
        // shrinks to 1113*280/373=835, giving an 835x1113 box.
        if (fixedHeight > boundHeight) {//height first
            boundWidth = (boundHeight * 280) / 373;
        } else {//width first
            boundHeight = fixedHeight;
        }
        // CENTER keeps the placeholder from being stretched inside the box; both image paths
        // switch to FIT_XY only after resizing the view to the image's own ratio.
        previewImage.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)previewImage.getLayoutParams();
        if (lp != null) {
            lp.height = boundHeight;
            lp.width = boundWidth;
        }

        if (templateItem != null) {
            previewImage.setImageDrawable(getResources().getDrawable(photo.editor.pro.selfie.R.drawable.icon_photo_default));
            // Final copies so the anonymous Glide target can read the box size.
            final int maxHeight = boundHeight;
            final int maxWidth = boundWidth;
            // Only the first detailPreviewImgList entry is loaded.
            Glide.with(this)
                    .load(templateItem.detailPreviewImgList.get(0))
                    .asBitmap()
                    .placeholder(photo.editor.pro.selfie.R.drawable.icon_photo_default)
                    .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> imageBinder) {
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            // An image taller than the box is shrunk to the box height, and then
                            // to the box width if it is still too wide; otherwise it is scaled to
                            // the box width, even if that enlarges it, and capped by height.
                            // Example with an 835x1113 box: a 1000x2000 image becomes 556x1113,
                            // and a 400x300 image becomes 835x626.
                            if (height > maxHeight) {//height first
                                height = maxHeight;
                                width = (height * width) / resource.getHeight();
                                if (width > maxWidth) {//width first
                                    width = maxWidth;
                                    height = (width * resource.getHeight()) / resource.getWidth();
                                }
                            } else {//width first
                                width = maxWidth;
                                height = (width * resource.getHeight()) / resource.getWidth();
                                if(height > maxHeight) {//height first
                                    height = maxHeight;
                                    width = (height * resource.getWidth()) / resource.getHeight();
                                }
                            }
                            // The view is resized to the image's own ratio, replacing the 280:373
                            // box, so FIT_XY does not distort the image.
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)previewImage.getLayoutParams();
                            lp.height = height;
                            lp.width = width;
                            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            previewImage.setImageBitmap(resource);
                        }
                    });
            titleText.setText(templateItem.title);
            // Binds the remote resource so the button knows what to download and which plugin
            // version to expect.
            downloadButton.bindResource(LocalResManager.ResType.TEMPLATE,templateItem.downloadUrl,
                    templateItem.packageName, templateItem.pluginVersion);
            downloadButton.bindFree(templateItem.needReward, templateItem.storeImageUrl);
            pictureCountText.setText(String.format(getString(photo.editor.pro.selfie.R.string.template_detail_msg_picture_count), templateItem.templatePicCount));
        } else {
            // The archive path decodes the first drawable straight away, with no placeholder, and
            // applies the same fitting rules as the Glide callback.
            Bitmap icon = BitmapFactory.decodeResource(zipContext.getResources(), zipContext.getDrawableIds().get(0));
            int width = icon.getWidth();
            int height = icon.getHeight();
            if (height > boundHeight) {//height first
                height = boundHeight;
                width = (height * width) / icon.getHeight();
                if (width > boundWidth) {//width first
                    width = boundWidth;
                    height = (width * icon.getHeight()) / icon.getWidth();
                }
            } else {//width first
                width = boundWidth;
                height = (width * icon.getHeight()) / icon.getWidth();
                if(height > boundHeight) {//height first
                    height = boundHeight;
                    width = (height * icon.getWidth()) / icon.getHeight();
                }
            }

            FrameLayout.LayoutParams previewLp = (FrameLayout.LayoutParams)previewImage.getLayoutParams();
            previewLp.height = height;
            previewLp.width = width;
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            previewImage.setImageBitmap(icon);
            titleText.setText(zipContext.getTitle());
            // The button is bound to the archive that is already on disk instead of to a download
            // URL.
            downloadButton.bindDownloadedItem(LocalResManager.ResType.TEMPLATE,zipContext);
            pictureCountText.setText(String.format(getString(photo.editor.pro.selfie.R.string.template_detail_msg_picture_count), zipContext.getPictureCount()));
        }
    }

    /**
     * 跳转到模板商店详情页
     */
    public static void start(Context context, TemplateItemBean item, boolean enterFromHome, String categoryName) {
        // Only the bean is sent, with no path extra, so onCreate takes the bean branch;
        // categoryName feeds the stats event and the button.
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.putExtra("INTENT_KEY_BEAN", item);
        intent.putExtra("intent_key_enter_from_home", enterFromHome);
        intent.putExtra("INTENT_KEY_CATEGORY_NAME", categoryName);
        context.startActivity(intent);
    }

    /**
     * Opens the detail page for the template plugin stored at the given path.
     * @param zipPluginPath
     */
    public static void startFromPath(Context context, String zipPluginPath, boolean enterFromHome) {
        // No bean or category extra is sent, so onCreate builds the page from the archive and
        // reports the category as "unknown".
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.putExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH", zipPluginPath);
        intent.putExtra("intent_key_enter_from_home", enterFromHome);
        context.startActivity(intent);
    }


    //******************************************EventBus**************************************************************
    @Subscribe
    public void onEvent(ApplyRequestEvent applyRequestEvent) {
        // A page opened from home stays open regardless of apply requests.
        if (enterFromHome) return;
        // 1 is the source this page gives its download button, so only apply requests from other
        // sources close the page.
        if (applyRequestEvent.source != 1) {
            finish();
        }
    }

    @Subscribe
    public void onEvent(ResStateEvent event) {
        // As with apply requests, nothing happens when the page was entered from home; otherwise a
        // state value of 2 finishes the page.
        if (enterFromHome) return;
        if (event.state == 2) {
            finish();
        }
    }

    @Subscribe
    public void onEvent(PackageEvent event) {
        // Null events and empty package names are ignored; a match arms the ad paths in
        // shouldSkipApply and exitWithAd.
        if (event != null && !TextUtils.isEmpty(event.getPackageName())) {
            if (event.getPackageName().equals(packageName)) {
                resourceDownloaded = true;
            }
        }
    }

    /**
     * Returns true only after starting an ad whose completion action calls
     * downloadButton.applyResource(); in every other case it returns false.
     */
    @Override public boolean shouldSkipApply() {
        if (!resourceDownloaded || !started) {
            return false;
        }
        // Shows at most one ad every 5 seconds; for example, a request 3000 ms after the last ad
        // returns false with no ad. The timestamp changes only when an ad is actually ready.
        if (System.currentTimeMillis() - lastRewardTime > 5000) {
            boolean showAd = AdManager.getInstance().isAdReady(1090, TemplateDetailActivity.this);
            if (showAd) {
                lastRewardTime = System.currentTimeMillis();
            }
            if (showAd) {
                // Marks the ad as shown, so leaving the page afterwards goes straight to finish.
                rewardAdShown = true;
                AdManager.getInstance().showAd(1090, new ActionWithAd(new ActionWithAd.AdAction() {
                    @Override public void execute() {
                        if (downloadButton != null)
                            downloadButton.applyResource();
                    }
                }, 1090));
                return true;
            }
        }
        return false;
    }

    public void exitWithAd() {
        // Leaves at once when nothing has been downloaded or an ad was already shown; otherwise it
        // shows one ad whose action finishes the page, or finishes directly if no ad is ready.
        if (!resourceDownloaded || rewardAdShown) {
            finish();
            return;
        }
        if (AdManager.getInstance().isAdReady(1090, TemplateDetailActivity.this)) {
            rewardAdShown = true;
            AdManager.getInstance().showAd(1090, new ActionWithAd(new ActionWithAd.AdAction() {
                @Override public void execute() {
                    finish();
                }
            }, 1090));
        } else {
            finish();
        }
    }

    public @Override String getPageName() {
        return null;
    }
}
