/*
 * Loads one photo, scales it, shows it in a PhotoView and lets the user run one editing tool at a
 * time over it. The photo comes from a MediaBean in the launch intent or from a bitmap stored
 * earlier through setPendingBitmap, and it lives in the static currentBitmap. Opening a tool shows
 * its bar, createBarLayer puts a new layer view seeded from currentBitmap into placeholderLayout,
 * and enterBarFunction then binds the bar to that layer. Confirming in onEditFinish replaces
 * currentBitmap with the layer's output, cancelling keeps it, and both paths except the filter
 * tool tear the layer down through resetEditLayers. Saving writes currentBitmap as a JPEG with
 * EXIF tags, adds it to the media store and then offers sharing. Store events that arrive over
 * EventBus while paused are kept and replayed in onResume.
 */
package com.velvoro.module.edit.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.green.base.BaseActivity;
import com.green.exif.ExifBuilder;
import com.green.exif.ExifTag;
import com.green.photoview.PhotoView;
import com.green.utils.BitmapUtils;
import com.green.utils.DensityUtils;
import com.green.utils.ThreadUtils;
import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageView;
import com.velvoro.module.AppApplication;
import com.velvoro.module.camera.view.LongTimeLoadingView;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.edit.utils.TypeUtils;
import com.velvoro.module.edit.view.AdjustBarView;
import com.velvoro.module.edit.view.BeautyBarView;
import com.velvoro.module.edit.view.BeautySecondBarView;
import com.velvoro.module.edit.view.BlurBarView;
import com.velvoro.module.edit.view.BlurView;
import com.velvoro.module.edit.view.BottomTitleBarView;
import com.velvoro.module.edit.view.ContrastView;
import com.velvoro.module.edit.view.CropBarView;
import com.velvoro.module.edit.view.CropView;
import com.velvoro.module.edit.view.EditBarView;
import com.velvoro.module.edit.view.EditFinishListener;
import com.velvoro.module.edit.view.EditSecondBarView;
import com.velvoro.module.edit.view.EditTopBarView;
import com.velvoro.module.edit.view.FilterSecondBarView;
import com.velvoro.module.edit.view.HistoryView;
import com.velvoro.module.edit.view.MosaicBarView;
import com.velvoro.module.edit.view.RotateBarView;
import com.velvoro.module.edit.view.RotationView;
import com.velvoro.module.edit.view.StickerAdditiveView;
import com.velvoro.module.edit.view.StickerChooseBarView;
import com.velvoro.module.edit.view.StickerSecondBarView;
import com.velvoro.module.edit.view.TextAdditiveView;
import com.velvoro.module.edit.view.TextChooseBarView;
import com.velvoro.module.edit.view.base.BaseBarView;
import com.velvoro.module.edit.view.base.BaseSecondBarView;
import com.velvoro.module.edit.view.beauty.BeautyView;
import com.velvoro.module.edit.view.mosaic.MosaicView;
import com.velvoro.module.rate.RateManager;
import com.velvoro.module.share.activity.ShareActivity;
import com.velvoro.module.share.controller.IntentFrom;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.activity.StoreActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import photo.editor.pro.selfie.R;

import unnamed.AdListenerAdapter;
import unnamed.AdManager;
import unnamed.AdjustFilter;
import unnamed.AlertDialogBuilder;
import unnamed.ApplyRequestEvent;
import unnamed.ButtonCallback;
import unnamed.CameraUtils;
import unnamed.EventTracker;
import unnamed.FilterManager;
import unnamed.PageStayTimer;
import unnamed.ResChangeEvent;
import unnamed.ResStateEvent;
import unnamed.ShareDialog;
import unnamed.StatsReporter;
import unnamed.TransitionHelper;
import unnamed.AdListener;

/**
 * All the listener interfaces land on this one activity, so the top bar, the edit menu, the second
 * bars, every tool bar's confirm or cancel, photoView layout changes and the store entry buttons
 * all drive the same set of bar and layer fields below.
 */
public class EditPhotoActivity extends BaseActivity implements
        View.OnLayoutChangeListener,
        EditBarView.ItemSelectListener,
        EditTopBarView.TopBarClickListener,
        EditFinishListener,
        BaseSecondBarView.SecondBarClickListener,
        StoreActivity.TabSelectListener {

    /**
     * Hidden while a tool is open; its save button's enabled state follows edited, except in the
     * camera preview flow where it is left as the layout sets it.
     */
    private EditTopBarView editTopBarView;
    /**
     * Shows currentBitmap whenever no tool layer covers it; zoom is turned off, and its layout
     * changes drive updateImageLayout so the GL layers match its displayed size.
     */
    private PhotoView photoView;
    /**
     * Holds the one active tool layer; createBarLayer adds to it, and resetEditLayers or
     * removeContentRunnable empties it.
     */
    private FrameLayout placeholderLayout;
    /**
     * createBarLayer zeroes its padding for the crop tool, and onEditFinish puts
     * contentPaddingLeft back on all four sides.
     */
    private View contentZone;
    /**
     * Left padding read once in initViews, before the crop tool can set it to zero.
     */
    private int contentPaddingLeft;

    /**
     * First-level tool menu; initViews shows it in EDIT mode with no item selected.
     */
    private EditBarView editBarView;
    // select bar
    private EditSecondBarView editSecondBar; // 第二工具条
    private AdjustBarView adjustBar;    // 调节
    private CropBarView cropBar;    // 裁剪
    private BeautyBarView beautyBar;    // 美颜
    private BlurBarView blurBar; // 模糊
    private MosaicBarView mosaicBar; // 马赛克
    /**
     * getBarView returns this view for R.id.filter_bar, so hideForBar treats it as the FILTER bar
     * type.
     */
    private BottomTitleBarView bottomTitleBar;  // 滤镜

    // second bar
    private BeautySecondBarView beautySecondBar;    // 美颜
    // second select bar
    private StickerChooseBarView stickerChooseBar;
    private TextChooseBarView textChooseBar;
    /**
     * Second bar for R.id.filter_bar; enterBarFunction hands it gpuImageView, and a FILTER
     * ResChangeEvent reloads its list once it has been inflated.
     */
    private FilterSecondBarView filterSecondBar;
    private StickerSecondBarView stickerSecondBar; // 第二工具条，贴纸
    private RotateBarView rotateBar;

    /**
     * GL layer shared by the adjust and the filter tool; non-null only while one of them has a
     * layer, since resetEditLayers nulls it.
     */
    private GPUImageView gpuImageView;
    /**
     * GL layer for the blur tool; resetEditLayers releases it before dropping the reference.
     */
    private BlurView blurView;
    private StickerAdditiveView stickerAdditiveView;
    private TextAdditiveView textAdditiveView;
    /**
     * Created fresh with each adjust layer; onEditFinish asks it whether any value changed.
     */
    private AdjustFilter adjustFilter;
    /**
     * Wraps cropView on a translucent background and is the view actually placed in
     * placeholderLayout.
     */
    private FrameLayout cropContainer;
    private CropView cropView;
    private RotationView rotationView;
    /**
     * Shared undo panel from the layout, attached to the mosaic and beauty layers and hidden again
     * by resetEditLayers.
     */
    private HistoryView historyView;
    private MosaicView mosaicView;
    private BeautyView beautyView;

    // 上一次显示的bar id，相同时不重复创建图层
    private int lastBarId;

    /**
     * Null when the activity was started with a pending bitmap instead of a media_bean extra;
     * onTabChanged forwards it to the store when present.
     */
    private MediaBean mediaBean;
    /**
     * The working image, held statically. Each confirmed tool in onEditFinish replaces it, every new
     * layer is seeded from it, and the static saveEditedBitmap saves it from a background thread.
     * It is therefore shared by all instances of this activity.
     */
    private static Bitmap currentBitmap;
    // tmp save bitmap
    private static Bitmap pendingBitmap;
    /**
     * Set when a pending bitmap is stored or taken over by readIntentData; cleared by onCreate,
     * onDestroy and a successful saveEditedBitmap.
     */
    private static boolean hasPendingBitmap;

    /**
     * Ordinal of IntentFrom; CAMERA_PREVIEW_EDIT leaves the save button's state untouched, and
     * showShareDialog maps the ordinal back with IntentFrom.values().
     */
    private int intentType = IntentFrom.NORMAL.ordinal();
    /**
     * Entry data for a tool, taken from the intent_type_extra extra or from the resId of an
     * ApplyRequestEvent.
     */
    private String extraData;

    /**
     * Cast to ConstraintLayout in initViews, so the layout root must be one for the bar
     * transitions to attach.
     */
    private ViewGroup editRoot;
    /**
     * Container of contrastView; each tool decides whether it is shown, and resetEditLayers hides
     * it.
     */
    private ViewGroup contrastLayout;
    /**
     * Press-and-hold compare control; createBarLayer gives each tool its own press and release
     * behaviour, and resetEditLayers removes it.
     */
    private ContrastView contrastView;
    /**
     * Shown while a non-sticker second bar is open; hidden at start and when the sticker tool
     * finishes.
     */
    private View bgForControl;

    /**
     * Visible while saveCurrentImage writes the file on a background thread.
     */
    private LongTimeLoadingView loadingView;
    /**
     * Main-thread handler for the delayed photo hiding posted by createBarLayer.
     */
    private Handler handler = new Handler();
    /**
     * Animates bars inside editRoot: hideForBar calls transitionTo, showPhotoAndHeader calls
     * apply, and excludeTarget keeps the named views out of the animation.
     */
    private TransitionHelper barTransitionHelper;
    /**
     * Name of the open tool, "edit" when none; getPageName returns it and it names each
     * statsTracker.
     */
    private String currentMode = "edit";
    /**
     * Times the stay in one tool; started in createBarLayer, stopped on pause, restarted on resume
     * and dropped in onEditFinish.
     */
    private PageStayTimer statsTracker;

    /**
     * True from the moment resetEditLayers schedules delayed removal of a GL layer until one post
     * after removeContentRunnable empties placeholderLayout. While true, createBarLayer adds its
     * new layer from a delayed post too; that post is queued later with an equal or longer delay,
     * so it runs after the removeAllViews and the new layer survives it.
     */
    private boolean pendingRemoval;
    /**
     * Set in onPause; while set, the two store events are stored instead of handled.
     */
    private boolean paused;
    /**
     * Sticky record that some confirmed tool changed the image; nothing resets it, it enables save
     * and makes confirmExit ask before leaving.
     */
    private boolean edited;

    /**
     * Only the latest event of each kind is kept while paused; onResume replays and clears both.
     */
    private ResChangeEvent pendingResEvent;
    private ApplyRequestEvent pendingApplyEvent;

    /**
     * On any failure reported to it (it is registered for slot 1004 in onCreate) it requests a
     * load for slot 1088.
     */
    private AdListener adCallback = new AdListenerAdapter() {
        @Override
        public void onAdFail(String posId, com.skrr.ness.dispatch.AdError error) {
            super.onAdFail(posId, error);
            AdManager.getInstance().loadAd(1088);
        }
    };


    //region lifecycle
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // skipLifecycle comes from BaseActivity; every lifecycle, event and key handler here
        // returns at once when it is set.
        if (skipLifecycle) {
            return;
        }

        // Cleared first so that readIntentData alone decides whether this start came from a
        // pending bitmap.
        hasPendingBitmap = false;
        // Glide's memory cache is emptied and a collection requested before the photo is decoded.
        Glide.get(this).clearMemory();
        System.gc();

        // initViews must run before readIntentData, which writes into photoView and
        // editTopBarView.
        setContentView(R.layout.activity_picture_edit);
        initViews();
        // Registration comes before the possible early finish; onDestroy unregisters in either
        // case.
        EventBus.getDefault().register(this);
        if (!readIntentData()) {
            finish();
            return;
        }
        // Reached only when a bitmap was loaded, while onDestroy removes the listener
        // unconditionally.
        AdManager.getInstance().addListener(1004, adCallback);
        AdManager.getInstance().loadAd(1004);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (skipLifecycle) {
            return;
        }
        // pendingBitmap is dropped here, but currentBitmap is not cleared, so saveEditedBitmap
        // still reads the last confirmed image after this point.
        hasPendingBitmap = false;
        AdManager.getInstance().removeListener(1004, adCallback);
        EventBus.getDefault().unregister(this);
        pendingBitmap = null;
    }

    /**
     * Any non-zero state finishes the editor; a zero state is ignored.
     */
    @Subscribe
    public void onEvent(ResStateEvent e) {
        if (skipLifecycle) {
            return;
        }
        if (e.state != 0) {
            this.finish();
        }
    }

    /**
     * Templates are ignored and, while paused, the event waits for onResume. Sticker and filter
     * requests open their tool through switchBar with resId as entry data; any other type leaves
     * id at 0, which switchBar ignores apart from storing extraData.
     */
    @Subscribe
    public void onEvent(ApplyRequestEvent event) {
        if (skipLifecycle) {
            return;
        }
        if (event.resType == LocalResManager.ResType.TEMPLATE) {
            return;
        }
        if (paused) {
            pendingApplyEvent = event;
            return;
        }
        int id = 0;
        if (event.resType == LocalResManager.ResType.STICKER) {
            id = R.id.sticker_choose_bar;
        } else if (event.resType == LocalResManager.ResType.FILTER) {
            id = R.id.filter_bar;
        }
        switchBar(id, event.resId);
    }

    /**
     * Reloads the sticker or filter list, but only for a bar that has already been inflated; while
     * paused the event waits for onResume.
     */
    @Subscribe
    public void onEvent(ResChangeEvent event) {
        if (skipLifecycle) {
            return;
        }
        if (paused) {
            pendingResEvent = event;
            return;
        }
        if (event.resType == LocalResManager.ResType.STICKER && stickerChooseBar != null) {
            stickerChooseBar.reloadPackages();
        }
        if (event.resType == LocalResManager.ResType.FILTER && filterSecondBar != null) {
            filterSecondBar.reloadFilters();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (skipLifecycle) {
            return;
        }
        // paused is cleared before the replay so the stored events are handled instead of stored
        // again; the resource event replays before the apply event.
        paused = false;
        if (pendingResEvent != null) {
            onEvent(pendingResEvent);
        }
        if (pendingApplyEvent != null) {
            onEvent(pendingApplyEvent);
        }
        pendingResEvent = null;
        pendingApplyEvent = null;
        if (statsTracker != null) {
            statsTracker.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (skipLifecycle) {
            return;
        }
        // From here until onResume, store events are kept rather than handled.
        paused = true;
        if (statsTracker != null) {
            statsTracker.stop();
        }
    }
    //endregion

    public static void setPendingBitmap(Bitmap bitmap) {
        // The stored bitmap is a new mutable ARGB_8888 copy, separate from the caller's;
        // readIntentData takes it on the next start without a media_bean extra. A null argument
        // fails at copy.
        hasPendingBitmap = true;
        pendingBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static boolean hasPending() {
        // True while a pending image has been handed over and not yet saved by saveEditedBitmap.
        return hasPendingBitmap;
    }

    /**
     * Saves the static currentBitmap, whatever the last confirmed tool left there, without needing
     * an activity instance. All work runs on a background thread; onStart is posted to the main
     * thread first, then exactly one of onComplete with the new MediaBean or onError. A null
     * callback returns at once without saving anything.
     */
    public static void saveEditedBitmap(final EditCallback callback) {
        if (callback == null) {
            return;
        }
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });

                OutputStream os = null;
                boolean success = true;

                // A null file, or a file whose stream cannot be opened, leaves os null and ends in
                // onError.
                File file = CameraUtils.getOutputMediaFile(1);
                if (file != null) {
                    try {
                        os = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                if (os != null) {
                    try {
                        // The JPEG with its EXIF tags is built in memory first and then written to
                        // the file in a single write.
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                        ExifBuilder exifBuilder = new ExifBuilder();
                        ExifTag widthTag = exifBuilder.createTag(ExifBuilder.TAG_IMAGE_WIDTH, currentBitmap.getWidth());
                        ExifTag heightTag = exifBuilder.createTag(ExifBuilder.TAG_IMAGE_LENGTH, currentBitmap.getHeight());
                        // EXIF date-time uses the colon-separated layout; Locale.US keeps its
                        // digits ASCII whatever the device locale.
                        SimpleDateFormat exifFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                        ExifTag dateTag = exifBuilder.createTag(ExifBuilder.TAG_DATE_TIME, exifFormat.format(new Date(System.currentTimeMillis())));
                        ExifTag softwareTag = exifBuilder.createTag(ExifBuilder.TAG_SOFTWARE, AppApplication.getInstance().getString(R.string.app_name));
                        exifBuilder.addTag(widthTag);
                        exifBuilder.addTag(heightTag);
                        exifBuilder.addTag(dateTag);
                        exifBuilder.addTag(softwareTag);
                        exifBuilder.writeTo(currentBitmap, buffer);

                        os.write(buffer.toByteArray());
                        os.flush();
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while encoding, writing or closing routes to onError.
                        success = false;
                    } finally {
                        try {
                            os.close();
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    success = false;
                }

                // The file is registered in the media store as image/jpeg with the bitmap's size,
                // and the returned uri, the path and the size go into the MediaBean handed to
                // onComplete.
                if (success && file != null) {
                    Uri uri = CameraUtils.insertImage(AppApplication.getInstance(), file,
                            "image/jpeg", System.currentTimeMillis(), null, 0,
                            currentBitmap.getWidth(), currentBitmap.getHeight());
                    final MediaBean bean = new MediaBean();
                    bean.uri = uri;
                    bean.path = file.getAbsolutePath();
                    bean.date = System.currentTimeMillis();
                    bean.width = currentBitmap.getWidth();
                    bean.height = currentBitmap.getHeight();
                    bean.type = 3;
                    // Cleared only on success, so hasPending still reports an unsaved pending
                    // image after a failed save.
                    hasPendingBitmap = false;
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(bean);
                        }
                    });
                } else {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                }
            }
        });
    }


    private void initViews() {
        editRoot = findViewById(R.id.edit_root);
        contentZone = findViewById(R.id.content_zone);
        // Captured before createBarLayer can set the padding to zero for the crop tool.
        contentPaddingLeft = contentZone.getPaddingLeft();

        photoView = findViewById(R.id.image_view);
        // Zoom is turned off so the photo keeps the fitted size that the GL layers copy; the
        // layout listener keeps them in step.
        photoView.getAttacher().setZoomable(false);
        photoView.addOnLayoutChangeListener(this);
        placeholderLayout = findViewById(R.id.edit_content_placeholder);
        contrastView = findViewById(R.id.contrast_view);
        contrastLayout = findViewById(R.id.contrast_layout);
        historyView = findViewById(R.id.history_layout);   // 历史记录
        bgForControl = findViewById(R.id.bg_for_control); // 屏蔽编辑栏控制区域
        editBarView = findViewById(R.id.edit_bar_view);
        editBarView.setOnEditBarClickListener(this);
        // The edit bar starts in EDIT mode with no item selected and the control shield hidden.
        editBarView.showBar(EditBarView.BarType.EDIT);
        editBarView.clearSelection();
        bgForControl.setVisibility(View.INVISIBLE);

        editTopBarView = findViewById(R.id.edit_top_bar);
        editTopBarView.setOnEditTopBarClickListener(this);

        loadingView = findViewById(R.id.loading_animation);
        // The transition helper needs the ConstraintLayout root before any bar is shown.
        barTransitionHelper = new TransitionHelper();
        barTransitionHelper.attach((ConstraintLayout) editRoot);
    }

    /**
     * Sizes the GL layers to the photo as PhotoView displays it. The drawable bounds are mapped
     * through the image matrix to get the on-screen width, rounded to the nearest pixel, and the
     * height follows currentBitmap's aspect ratio: a mapped width of 720.4 gives 720, and an
     * 800x600 bitmap then gives 720*600/800 = 540. The work is posted so it runs after the current
     * layout pass; an unchanged size only requests a render.
     */
    private void updateImageLayout() {
        if (gpuImageView != null || blurView != null) {
            final Rect bounds = photoView.getDrawable().getBounds();
            final Matrix boundsMatrix = photoView.getImageMatrix();
            final RectF mappedBounds = new RectF(bounds);
            boundsMatrix.mapRect(mappedBounds);
            if (gpuImageView != null) {
                gpuImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Either field may be null by the time the post runs, after
                        // resetEditLayers; a layer not yet added to placeholderLayout, such as one
                        // waiting on the deferred add, has no layout params and is skipped.
                        if (gpuImageView != null && currentBitmap != null) {
                            ViewGroup.LayoutParams layoutParams = gpuImageView.getLayoutParams();
                            if (layoutParams == null) {
                                return;
                            }
                            int oldWidth = layoutParams.width;
                            int oldHeight = layoutParams.height;
                            layoutParams.width = (int) (mappedBounds.width() + 0.5);
                            layoutParams.height = (int) (layoutParams.width * 1.0 * currentBitmap.getHeight() / currentBitmap.getWidth() + 0.5);
                            if (oldWidth == layoutParams.width && oldHeight == layoutParams.height) {
                                gpuImageView.requestRender();
                                return;
                            }
                            gpuImageView.setLayoutParams(layoutParams);
                            gpuImageView.requestLayout();
                            gpuImageView.requestRender();
                        }
                    }
                });
            }
            // Same sizing rule for the blur layer, in its own post.
            if (blurView != null) {
                blurView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (blurView != null && currentBitmap != null) {
                            ViewGroup.LayoutParams layoutParams = blurView.getLayoutParams();
                            if (layoutParams == null) {
                                return;
                            }
                            int oldWidth = layoutParams.width;
                            int oldHeight = layoutParams.height;
                            layoutParams.width = (int) (mappedBounds.width() + 0.5);
                            layoutParams.height = (int) (layoutParams.width * 1.0 * currentBitmap.getHeight() / currentBitmap.getWidth() + 0.5);
                            if (oldWidth == layoutParams.width && oldHeight == layoutParams.height) {
                                blurView.requestRender();
                                return;
                            }
                            blurView.setLayoutParams(layoutParams);
                            blurView.requestLayout();
                            blurView.requestRender();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns false, which makes onCreate finish, when there is no intent or no usable bitmap.
     */
    private boolean readIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        intentType = intent.getIntExtra("intent_type", IntentFrom.NORMAL.ordinal());
        extraData = intent.getStringExtra("intent_type_extra");

        // Without media_bean the pending bitmap is taken over and its static slot cleared, so a
        // second start cannot pick it up again.
        mediaBean = intent.getParcelableExtra("media_bean");
        if (mediaBean == null) {
            if (pendingBitmap != null) {
                hasPendingBitmap = true;
            }
            currentBitmap = pendingBitmap;
            pendingBitmap = null;
        } else {
            // Decoding from the bean's uri, rotated by its degree; null when the bean's type is
            // rejected.
            currentBitmap = decodeBitmap(this, mediaBean);
        }

        // A missing, undecodable or zero-sized image ends up null here and fails the start.
        currentBitmap = scaleBitmapToScreen(currentBitmap);
        if (currentBitmap == null) {
            return false;
        }
        photoView.setImageBitmap(currentBitmap);
        // Runs after the photo is set, because it may open a tool whose layer is seeded from
        // currentBitmap.
        applyEditFunc(intent);
        // Outside the camera preview flow, save becomes enabled only after a confirmed edit in
        // onEditFinish.
        if (intentType != IntentFrom.CAMERA_PREVIEW_EDIT.ordinal()) {
            editTopBarView.setSaveViewEnabled(false);
        }
        return true;
    }

    /**
     * Opens the starting tool named by edit_func (0 when absent). Only ids that getSecondBarView
     * knows, sticker, beauty, filter and the edit second bar, do anything. Without entry data the
     * second bar is only shown and its menu item selected; with entry data the tool bar, its layer
     * and its binding are set up at once, in the same order as switchBar.
     */
    private void applyEditFunc(Intent intent) {
        int id = intent.getIntExtra("edit_func", 0);
        BaseSecondBarView secondBar = getSecondBarView(id);
        if (secondBar != null) {
            secondBar.setVisibility(View.VISIBLE);
            barTransitionHelper.excludeTarget(secondBar.getTransitionExcludeId());
            barTransitionHelper.excludeTarget(editBarView.getTransitionExcludeId());
            if (id == R.id.sticker_choose_bar) {
                barTransitionHelper.setChildType(BaseBarView.ChildBarType.STICKER);
            } else {
                barTransitionHelper.setChildType(BaseBarView.ChildBarType.OTHER);
                bgForControl.setVisibility(View.VISIBLE);
            }
            editBarView.selectItemById(id);

            if (extraData != null) {
                BaseBarView barView = showBarView(id);
                hideForBar(barView);
                createBarLayer(id, extraData);
                enterBarFunction(id, extraData);
            }
        }
    }

    // 切换子功能
    private void switchBar(int id, String extraData) {
        // The entry data is stored even when id is 0 and nothing else happens.
        this.extraData = extraData;
        if (id != 0) {
            // Read before showBarView overwrites lastBarId with the new id.
            int lastId = lastBarId;
            hideSecondBars();
            hideBars();
            BaseSecondBarView secondBar = getSecondBarView(id);
            // The only caller passes the sticker or filter id, both of which have a second bar, so
            // this is never null here.
            secondBar.setVisibility(View.VISIBLE);
            barTransitionHelper.excludeTarget(secondBar.getTransitionExcludeId());
            barTransitionHelper.excludeTarget(editBarView.getTransitionExcludeId());
            if (id == R.id.sticker_choose_bar) {
                barTransitionHelper.setChildType(BaseBarView.ChildBarType.STICKER);
            } else {
                barTransitionHelper.setChildType(BaseBarView.ChildBarType.OTHER);
                bgForControl.setVisibility(View.VISIBLE);
            }
            editBarView.selectItemById(id);

            BaseBarView barView = showBarView(id);
            hideForBar(barView);
            // Reopening the tool already shown keeps its layer and only rebinds the new entry
            // data; a filter request while the filter tool is open, for example, just calls
            // enterBarFunction. A different tool replaces the layer.
            if (id != lastId) {
                resetEditLayers();
                createBarLayer(id, this.extraData);
                placeholderLayout.setVisibility(View.VISIBLE);
                enterBarFunction(id, this.extraData);
            } else {
                enterBarFunction(id, this.extraData);
            }
        }
    }

    /**
     * Returns null for a null bean or a type TypeUtils rejects; otherwise decodes the uri and
     * rotates by the bean's degree when that is non-zero.
     */
    private Bitmap decodeBitmap(Context context, MediaBean bean) {
        Bitmap srcBitmap = null;
        if (bean != null && TypeUtils.isValidType(bean.type)) {
            srcBitmap = BitmapUtils.decodeUri(context, bean.uri, true, true);
            if (bean.degree != 0) {
                srcBitmap = BitmapUtils.rotate(srcBitmap, bean.degree, false, false);
            }
        }
        return srcBitmap;
    }

    /**
     * NORMAL start with no entry data.
     */
    public static void launch(final Context context, final MediaBean mediaBean) {
        launchWithType(context, mediaBean, IntentFrom.NORMAL, null);
    }

    /**
     * The three extras are read back by readIntentData; a null extra leaves extraData null.
     */
    public static void launchWithType(final Context context, final MediaBean mediaBean, final IntentFrom intentType, final String extra) {
        Intent intent = new Intent(context, EditPhotoActivity.class);
        intent.putExtra("media_bean", mediaBean);
        intent.putExtra("intent_type", intentType.ordinal());
        intent.putExtra("intent_type_extra", extra);
        context.startActivity(intent);
    }

    /**
     * No intent_type extra is set, so readIntentData falls back to NORMAL, and funcId becomes
     * edit_func for applyEditFunc.
     */
    public static void launchWithFunc(final Context context, final MediaBean mediaBean, int funcId, final String extra) {
        Intent intent = new Intent(context, EditPhotoActivity.class);
        intent.putExtra("media_bean", mediaBean);
        intent.putExtra("edit_func", funcId);
        intent.putExtra("intent_type_extra", extra);
        context.startActivity(intent);
    }

    //region interface
    @Override
    public void onItemClick(int item) {
        int id = 0;    // 一级菜单的子功能
        String extra = null;

        // Item codes map to tool bar ids: 1 and 2 both open stickers, and 9 to 12 all open beauty
        // with entry data "0" to "3", which createBarLayer turns into the beauty type. Unknown
        // codes leave id at 0, so no bar or layer is created, though the photo and top bar are
        // still hidden.
        switch (item) {
            case 1:
                id = R.id.sticker_choose_bar;
                break;
            case 2:
                id = R.id.sticker_choose_bar;
                break;
            case 3:
                id = R.id.adjust_bar;
                break;
            case 4:
                id = R.id.crop_bar;
                break;
            case 5:
                id = R.id.rotate_bar;
                break;
            case 6:
                id = R.id.text_choose_bar;
                break;
            case 7:
                id = R.id.view_mosaic_bar;
                break;
            case 9:
                extra = String.valueOf(0);
                id = R.id.view_beauty_bar;
                break;
            case 10:
                extra = String.valueOf(1);
                id = R.id.view_beauty_bar;
                break;
            case 11:
                extra = String.valueOf(2);
                id = R.id.view_beauty_bar;
                break;
            case 12:
                extra = String.valueOf(3);
                id = R.id.view_beauty_bar;
                break;
            case 13:
                // Code 13 only loads currentBitmap into a GL layer that already exists and turns
                // its compare mode on; the filter layer itself is built by onItemSelected.
                if (this.gpuImageView != null) {
                    this.gpuImageView.setImage(currentBitmap);
                    this.gpuImageView.setEnableContrast(true);
                }
                id = R.id.filter_bar;
                break;
            case 8:
                id = R.id.view_blur_bar;
                break;
            default:
                break;
        }
        // For the filter bar no layer is reset or created here, so a layer already built in
        // onItemSelected stays in place.
        hideBars();
        BaseBarView barView = showBarView(id);
        hideForBar(barView);
        if (id == R.id.filter_bar) {   // 滤镜底部的对比layout也不修改currentmode
            contrastLayout.setVisibility(View.VISIBLE);
        } else {
            resetEditLayers();
            createBarLayer(id, extra);
            enterBarFunction(id, extra);
        }

        // Filter and sticker opens are not reported here; reportEditClick in onItemSelected covers
        // those ids.
        if (id != R.id.filter_bar && id != R.id.sticker_choose_bar) {
            reportEditClick(id);
        }
    }

    @Override
    public void onItemSelected(int viewId) {
        handler.removeCallbacksAndMessages(null);
        hideBars();
        hideSecondBars();
        BaseSecondBarView barView = getSecondBarView(viewId);
        if (barView != null) {
            barView.setVisibility(View.VISIBLE);
            barTransitionHelper.excludeTarget(barView.getTransitionExcludeId());
            barTransitionHelper.excludeTarget(editBarView.getTransitionExcludeId());
            if (viewId == R.id.sticker_choose_bar) {
                barTransitionHelper.setChildType(BaseBarView.ChildBarType.STICKER);
            } else {
                barTransitionHelper.setChildType(BaseBarView.ChildBarType.OTHER);
                bgForControl.setVisibility(View.VISIBLE);
            }
            // The filter second bar opens its layer right away, with the GL compare mode off.
            if (barView == filterSecondBar) {
                lastBarId = viewId;
                resetEditLayers();
                createBarLayer(viewId, null);
                if (gpuImageView != null) {
                    gpuImageView.setEnableContrast(false);
                }
                enterBarFunction(viewId, null);
            } else if (barView == stickerSecondBar) {
                onItemClick(2); // 贴纸的快速选择
            } else {
                // Any other second bar clears the current layer and shows the plain photo.
                resetEditLayers();
                photoView.setVisibility(View.VISIBLE);
            }
        }
        // Reported even when no second bar matched the id.
        reportEditClick(viewId);
    }

    @Override
    public void onEditFinish(boolean cancel, int barId) {
        handler.removeCallbacksAndMessages(null);
        // The tool's time tracker is stopped and dropped, so onResume does not restart it once the
        // tool is closed.
        recordBarStatistics(cancel, barId);
        if (statsTracker != null) {
            statsTracker.stop();
            statsTracker = null;
        }
        currentMode = "edit";
        // Only the sticker tool clears the menu selection and the control shield here.
        if (barId == R.id.sticker_choose_bar) {
            editBarView.clearSelection();
            bgForControl.setVisibility(View.INVISIBLE);
        }
        if (cancel) {
            // ignore.
        } else {
            // Starts true, so confirming crop or blur always counts as an edit. Sticker and text
            // replace currentBitmap only when something was added, while adjust, crop, rotate,
            // blur, mosaic, beauty and filter always replace it with their layer's output.
            boolean modified = true;
            if (barId == R.id.sticker_choose_bar && stickerAdditiveView != null) {
                modified = stickerAdditiveView.hasStickers();
                if (modified) {
                    currentBitmap = stickerAdditiveView.getResultBitmap();
                }
                EventTracker.event("aisticker_confirm_c")
                        .put("eb_key1", stickerAdditiveView.getAllAddedStickerString())
                        .send();
            } else if (barId == R.id.text_choose_bar && textAdditiveView != null) {
                modified = textAdditiveView.isTextEdited();
                if (modified) {
                    currentBitmap = textAdditiveView.applyToBitmap(currentBitmap);
                }
                EventTracker.event("text_confirm_c")
                        .put("eb_key1", textChooseBar.getFontPos())
                        .put("eb_key2", textChooseBar.getColorPos())
                        .send();
            } else if (barId == R.id.adjust_bar && gpuImageView != null) {
                modified = adjustFilter.isAdjusted();
                currentBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                EventTracker.event("adjust_confirm_c")
                        .put("eb_key1", adjustBar.getStatisticsValue())
                        .send();
            } else if (barId == R.id.crop_bar && cropView != null) {
                currentBitmap = cropView.getCroppedImage();
                EventTracker.event("crop_confirm_c")
                        .put("eb_key1", cropBar.getStatisticsValue())
                        .send();
            } else if (barId == R.id.rotate_bar && rotationView != null) {
                modified = rotationView.isRotated();
                currentBitmap = rotationView.getRotateBitmap();
                EventTracker.event("rotate_confirm_c")
                        .put("eb_key1", rotationView.getRotate())
                        .send();
            } else if (barId == R.id.view_blur_bar && blurView != null) {
                currentBitmap = blurView.getBlurBitmap();
                EventTracker.event("blur_confirm_c")
                        .put("eb_key1", blurBar.getStatisticsValue())
                        .send();
            } else if (barId == R.id.view_mosaic_bar && mosaicView != null) {
                modified = mosaicView.isModified();
                currentBitmap = mosaicView.getMosaicEffectBitmap();
                EventTracker.event("mosaic_confirm_c")
                        .put("eb_key1", mosaicBar.getStatisticsValue())
                        .send();
            } else if (barId == R.id.view_beauty_bar && beautyView != null) {
                modified = beautyView.isModified();
                currentBitmap = beautyView.getBeautyBitmap();
                EventTracker.event("body_confirm_c")
                        .put("eb_key1", beautyView.getCurrentPageName())
                        .send();
            } else if (barId == R.id.filter_bar && gpuImageView != null) {
                // Counts as modified when a filter is set that is not the original filter entry.
                modified = gpuImageView.getFilter() != null && gpuImageView.getFilter() != FilterManager.originalFilter.filter;
                currentBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                EventTracker.event("filter_confirm_c")
                        .put("eb_key1", filterSecondBar.getCurrentFilterName())
                        .send();
            } else {
                // A confirm whose layer is missing changes nothing and does not count as an edit.
                modified = false;
            }
            // OR-ed in, so a single real edit keeps save enabled and the exit prompt active for
            // the rest of the session.
            edited |= modified;
            if (intentType != IntentFrom.CAMERA_PREVIEW_EDIT.ordinal()) {
                editTopBarView.setSaveViewEnabled(edited);
            }
            photoView.setVisibility(View.VISIBLE);
            photoView.setImageBitmap(currentBitmap);
            // Only after a confirm, RateManager is asked to schedule its prompt under "edit" 500
            // ms later.
            RateManager.INSTANCE.scheduleRate(this, "edit", 500L);
        }

        // 针对矩形裁剪的特殊处理
        if (barId == R.id.crop_bar) {
            // Uses the left padding for all four sides; it runs on cancel as well, undoing the
            // zero padding set when crop opened.
            contentZone.setPadding(contentPaddingLeft, contentPaddingLeft, contentPaddingLeft, contentPaddingLeft);
        }

        // Closing the filter tool does not call resetEditLayers, so its GL layer and gpuImageView
        // stay until another tool resets them.
        if (barId == R.id.filter_bar && filterSecondBar != null) {
            filterSecondBar.reset();
            if (gpuImageView != null) {
                gpuImageView.setEnableContrast(false);
            }
        } else {
            if (barId == R.id.sticker_choose_bar && stickerChooseBar != null && stickerAdditiveView != null) {
                // The sticker layer is refreshed just before resetEditLayers drops it.
                stickerAdditiveView.refresh();
            }
            resetEditLayers();
        }

        hideBars();
        showPhotoAndHeader();
    }

    /**
     * 图片宽或高小于屏幕宽度的一半时，按比例缩放到屏幕宽度的一半。
     *
     * @param bitmap 原bitmap对象
     * @return Bitmap 处理后的bitmap对象，图片无效时返回null
     */
    private Bitmap scaleBitmapToScreen(Bitmap bitmap) {
        // A zero side is treated like no image, so readIntentData fails the start.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        int screenLimit = DensityUtils.getScreenWidth(this) / 2; // 屏幕宽度的二分之一为临界值
        // Both sides must reach the limit; one short side is enough to scale. The ratio is only
        // computed when the shorter side is below half the screen width, so it is above 1 and the
        // bitmap is only ever enlarged.
        if (bitmap.getWidth() >= screenLimit && bitmap.getHeight() >= screenLimit) {
            return bitmap;
        }
        // The ratio maps the shorter side to half the screen width. Example: a 1080 px screen
        // gives a limit of 540, and a 400x800 bitmap scales by 1.35 to 540x1080.
        float scaleRatio = DensityUtils.getScreenWidth(this) / 2.0F / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scaleRatio, scaleRatio);
        // Filtering is on, so the enlarged pixels are smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 记录不同功能使用率
     */
    private void recordBarStatistics(boolean cancel, int barId) {
        // Unknown ids report an empty name. A cancel is passed to recordBarEnter and a confirm to
        // recordBarExit.
        String function = "";
        if (barId == R.id.sticker_choose_bar) {
            function = "sticker";
        } else if (barId == R.id.text_choose_bar) {
            function = "text";
        } else if (barId == R.id.adjust_bar) {
            function = "adjust";
        } else if (barId == R.id.crop_bar) {
            function = "crop";
        } else if (barId == R.id.rotate_bar) {
            function = "rotate";
        } else if (barId == R.id.view_blur_bar) {
            function = "blur";
        } else if (barId == R.id.view_mosaic_bar) {
            function = "mosaic";
        } else if (barId == R.id.view_beauty_bar) {
            function = "beauty";
        } else if (barId == R.id.filter_bar) {
            function = "filter";
        }
        if (cancel) {
            StatsReporter.recordBarEnter(function);
        } else {
            StatsReporter.recordBarExit(function);
        }
    }

    /**
     * 进入子编辑功能界面
     *
     * @param id 功能id
     */
    private void enterBarFunction(int id, String extraData) {
        // Binds the open bar to the layer that createBarLayer just built, so it must run after it;
        // a tool whose layer field is null passes null. The filter case resets the second bar
        // before giving it the entry data.
        if (id == R.id.sticker_choose_bar) {
            this.stickerChooseBar.setStickerAdditiveView(this.stickerAdditiveView);
            this.stickerChooseBar.setEnterFuncData(extraData);
        } else if (id == R.id.text_choose_bar) {
            this.textChooseBar.setTextAdditiveView(this.textAdditiveView);
        } else if (id == R.id.adjust_bar) {    //  调节
            this.adjustBar.bindFilter(this.gpuImageView, adjustFilter);
        } else if (id == R.id.crop_bar) {
            this.cropBar.setCropImageView(this.cropView);
        } else if (id == R.id.rotate_bar) { // 旋转
            this.rotateBar.setRotationView(this.rotationView);
            // The rotate bar is made visible here as well as in showBarView.
            this.rotateBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.view_blur_bar) {
            this.blurBar.setBlurView(blurView);
        } else if (id == R.id.view_mosaic_bar) {
            this.mosaicBar.setMosaicView(this.mosaicView);
            // initView also runs in createBarLayer for mosaic, so it runs twice each time the
            // mosaic tool opens.
            this.mosaicBar.initView();
        } else if (id == R.id.view_beauty_bar) {
            this.beautyBar.setBeautyView(this.beautyView);
            this.beautyBar.setEnterFuncData(extraData);
        } else if (id == R.id.filter_bar) {
            this.filterSecondBar.setGPUImageView(gpuImageView);
            this.filterSecondBar.reset();
            this.filterSecondBar.setEnterFuncData(extraData);
        }
    }

    /**
     * 隐藏底部工具条
     */
    private void hideBars() {
        // Bars never inflated are null and skipped by setViewsVisibility.
        setViewsVisibility(View.GONE, this.stickerChooseBar,
                this.textChooseBar, this.adjustBar, this.cropBar, rotateBar, blurBar, mosaicBar, beautyBar, bottomTitleBar);
        if (stickerChooseBar != null && stickerChooseBar.getVisibility() == View.VISIBLE) {
            stickerChooseBar.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏第二工具条
     */
    private void hideSecondBars() {
        setViewsVisibility(View.GONE, this.stickerSecondBar, this.editSecondBar,
                this.beautySecondBar, filterSecondBar);
    }

    private BaseBarView showBarView(int id) {
        // switchBar compares against this to decide whether to rebuild the layer.
        lastBarId = id;
        BaseBarView barView = getBarView(id);
        if (barView != null) {
            // onDetach runs on the bar each time it is shown; ids without a bar return null and
            // nothing is shown.
            barView.onDetach();
        }
        setViewsVisibility(View.VISIBLE, barView);
        return barView;
    }

    /**
     * 设置多个view的可见性
     *
     * @param visibility 可见性
     * @param views      view的列表
     */
    private void setViewsVisibility(int visibility, View... views) {
        // Null entries are skipped, so callers can pass bars that were never inflated.
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Builds the layer for one tool: a new view seeded with currentBitmap, put into
     * placeholderLayout, the compare control wired, and currentMode set to the tool's name. When
     * pendingRemoval is set the add happens in a delayed post instead, with removeView first so
     * the same view is never added twice, and the post skips the add when the layer field was
     * nulled meanwhile.
     */
    public void createBarLayer(int id, final String enterFuncData) {
        switch (id) {
            case R.id.adjust_bar:
                // The GL layer starts at 0x0 and centred; updateImageLayout, driven by photoView
                // layout changes, gives it the photo's displayed size.
                this.gpuImageView = new GPUImageView(this);
                this.gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                this.gpuImageView.setBackgroundColor(Color.WHITE);
                final FrameLayout.LayoutParams adjustParams = new FrameLayout.LayoutParams(0, 0);
                adjustParams.gravity = Gravity.CENTER;
                // photoView stays visible under the new layer until the delayed run below hides
                // it.
                this.photoView.setVisibility(View.VISIBLE);
                // While an old GL layer waits for its 500 ms removal, the new one is added by a
                // post queued after that removal, so removeAllViews cannot take it away.
                if (pendingRemoval) {
                    placeholderLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gpuImageView != null) {
                                placeholderLayout.removeView(gpuImageView);
                                placeholderLayout.addView(gpuImageView, adjustParams);
                                placeholderLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    placeholderLayout.addView(this.gpuImageView, adjustParams);
                    placeholderLayout.setVisibility(View.VISIBLE);
                }
                // The adjust filter is attached before the image, and the same instance goes to
                // adjustBar in enterBarFunction.
                this.adjustFilter = new AdjustFilter();
                this.gpuImageView.setFilter(adjustFilter);
                this.gpuImageView.setImage(currentBitmap);
                // photoView stays visible for 800 ms so the GL surface can render its first frame
                // before the photo underneath is hidden. onItemSelected and onEditFinish cancel this
                // with removeCallbacksAndMessages, so a stale run cannot hide the photo under a
                // different tool.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gpuImageView != null) {
                            gpuImageView.requestRender();
                        }
                        photoView.setVisibility(View.INVISIBLE);
                    }
                }, 800);
                // Pressing the compare control, or holding the GL view itself, shows photoView,
                // which still holds the unadjusted currentBitmap; release hides it again.
                contrastLayout.setVisibility(View.VISIBLE);

                contrastView.setOnContrastViewTouchListener(new ContrastView.TouchListener() {
                    @Override
                    public void onPress() {
                        photoView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onRelease() {
                        photoView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public String getStatisticsName() {
                        return "adjust";
                    }
                });

                this.gpuImageView.setHoldListener(new GPUImageView.OnHoldListener() {
                    @Override
                    public void onHoldStart() {
                        photoView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onHoldStop() {
                        photoView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public String getStatisticsName() {
                        return "adjust";
                    }
                });
                this.currentMode = "adjust";
                break;
            case R.id.crop_bar:
                this.cropContainer = new FrameLayout(this);
                this.cropContainer.setBackgroundColor(0x7FF2F2F2); // 在不裁剪的部分添加背景色
                this.cropView = new CropView(this);
                // The crop view is inset by the edit_content_padding dimension on all sides.
                int padding = getResources().getDimensionPixelOffset(R.dimen.edit_content_padding);
                cropView.setPadding(padding, padding, padding, padding);
                this.cropContainer.addView(this.cropView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                if (pendingRemoval) {
                    placeholderLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (cropContainer != null) {
                                placeholderLayout.removeView(cropContainer);
                                placeholderLayout.addView(cropContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                placeholderLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    this.placeholderLayout.addView(this.cropContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    placeholderLayout.setVisibility(View.VISIBLE);
                }

                this.cropView.setImageBitmap(currentBitmap);
                // The crop view needs the whole content area, so the zone's padding is removed
                // here. onEditFinish restores it when the crop bar closes.
                contentZone.setPadding(0, 0, 0, 0);
                // cropBar is already inflated by showBarView, which every caller runs before
                // createBarLayer.
                this.cropBar.setVisibility(View.VISIBLE);
                this.currentMode = "crop";
                break;
            case R.id.filter_bar:
                // Built like the adjust layer but with no filter attached; enterBarFunction then
                // hands it to filterSecondBar.
                this.gpuImageView = new GPUImageView(this);
                this.gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                this.gpuImageView.setBackgroundColor(Color.WHITE);
                this.photoView.setVisibility(View.VISIBLE);
                final FrameLayout.LayoutParams filterParams = new FrameLayout.LayoutParams(0, 0);
                filterParams.gravity = Gravity.CENTER;
                if (pendingRemoval) {
                    placeholderLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gpuImageView != null) {
                                placeholderLayout.removeView(gpuImageView);
                                placeholderLayout.addView(gpuImageView, filterParams);
                                placeholderLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    placeholderLayout.addView(this.gpuImageView, filterParams);
                    placeholderLayout.setVisibility(View.VISIBLE);
                }
                this.gpuImageView.setImage(currentBitmap);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gpuImageView != null) {
                            gpuImageView.requestRender();
                        }
                        photoView.setVisibility(View.INVISIBLE);
                    }
                }, 800);
                // Unlike adjust, the compare container starts hidden for filters; onItemClick
                // shows it when the filter bar is opened from the menu.
                contrastLayout.setVisibility(View.INVISIBLE);

                contrastView.setOnContrastViewTouchListener(new ContrastView.TouchListener() {
                    @Override
                    public void onPress() {
                        photoView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onRelease() {
                        photoView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public String getStatisticsName() {
                        return "filter";
                    }
                });
                this.gpuImageView.setHoldListener(new GPUImageView.OnHoldListener() {
                    @Override
                    public void onHoldStart() {
                        photoView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onHoldStop() {
                        photoView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public String getStatisticsName() {
                        return "filter";
                    }
                });
                this.currentMode = "filter";
                break;
            case R.id.rotate_bar:
                this.rotationView = new RotationView(this);
                if (pendingRemoval) {
                    placeholderLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (rotationView != null) {
                                placeholderLayout.removeView(rotationView);
                                placeholderLayout.addView(rotationView, ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                placeholderLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    this.placeholderLayout.addView(this.rotationView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    placeholderLayout.setVisibility(View.VISIBLE);
                }
                this.rotationView.setImageBitmap(currentBitmap);
                this.currentMode = "rotate";
                break;
            case R.id.sticker_choose_bar:
                // The sticker layer receives currentBitmap, and photoView is hidden as soon as the
                // layer is added, directly or in the deferred post at 800 ms.
                this.stickerAdditiveView = new StickerAdditiveView(this);
                this.stickerAdditiveView.setImageBitmap(currentBitmap);
                this.photoView.setVisibility(View.VISIBLE);
                this.contrastLayout.setVisibility(View.VISIBLE);
                // The sticker layer itself handles compare presses.
                this.contrastView.setOnContrastViewTouchListener(this.stickerAdditiveView);
                if (pendingRemoval) {
                    placeholderLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (stickerAdditiveView != null) {
                                placeholderLayout.removeView(stickerAdditiveView);
                                placeholderLayout.addView(stickerAdditiveView, ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                placeholderLayout.setVisibility(View.VISIBLE);
                                photoView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 800);
                } else {
                    this.placeholderLayout.addView(this.stickerAdditiveView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    placeholderLayout.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.INVISIBLE);
                }
                this.currentMode = "sticker";
                break;

            case R.id.text_choose_bar:
                // The text layer is shown and its editor opened before it is attached to
                // placeholderLayout.
                this.textAdditiveView = new TextAdditiveView(this);
                this.textAdditiveView.setImageBitmap(currentBitmap);
                this.textAdditiveView.setVisibility(View.VISIBLE);
                this.textAdditiveView.showEditor();
                if (pendingRemoval) {
                    placeholderLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (textAdditiveView != null) {
                                placeholderLayout.removeView(textAdditiveView);
                                placeholderLayout.addView(textAdditiveView, ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                placeholderLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    this.placeholderLayout.addView(this.textAdditiveView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    placeholderLayout.setVisibility(View.VISIBLE);
                }
                this.currentMode = "text";
                break;

            case R.id.view_mosaic_bar:
                this.mosaicView = new MosaicView(this);
                if (pendingRemoval) {
                    placeholderLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mosaicView != null) {
                                placeholderLayout.removeView(mosaicView);
                                placeholderLayout.addView(mosaicView, ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                placeholderLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    this.placeholderLayout.addView(this.mosaicView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    placeholderLayout.setVisibility(View.VISIBLE);
                }
                // The mosaic layer receives its source and history panel after it is added;
                // mosaicBar has already been inflated by showBarView.
                this.mosaicView.setSrcBitmap(currentBitmap);
                this.mosaicView.setHistoryView(this.historyView);
                this.historyView.setVisibility(View.VISIBLE);
                mosaicBar.initView();
                contrastLayout.setVisibility(View.VISIBLE);

                // Here compare toggles the mosaic view's own original display instead of
                // photoView.
                contrastView.setOnContrastViewTouchListener(new ContrastView.TouchListener() {
                    @Override
                    public void onPress() {
                        mosaicView.setShowOrigin(true);
                    }

                    @Override
                    public void onRelease() {
                        mosaicView.setShowOrigin(false);
                    }

                    @Override
                    public String getStatisticsName() {
                        return "mosaic";
                    }
                });
                this.currentMode = "mosaic";
                break;
            case R.id.view_beauty_bar:
                this.beautyView = new BeautyView(this);
                if (pendingRemoval) {
                    placeholderLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (beautyView != null) {
                                placeholderLayout.removeView(beautyView);
                                placeholderLayout.addView(beautyView, ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                placeholderLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    this.placeholderLayout.addView(this.beautyView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    placeholderLayout.setVisibility(View.VISIBLE);
                }
                // Entry data picks the beauty type: "1" gives REFINE, "2" BUTTOCKS, "3" LEGGY;
                // null, "0" or any text that does not parse stays 0 and gives BUSTY.
                int type = 0;
                try {
                    type = Integer.parseInt(enterFuncData);
                } catch (Exception e) {

                }

                if (type == 1) {
                    this.beautyView.setSource(currentBitmap, BeautyView.BeautyType.REFINE);
                } else if (type == 2) {
                    this.beautyView.setSource(currentBitmap, BeautyView.BeautyType.BUTTOCKS);
                } else if (type == 3) {
                    this.beautyView.setSource(currentBitmap, BeautyView.BeautyType.LEGGY);
                } else {
                    this.beautyView.setSource(currentBitmap, BeautyView.BeautyType.BUSTY);
                }
                this.beautyView.setHistoryView(this.historyView);
                this.historyView.setVisibility(View.VISIBLE);
                contrastLayout.setVisibility(View.VISIBLE);

                // Compare toggles the beauty view's own original display, and its statistics name
                // is "body_" followed by the beauty page shown.
                contrastView.setOnContrastViewTouchListener(new ContrastView.TouchListener() {
                    @Override
                    public void onPress() {
                        beautyView.setShowOriginal(true);
                    }

                    @Override
                    public void onRelease() {
                        beautyView.setShowOriginal(false);
                    }

                    @Override
                    public String getStatisticsName() {
                        return "body_" + beautyView.getCurrentPageName();
                    }
                });
                this.currentMode = "body";
                break;
            case R.id.view_blur_bar:
                // Set up like the adjust and filter GL layers, with the same deferred add and the
                // same 800 ms photo hiding.
                blurView = new BlurView(this);
                blurView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                blurView.setBackgroundColor(Color.WHITE);
                photoView.setVisibility(View.VISIBLE);
                final FrameLayout.LayoutParams blurParams = new FrameLayout.LayoutParams(0, 0);
                blurParams.gravity = Gravity.CENTER;
                if (pendingRemoval) {
                    placeholderLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (blurView != null) {
                                placeholderLayout.removeView(blurView);
                                placeholderLayout.addView(blurView, blurParams);
                                placeholderLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    placeholderLayout.addView(this.blurView, blurParams);
                    placeholderLayout.setVisibility(View.VISIBLE);
                }
                this.blurView.setImage(currentBitmap);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (blurView != null) {
                            blurView.requestRender();
                        }
                        photoView.setVisibility(View.INVISIBLE);
                    }
                }, 800);
                contrastLayout.setVisibility(View.VISIBLE);

                contrastView.setOnContrastViewTouchListener(new ContrastView.TouchListener() {
                    @Override
                    public void onPress() {
                        photoView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onRelease() {
                        photoView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public String getStatisticsName() {
                        return "blur";
                    }
                });
                this.currentMode = "blur";
                break;
        }

        // A tracker starts whenever the mode is not "edit", timing the stay in the tool just
        // opened.
        if (!TextUtils.equals(currentMode, "edit")) {
            statsTracker = new PageStayTimer(currentMode);
            statsTracker.start();
        }
    }

    /**
     * 重置可能会改变图像的编辑按钮的数据和状态
     */
    public void resetEditLayers() {
        // Clears the open tool: hides and detaches the history and compare controls, empties
        // placeholderLayout and nulls every layer field, which each deferred add and render run
        // checks before use. When a GL layer is present, the emptying waits 500 ms behind a hidden
        // placeholder with pendingRemoval set; other layers are removed at once.
        this.historyView.setVisibility(View.INVISIBLE);
        this.historyView.setOnHistoryViewListener(null);
        contrastLayout.setVisibility(View.INVISIBLE);
        contrastView.setOnContrastViewTouchListener(null);

        if (gpuImageView != null || blurView != null) {
            placeholderLayout.setVisibility(View.INVISIBLE);
            pendingRemoval = true;
            placeholderLayout.postDelayed(removeContentRunnable, 500);
        } else {
            placeholderLayout.removeAllViews();
        }
        if (blurView != null) {
            // The blur layer is released before its reference is dropped.
            blurView.release();
        }
        this.cropContainer = null;
        this.cropView = null;
        this.blurView = null;
        this.gpuImageView = null;
        this.stickerAdditiveView = null;
        this.textAdditiveView = null;
        this.rotationView = null;
        this.mosaicView = null;
        this.beautyView = null;
    }

    /**
     * Empties placeholderLayout after the delay; pendingRemoval is cleared one post later, so
     * createBarLayer calls made until then still take the deferred path.
     */
    private Runnable removeContentRunnable = new Runnable() {
        @Override
        public void run() {
            if (placeholderLayout != null) {
                placeholderLayout.removeAllViews();
                placeholderLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingRemoval = false;
                    }
                });
            }
        }
    };

    /**
     * 获取二级功能view
     *
     * @param id 二级功能对应id
     * @return 二级功能view
     */
    public BaseSecondBarView getSecondBarView(int id) {
        // Inflates each second bar's ViewStub on first use and caches it in its field, with this
        // activity as click listener. Ids other than sticker, beauty, filter and second_bar_edit
        // return null.
        BaseSecondBarView barView = null;
        if (id == R.id.sticker_choose_bar) {
            if (this.stickerSecondBar == null) {
                ViewStub stub = findViewById(R.id.second_bar_sticker);
                this.stickerSecondBar = (StickerSecondBarView) stub.inflate();
                this.stickerSecondBar.setBarType(BaseSecondBarView.BarType.EDIT);
                this.stickerSecondBar.setOnSecondBarClickListener(this);
            }
            barView = this.stickerSecondBar;
        } else if (id == R.id.view_beauty_bar) {
            if (this.beautySecondBar == null) {
                ViewStub stub = findViewById(R.id.second_bar_beauty);
                this.beautySecondBar = (BeautySecondBarView) stub.inflate();
                this.beautySecondBar.setBarType(BaseSecondBarView.BarType.EDIT);
                this.beautySecondBar.setOnSecondBarClickListener(this);
            }
            barView = this.beautySecondBar;
        } else if (id == R.id.filter_bar) {
            if (this.filterSecondBar == null) {
                ViewStub stub = findViewById(R.id.second_bar_filter);
                this.filterSecondBar = (FilterSecondBarView) stub.inflate();
                this.filterSecondBar.setBarType(BaseSecondBarView.BarType.EDIT);
                // The filter second bar also gets this activity as its store entry listener, whose
                // onTabChanged opens the store.
                this.filterSecondBar.setStoreEnterClickListenter(this);
                this.filterSecondBar.setOnSecondBarClickListener(this);
            }
            barView = this.filterSecondBar;
        } else if (id == R.id.second_bar_edit) {
            if (this.editSecondBar == null) {
                ViewStub stub = findViewById(R.id.second_bar_edit);
                this.editSecondBar = (EditSecondBarView) stub.inflate();
                this.editSecondBar.setBarType(BaseSecondBarView.BarType.EDIT);
                this.editSecondBar.setOnSecondBarClickListener(this);
            }
            barView = this.editSecondBar;
        }

        return barView;
    }

    /**
     * 获取bar的view和监听
     *
     * @param id bar的id
     * @return bar的view
     */
    public BaseBarView getBarView(int id) {
        // Same lazy inflation for the tool bars; each gets this activity as EditFinishListener, so
        // confirm and cancel arrive in onEditFinish. R.id.filter_bar maps to bottomTitleBar, and
        // ids without a case return null.
        BaseBarView barView = null;
        switch (id) {
            case R.id.sticker_choose_bar:
                if (stickerChooseBar == null) {
                    ViewStub stub = findViewById(R.id.sticker_choose_bar);
                    stickerChooseBar = (StickerChooseBarView) stub.inflate();
                    // An anonymous listener that overrides nothing is attached to the sticker bar.
                    stickerChooseBar.setOnLoadingListener(new BaseBarView.LoadingListener() {});
                    stickerChooseBar.setBarType(BaseBarView.BarType.EDIT);
                    stickerChooseBar.setOnEditFinishListener(this);
                    stickerChooseBar.setStoreEnterClickListenter(this);
                    stickerChooseBar.initView();
                }
                barView = stickerChooseBar;
                break;
            case R.id.text_choose_bar:
                if (textChooseBar == null) {
                    ViewStub stub = findViewById(R.id.text_choose_bar);
                    textChooseBar = (TextChooseBarView) stub.inflate();
                    textChooseBar.setBarType(BaseBarView.BarType.EDIT);
                    textChooseBar.setOnEditFinishListener(this);
                }
                barView = textChooseBar;
                break;
            case R.id.adjust_bar:
                if (adjustBar == null) {
                    ViewStub stub = findViewById(R.id.adjust_bar);
                    adjustBar = (AdjustBarView) stub.inflate();
                    adjustBar.setBarType(BaseBarView.BarType.EDIT);
                    adjustBar.setOnEditFinishListener(this);
                }
                barView = adjustBar;
                break;
            case R.id.crop_bar:
                if (cropBar == null) {
                    ViewStub stub = findViewById(R.id.crop_bar);
                    cropBar = (CropBarView) stub.inflate();
                    cropBar.setBarType(BaseBarView.BarType.EDIT);
                    cropBar.setOnEditFinishListener(this);
                }
                barView = cropBar;
                break;

            case R.id.rotate_bar:
                if (rotateBar == null) {
                    ViewStub stub = findViewById(R.id.rotate_bar);
                    rotateBar = (RotateBarView) stub.inflate();
                    rotateBar.setBarType(BaseBarView.BarType.EDIT);
                    rotateBar.setOnEditFinishListener(this);
                }
                barView = rotateBar;
                break;
            case R.id.filter_bar:
                if (bottomTitleBar == null) {
                    ViewStub stub = findViewById(R.id.filter_bar);
                    bottomTitleBar = (BottomTitleBarView) stub.inflate();
                    bottomTitleBar.setBarType(BaseBarView.BarType.EDIT);
                    bottomTitleBar.setOnEditFinishListener(this);
                }
                barView = bottomTitleBar;
                break;
            case R.id.view_beauty_bar:
                if (beautyBar == null) {
                    ViewStub stub = findViewById(R.id.view_beauty_bar);
                    beautyBar = (BeautyBarView) stub.inflate();
                    beautyBar.setBarType(BaseBarView.BarType.EDIT);
                    beautyBar.setOnEditFinishListener(this);
                }
                barView = beautyBar;
                break;
            case R.id.view_blur_bar:
                if (blurBar == null) {
                    ViewStub stub = findViewById(R.id.view_blur_bar);
                    blurBar = (BlurBarView) stub.inflate();
                    blurBar.setBarType(BaseBarView.BarType.EDIT);
                    blurBar.setOnEditFinishListener(this);
                }
                barView = blurBar;
                break;
            case R.id.view_mosaic_bar:
                if (mosaicBar == null) {
                    ViewStub stub = findViewById(R.id.view_mosaic_bar);
                    mosaicBar = (MosaicBarView) stub.inflate();
                    mosaicBar.setBarType(BaseBarView.BarType.EDIT);
                    mosaicBar.setOnEditFinishListener(this);
                }
                barView = mosaicBar;
                break;
            default:
                break;
        }
        return barView;
    }

    private void reportEditClick(int barId) {
        // Filter, sticker and beauty opens go to StatsReporter; the other tools send edit_edit_c
        // with the tool name, second_bar_edit sends it with no key, and other ids send nothing.
        switch (barId) {
            case R.id.filter_bar:
                StatsReporter.recordFilterEnter();
                break;
            case R.id.sticker_choose_bar:
                StatsReporter.recordStickerEnter();
                break;
            case R.id.view_beauty_bar:
                StatsReporter.recordBeautyEnter();
                break;
            case R.id.adjust_bar:
                EventTracker.event("edit_edit_c").put("eb_key1", "adjust").send();
                break;
            case R.id.view_blur_bar:
                EventTracker.event("edit_edit_c").put("eb_key1", "blur").send();
                break;
            case R.id.crop_bar:
                EventTracker.event("edit_edit_c").put("eb_key1", "crop").send();
                break;
            case R.id.rotate_bar:
                EventTracker.event("edit_edit_c").put("eb_key1", "rotate").send();
                break;
            case R.id.view_mosaic_bar:
                EventTracker.event("edit_edit_c").put("eb_key1", "mosaic").send();
                break;
            case R.id.text_choose_bar:
                EventTracker.event("edit_edit_c").put("eb_key1", "text").send();
                break;
            case R.id.second_bar_edit:
                EventTracker.event("edit_edit_c").send();
                break;
            default:
                break;
        }
    }

    private void hideForBar(BaseBarView barView) {
        // Hides the photo and top bar for the open tool and animates the bars into the layout for
        // its type: STICKER for the sticker bar, FILTER for bottomTitleBar, and OTHER for any
        // other bar, including a null one.
        photoView.setVisibility(View.INVISIBLE);
        editTopBarView.setVisibility(View.INVISIBLE);

        if (barView != null) {
            barTransitionHelper.excludeTarget(barView.getTransitionExcludeId());
        }

        BaseBarView.ChildBarType type = BaseBarView.ChildBarType.OTHER;
        if (barView == stickerChooseBar && stickerChooseBar != null) {
            type = BaseBarView.ChildBarType.STICKER;
        } else if (bottomTitleBar != null && barView == bottomTitleBar) {
            type = BaseBarView.ChildBarType.FILTER;
        }
        barTransitionHelper.transitionTo(type);
    }

    private void showPhotoAndHeader() {
        // The photo reappears on the next animation frame, the top bar at once, and apply plays
        // the bar transition back.
        photoView.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                photoView.setVisibility(View.VISIBLE);
            }
        });
        editTopBarView.setVisibility(View.VISIBLE);
        barTransitionHelper.apply();
    }


    //endregion

    //region layout
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any photoView layout change re-sizes the GL layers to the photo.
        updateImageLayout();
    }
    //endregion

    // region save
    @Override
    public void onBarClick(View v, int clickType) {
        // Type 0 is exit and type 1 is save; other types are ignored.
        switch (clickType) {
            case 0:
                confirmExit();
                break;
            case 1:
                saveCurrentImage();
                StatsReporter.recordSaveClick();
                break;
            default:
                break;
        }
    }

    private void saveCurrentImage() {
        // currentBitmap is read on the background thread when the task runs. A null result shows
        // no share dialog; saveBitmapToFile has already shown its own toast in that case.
        loadingView.setVisibility(View.VISIBLE);
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                final MediaBean mediaBean = saveBitmapToFile(currentBitmap, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.INVISIBLE);
                        showShareDialog(mediaBean);
                    }
                });
            }
        });
    }

    // endregion

    //region share returnback
    @Override
    public void onBackPressed() {
        if (skipLifecycle) {
            return;
        }
        confirmExit();
    }

    private void showShareDialog(final MediaBean bean) {
        if (bean == null) {
            return;
        }
        // ShareActivity opens only once the dialog is dismissed, with the start intent type
        // restored from its ordinal.
        final ShareDialog dialog = new ShareDialog(this);
        dialog.prepare();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ShareActivity.Companion.start(EditPhotoActivity.this, bean,
                        1, IntentFrom.values()[intentType], true);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With skipLifecycle set every key is consumed; otherwise back goes to confirmExit and
        // other keys pass through.
        if (skipLifecycle) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        // Without a confirmed edit the activity closes at once; otherwise a yes/no dialog asks
        // first, yes finishing and no just closing the dialog.
        if (!edited) {
            finish();
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.dialog_title);
        builder.setMessage(R.string.camera_done_dialog_content);
        builder.setNegativeButton(R.string.dialog_btn_no, null);
        builder.setPositiveButton(R.string.dialog_btn_yes, new ButtonCallback() {
            @Override
            public Object invoke(Object o) {
                return onConfirm((View) o);
            }

            public Unit onConfirm(View v) {
                finish();
                return null;
            }
        });
        builder.show();
    }

    private MediaBean saveBitmapToFile(@NonNull Bitmap bitmap, @Nullable OutputStream os) {
        // Writes the bitmap to the stream given or, when none is given, to a new media file.
        // Returns a MediaBean on success; otherwise returns null and shows a toast on the main
        // thread. The success toast is reached only when writing succeeded without a file, which
        // needs a caller-supplied stream, and the only caller here passes null.
        File file = CameraUtils.getOutputMediaFile(1);

        if (os == null && file != null) {
            try {
                os = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Set only after the whole buffer has been written and the stream closed.
        boolean success = false;
        if (os != null) {
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                ExifBuilder exifBuilder = new ExifBuilder();
                ExifTag widthTag = exifBuilder.createTag(ExifBuilder.TAG_IMAGE_WIDTH, bitmap.getWidth());
                ExifTag heightTag = exifBuilder.createTag(ExifBuilder.TAG_IMAGE_LENGTH, bitmap.getHeight());
                SimpleDateFormat exifFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                ExifTag dateTag = exifBuilder.createTag(ExifBuilder.TAG_DATE_TIME, exifFormat.format(new Date(System.currentTimeMillis())));
                ExifTag softwareTag = exifBuilder.createTag(ExifBuilder.TAG_SOFTWARE, getString(R.string.app_name));
                exifBuilder.addTag(widthTag);
                exifBuilder.addTag(heightTag);
                exifBuilder.addTag(dateTag);
                exifBuilder.addTag(softwareTag);
                exifBuilder.writeTo(bitmap, buffer);

                os.write(buffer.toByteArray());
                os.flush();
                os.close();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }
        }

        if (success && file != null) {
            // added to media store
            Uri uri = CameraUtils.insertImage(this, file,
                    "image/jpeg", System.currentTimeMillis(), null, 0,
                    bitmap.getWidth(), bitmap.getHeight());
            final MediaBean bean = new MediaBean();
            bean.uri = uri;
            bean.path = file.getAbsolutePath();
            bean.date = System.currentTimeMillis();
            bean.width = bitmap.getWidth();
            bean.height = bitmap.getHeight();
            // Same type value that saveEditedBitmap gives its MediaBean.
            bean.type = 3;
            return bean;
        } else {
            final boolean succeed = success;
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (succeed) {
                        Toast.makeText(EditPhotoActivity.this, R.string.global_tips_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EditPhotoActivity.this, R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return null;
    }

    @Override
    public String getPageName() {
        // The open tool's mode name, "edit" when no tool is open.
        return currentMode;
    }

    @Override
    public void onTabChanged(int tab) {
        // The store gets the current MediaBean, or an empty list when the photo came from a
        // pending bitmap.
        ArrayList<MediaBean> processImages = new ArrayList<>();
        if (mediaBean != null) {
            processImages.add(mediaBean);
        }
        StoreActivity.launchStore(this, StoreActivity.EnterStoreType.EDIT_FROM_NORMAL, tab, processImages);
    }

    /**
     * saveEditedBitmap calls these on the main thread: onStart first, then exactly one of onError
     * or onComplete.
     */
    public interface EditCallback {
        void onError();

        void onStart();

        void onComplete(MediaBean mediaBean);
    }
    //endregion
}
