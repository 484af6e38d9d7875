/*
 * Runs the collage editor: the photo list from the launching intent is decoded into bitmaps, and a
 * CollageController behind CollageLayout lays them out. Bottom bars edit the layout, ratio,
 * border, background, global and per-photo filters, adjustments, stickers, text and mosaic.
 * mediaBeans and bitmaps are index-aligned lists, and each add, replace, delete or swap keeps them
 * aligned. Filters are re-rendered from the raw bitmaps on a background runner, and the results go
 * back to the controller on the main thread. Sticker, text and mosaic overlays are created lazily
 * in a placeholder and stay attached, so saving can draw them over the collage bitmap before the
 * share flow opens. Store events that arrive while paused are held and replayed in onResume.
 */
package com.velvoro.module.collage.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.green.base.BaseActivity;
import com.green.exif.ExifBuilder;
import com.green.exif.ExifTag;
import com.green.utils.BitmapUtils;
import com.green.utils.ThreadUtils;
import com.green.utils.ViewUtils;
import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.library.gpuimage.GPUImageFilterGroupOptimize;
import com.velvoro.module.additive.view.AdditiveView;
import com.velvoro.module.camera.view.LongTimeLoadingView;
import com.velvoro.module.collage.bean.CollageRatio;
import com.velvoro.module.collage.bean.CollageTemplate;
import com.velvoro.module.collage.view.CollageBgBarView;
import com.velvoro.module.collage.view.CollageBorderBarView;
import com.velvoro.module.collage.view.CollageChooseBarView;
import com.velvoro.module.collage.view.CollageFilterDialog;
import com.velvoro.module.collage.view.CollageLayout;
import com.velvoro.module.collage.view.CollageScaleDragView;
import com.velvoro.module.collage.view.CollageView;
import com.velvoro.module.collage.view.CollageListener;
import com.velvoro.module.collage.view.RotateDialog;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.edit.view.AdjustBarView;
import com.velvoro.module.edit.view.ContrastView;
import com.velvoro.module.edit.view.EditBarView;
import com.velvoro.module.edit.view.EditFinishListener;
import com.velvoro.module.edit.view.EditTopBarView;
import com.velvoro.module.edit.view.FilterBarView;
import com.velvoro.module.edit.view.HistoryView;
import com.velvoro.module.edit.view.MosaicBarView;
import com.velvoro.module.edit.view.StickerAdditiveView;
import com.velvoro.module.edit.view.StickerChooseBarView;
import com.velvoro.module.edit.view.TextAdditiveView;
import com.velvoro.module.edit.view.TextChooseBarView;
import com.velvoro.module.edit.view.base.BaseBarView;
import com.velvoro.module.edit.view.mosaic.MosaicView;
import com.velvoro.module.gallery.activity.GalleryActivity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import com.skrr.ness.dispatch.AdError;
import org.greenrobot.eventbus.Subscribe;

import photo.editor.pro.selfie.R;

import unnamed.AdListener;
import unnamed.AdListenerAdapter;
import unnamed.AdManager;
import unnamed.AdjustFilter;
import unnamed.AlertDialogBuilder;
import unnamed.ApplyRequestEvent;
import unnamed.ButtonCallback;
import unnamed.CameraUtils;
import unnamed.CollageController;
import unnamed.CollageTemplates;
import com.green.utils.DensityUtils;
import unnamed.EventTracker;
import unnamed.FilterManager;
import unnamed.ResChangeEvent;
import unnamed.ResStateEvent;
import unnamed.ShareDialog;

/**
 * The activity is its own listener for every bar callback. It wires itself into each bar when
 * inflateBar first inflates that bar's ViewStub, so callbacks only start once the user has opened
 * the bar.
 */
public class CollageActivity extends BaseActivity implements CollageBgBarView.CollageBgChangeListener,
                                                             CollageBorderBarView.RoundSizeChangeListener,
                                                             CollageBorderBarView.BorderSizeChangeListener,
                                                             CollageChooseBarView.RatioChangeListener,
                                                             CollageChooseBarView.TemplateSelectedListener,
                                                             AdjustBarView.OnAdjustChangedListener,
                                                             EditBarView.ItemSelectListener,
                                                             EditTopBarView.TopBarClickListener,
                                                             FilterBarView.OnFilterChangedListener,
                                                             EditFinishListener,
                                                             StoreActivity.TabSelectListener {
    private ViewGroup editRoot;
    private View contentZone;
    private int contentPaddingLeft;
    private FrameLayout contentPlaceholder;
    private ContrastView contrastView;
    private HistoryView historyView;
    private CollageLayout collageLayout;
    private CollageScaleDragView scaleDragView;
    private EditBarView editBar;
    private EditTopBarView editTopBar;
    private LongTimeLoadingView loadingView;
    private View controlZone;
    private View editMenu;

    /**
     * Obtained from collageLayout in initViews. Layout, ratio, border, round size, background,
     * media list, bitmaps and filtered bitmaps are all pushed through it.
     */
    private CollageController collageController;

    /**
     * Index-aligned with bitmaps: the bean at position i describes the bitmap at position i.
     * filterMap lookups and the filter dialog's bitmap fetch rely on this alignment. readIntent
     * replaces this initial empty list with the intent's list.
     */
    private ArrayList<MediaBean> mediaBeans = new ArrayList<>();
    /**
     * Unfiltered decoded sources. Filters are reapplied to these in refreshFilters, so the raw
     * bitmap is stored here even when a replaced photo was shown filtered.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * An ordinal of IntentFrom, indexed back into IntentFrom.values() when the share screen is
     * started.
     */
    private int intentType = IntentFrom.NORMAL.ordinal();

    private Handler handler = new Handler();

    /**
     * A blank ARGB_8888 bitmap the size of collageLayout, created on the first global layout. It
     * is the canvas that sticker, text and mosaic overlays are built on and later drawn over the
     * saved collage.
     */
    private Bitmap workBitmap;

    /**
     * Set by showBar even when no bar view exists for the id. onResourceApplied compares against
     * it to decide whether the overlays must be cleared and prepared again.
     */
    private int currentBarId;
    /**
     * Created at the end of readIntent. It renders filter groups onto bitmaps inside the
     * background runnables.
     */
    private GPUImage gpuImage;
    /**
     * The global filter from the filter bar, applied to every photo ahead of adjustFilter and any
     * per-photo filter.
     */
    private GPUImageFilter currentFilter;
    /**
     * Created on first use of the adjust bar in prepareBar, or replaced through onAdjustChanged.
     * While null, no adjustment joins the filter group.
     */
    private AdjustFilter adjustFilter;

    // region Additive Views
    private StickerAdditiveView stickerView;
    private TextAdditiveView textAdditiveView;
    // endregion

    // region Bottom Bars
    private CollageChooseBarView chooseBar;
    private AdjustBarView adjustBar;
    private TextChooseBarView textChooseBar;
    private MosaicBarView mosaicBar;
    private StickerChooseBarView stickerChooseBar;
    private FilterBarView filterBar;
    private CollageBorderBarView borderBar;
    private CollageBgBarView bgBar;
    // endregion

    private MosaicView mosaicView;

    /**
     * Overwritten by prepareBar with the name of the tool that was last prepared.
     */
    private String statisticsName = "collage";

    /**
     * Starting border width, passed to the controller in initViews. The border bar later replaces
     * it and it is reported when a save is tracked.
     */
    private int borderSize = 25;
    private int roundSize;

    /**
     * Built lazily on the first per-photo filter tap, then reused. onResourceApplied may hand it a
     * resource name while it is showing.
     */
    private CollageFilterDialog filterDialog;

    // region Outside Editor
    private String enterFuncData;
    /**
     * Per-photo filters keyed by MediaBean, layered on top of the global and adjust filters. A
     * filter resource change clears the whole map, and deleting a photo removes its entry.
     */
    private Map<MediaBean, GPUImageFilter> filterMap = new HashMap<>();
    /**
     * The template index last chosen in the layout bar, reported only in save tracking.
     */
    private int layoutIndex;
    // endregion

    private boolean paused;
    /**
     * Holds only the most recent event received while paused; an older one is overwritten.
     * onResume replays it before pendingApplyEvent and then clears both.
     */
    private ResChangeEvent pendingResEvent;
    private ApplyRequestEvent pendingApplyEvent;

    // region Edit Menu
    private View editMenuBack;
    private View menuContent;
    private View swapPhotoHint;
    private View menuSwap;
    private View deleteButton;
    /**
     * Created once and reused. Its listener reads selectedCollageView when the callback fires, so
     * it acts on whichever cell is selected at that moment.
     */
    private RotateDialog rotateDialog;
    private AlertDialogBuilder deleteDialog;
    /**
     * The touch point of the long press or drag start. onDragMove subtracts it to get the total
     * offset.
     */
    private float downX;
    private float downY;
    /**
     * Set by onChildSelected and cleared by onChildUnselected. The rotate, filter and delete
     * actions do nothing while it is null.
     */
    private CollageView selectedCollageView;
    // endregion

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // Glide's memory cache is cleared and a collection requested before the layout is
        // inflated. initViews must run before readIntent, which attaches a layout listener to
        // collageLayout. When the intent holds no media list the activity finishes, and the ad
        // listener is only registered on the success path.
        super.onCreate(savedInstanceState);
        Glide.get(this).clearMemory();
        System.gc();

        setContentView(R.layout.activity_collage_edit);
        initViews();
        EventBus.getDefault().register(this);

        if (!readIntent()) {
            finish();
        } else {
            AdManager.getInstance().addListener(1004, adListener);
            AdManager.getInstance().loadAd(1004);
        }
    }

    /**
     * Unregisters from EventBus and removes the ad listener so neither can call back into a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AdManager.getInstance().removeListener(1004, adListener);
    }

    // region User interactive
    @Subscribe
    public void onEvent(ResStateEvent event) {
        // Any resource state other than 1 closes the editor.
        if (event.state != 1) {
            finish();
        }
    }

    /**
     * Templates are ignored. Stickers map to the sticker bar and filters to the filter bar; any
     * other type keeps barId 0, which onResourceApplied treats as "store the name only". While
     * paused the event is held for onResume.
     */
    @Subscribe
    public void onEvent(ApplyRequestEvent event) {
        if (event.resType == LocalResManager.ResType.TEMPLATE) {
            return;
        }

        int barId = 0;
        if (event.resType == LocalResManager.ResType.STICKER) {
            barId = R.id.sticker_choose_bar;
        } else if (event.resType == LocalResManager.ResType.FILTER) {
            barId = R.id.filter_bar;
        }

        if (paused) {
            pendingApplyEvent = event;
            return;
        }

        onResourceApplied(barId, event.resId);
    }

    /**
     * A filter change drops every per-photo choice and the global filter, then reloads both filter
     * lists. The re-render is skipped when a filter apply event is pending, because
     * onResourceApplied calls refreshFilters itself; rendering twice in a row is avoided this way.
     */
    @Subscribe
    public void onEvent(ResChangeEvent event) {
        if (paused) {
            pendingResEvent = event;
            return;
        }

        if (event.resType == LocalResManager.ResType.STICKER && stickerChooseBar != null) {
            stickerChooseBar.initView();
        }

        if (event.resType == LocalResManager.ResType.FILTER) {
            filterMap.clear();
            currentFilter = null;

            if (filterBar != null) {
                filterBar.reloadFilters();
            }

            if (filterDialog != null) {
                filterDialog.reloadFilters();
            }

            if (pendingApplyEvent == null || pendingApplyEvent.resType != LocalResManager.ResType.FILTER) {
                refreshFilters();
            }
        }
    }

    /**
     * paused is cleared first so the replayed onEvent calls run instead of storing the events
     * again. The resource change is replayed before the apply event so that the filter lists are
     * reloaded before a filter is applied from them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (pendingResEvent != null) {
            onEvent(pendingResEvent);
        }

        if (pendingApplyEvent != null) {
            onEvent(pendingApplyEvent);
        }
        pendingResEvent = null;
        pendingApplyEvent = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }
    // endregion

    private void initViews() {
        // Fetches the fixed views, then sets the controller's defaults: a white background and the
        // initial borderSize. Bars are not inflated here; inflateBar does that on demand.
        TextView title = findViewById(R.id.edit_top_bar_title);
        title.setText(R.string.collage_top_bar_title);

        editRoot = findViewById(R.id.edit_root);
        contentZone = findViewById(R.id.content_zone);
        contentPaddingLeft = contentZone.getPaddingLeft();
        contentPlaceholder = findViewById(R.id.edit_content_placeholder);

        contrastView = findViewById(R.id.contrast_view);
        historyView = findViewById(R.id.history_layout);

        collageLayout = findViewById(R.id.collage_view);
        collageLayout.setCollageListener(collageListener);
        collageController = collageLayout.getCollageController();
        collageController.setBackgroundColor(Color.WHITE);
        collageController.setBorderSize(borderSize);
        collageController.setLayoutMode(1);
        scaleDragView = findViewById(R.id.collage_cover);
        scaleDragView.setListener(scaleDragListener);

        editBar = findViewById(R.id.edit_bar_view);
        editBar.showBar(EditBarView.BarType.COLLAGE);
        editBar.setOnEditBarClickListener(this);
        editTopBar = findViewById(R.id.edit_top_bar);
        editTopBar.setOnEditTopBarClickListener(this);
        loadingView = findViewById(R.id.loading_animation);
        loadingView.setClickable(true);
        loadingView.setFocusable(true);

        controlZone = findViewById(R.id.control_zone);
        editMenu = findViewById(R.id.edit_menu);
        menuContent = findViewById(R.id.menu_content);
        swapPhotoHint = findViewById(R.id.swap_photo_hint);
        editMenuBack = findViewById(R.id.edit_menu_back);
        menuSwap = findViewById(R.id.menu_swap);
        deleteButton = findViewById(R.id.menu_delete);

        // All six menu buttons share toolClickListener, which dispatches on the clicked view's id.
        editMenuBack.setOnClickListener(toolClickListener);
        findViewById(R.id.menu_swap).setOnClickListener(toolClickListener);
        findViewById(R.id.menu_change).setOnClickListener(toolClickListener);
        findViewById(R.id.menu_rotate).setOnClickListener(toolClickListener);
        findViewById(R.id.menu_filter).setOnClickListener(toolClickListener);
        findViewById(R.id.menu_delete).setOnClickListener(toolClickListener);
    }

    // region Result handling
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 1 comes from the "replace" menu action and swaps the selected photo.
        // Request code 2 comes from the add item and appends a photo while fewer than 12 are
        // loaded. A result without a bean, uri or path is ignored.
        if (requestCode == 1 && data != null) {
            final MediaBean changeMediaBean = data.getParcelableExtra("change_media_bean");
            if (changeMediaBean == null || changeMediaBean.uri == null || changeMediaBean.path == null) {
                return;
            }

            loadingView.setVisibility(View.VISIBLE);
            ThreadUtils.runSerial(new Runnable() {
                @Override
                public void run() {
                    // Decoded off the main thread. The current photo count is passed to loadBitmap
                    // together with the bean's uri and rotation degree.
                    final Bitmap bitmap = BitmapUtils.loadBitmap(CollageActivity.this, changeMediaBean.uri, changeMediaBean.degree, mediaBeans.size());

                    GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                    // The chain order matches refreshFilters: global, then adjust, then the
                    // photo's own filter. Here the global filter is left out when it is
                    // FilterManager's original filter.
                    if (currentFilter != null && currentFilter != FilterManager.originalFilter.filter) {
                        filterGroup.addFilter(currentFilter);
                    }

                    if (adjustFilter != null) {
                        filterGroup.addFilter(adjustFilter);
                    }

                    if (filterMap.get(changeMediaBean) != null) {
                        filterGroup.addFilter(filterMap.get(changeMediaBean));
                    }

                    final Bitmap filteredBitmap;
                    // With no filters in the group, filteredBitmap stays null and the raw decode
                    // is shown.
                    if (filterGroup.getFilters() == null || filterGroup.getFilters().size() <= 0) {
                        filteredBitmap = null;
                    } else {
                        filteredBitmap = gpuImage.getBitmapWithFilterApplied(bitmap, filterGroup);
                    }

                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            int result;
                            if (filteredBitmap != null) {
                                result = collageLayout.replaceBitmap(filteredBitmap, changeMediaBean);
                            } else {
                                result = collageLayout.replaceBitmap(bitmap, changeMediaBean);
                            }

                            // replaceBitmap returns the replaced index, or a negative value when
                            // nothing matched. The lists are updated only on success, and bitmaps
                            // receives the unfiltered decode so later re-renders start from the
                            // source.
                            if (result >= 0) {
                                mediaBeans.set(result, changeMediaBean);
                                bitmaps.set(result, bitmap);
                            }
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } else if (requestCode == 2 && data != null && mediaBeans.size() < 12) {
            // The 12-photo cap is checked in the else-if condition above. reloadBitmaps then
            // decodes every photo again and resets the layout to the first template for the new
            // count.
            MediaBean addMedia = data.getParcelableExtra("change_media_bean");
            if (addMedia == null || addMedia.uri == null || addMedia.path == null) {
                return;
            }

            mediaBeans.add(addMedia);
            reloadBitmaps();
        }
    }
    // endregion

    // region Edit Menu
    private void hideEditBarShowMenu() {
        // The swap hint is hidden first so that the menu always opens showing its buttons.
        hideSwapHint();
        controlZone.setVisibility(View.INVISIBLE);
        editBar.setVisibility(View.INVISIBLE);
        editMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the bottom bar and control zone. It does not clear the cell selection; callers that
     * need that call collageLayout.clearSelection first.
     */
    private void showEditBarHideMenu() {
        editBar.setVisibility(View.VISIBLE);
        controlZone.setVisibility(View.VISIBLE);
        editMenu.setVisibility(View.INVISIBLE);
    }

    private void showSwapHint() {
        swapPhotoHint.setVisibility(View.VISIBLE);
        menuContent.setVisibility(View.INVISIBLE);
    }

    private void hideSwapHint() {
        swapPhotoHint.setVisibility(View.INVISIBLE);
        menuContent.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.edit_menu_back) {
                collageLayout.clearSelection();
                showEditBarHideMenu();
            } else if (id == R.id.menu_swap) {
                EventTracker.event("collage_single_c").put("eb_key1", "swap").send();
                showSwapHint();
                // The hint replaces the menu content until the swap finishes. onChildSwapped then
                // mirrors the swap in both lists.
                collageLayout.startSwap();
            } else if (id == R.id.menu_change) {
                EventTracker.event("collage_single_c").put("eb_key1", "replace").send();
                // The chosen photo comes back through onActivityResult with request code 1.
                GalleryActivity.startForCollageResult(CollageActivity.this, 1);
            } else if (id == R.id.menu_rotate) {
                EventTracker.event("collage_single_c").put("eb_key1", "rotate").send();
                if (selectedCollageView == null) {
                    return;
                }

                if (rotateDialog == null) {
                    rotateDialog = new RotateDialog(CollageActivity.this);
                    rotateDialog.setOnRotateListener(new RotateDialog.OnRotateListener() {
                        @Override
                        public void onRotate(float angle, boolean mirrorRight, boolean mirrorOrigin) {
                            if (selectedCollageView != null) {
                                // mirrorRight sets mirroring and mirrorOrigin clears it. When both
                                // are true the second call wins, so the cell ends unmirrored.
                                if (mirrorRight) {
                                    selectedCollageView.setMirrored(true);
                                }
                                if (mirrorOrigin) {
                                    selectedCollageView.setMirrored(false);
                                }

                                // The angle is truncated to an int, so 89.7 becomes 89.
                                selectedCollageView.rotateTo((int) angle);
                            }
                        }
                    });
                }

                // The preview is set after show, with the selected cell's bitmap at alpha 255.
                if (!rotateDialog.isShowing()) {
                    rotateDialog.show();
                    rotateDialog.setPreview(selectedCollageView.getAlphaBitmap(255));
                }
            } else if (id == R.id.menu_filter) {
                EventTracker.event("collage_single_c").put("eb_key1", "filter").send();
                if (selectedCollageView == null) {
                    return;
                }

                if (filterDialog == null) {
                    filterDialog = new CollageFilterDialog(CollageActivity.this);
                    filterDialog.setStoreEnterClickListener(CollageActivity.this);
                    filterDialog.setOnFilterSelectListener(new CollageFilterDialog.FilterSelectListener() {
                        @Override
                        public void onFilterSelected(GPUImageFilter filter, Bitmap preview) {
                            if (selectedCollageView == null) {
                                return;
                            }
                            MediaBean currentBean = selectedCollageView.getMediaBean();
                            if (currentBean == null) {
                                return;
                            }

                            // The choice is recorded for later re-renders, and the dialog's
                            // preview bitmap goes straight to the controller for this bean only,
                            // so the other photos are not rendered again.
                            filterMap.put(currentBean, filter);
                            collageController.updateFilteredBitmap(preview, currentBean);
                        }
                    });
                }

                if (!filterDialog.isShowing()) {
                    MediaBean currentBean = selectedCollageView.getMediaBean();
                    // The bean's position in mediaBeans picks the matching raw bitmap from the
                    // parallel list. A negative index means the bean is not in the list, and the
                    // dialog is not opened.
                    int index = mediaBeans.indexOf(currentBean);
                    if (index < 0) {
                        return;
                    }

                    // The preview group carries the global and adjust filters so the dialog shows
                    // per-photo filters on top of the current look. Unlike the replace path, it
                    // does not leave out the original filter.
                    GPUImageFilterGroup previewFilterGroup = new GPUImageFilterGroup();
                    if (currentFilter != null) {
                        previewFilterGroup.addFilter(currentFilter);
                    }
                    if (adjustFilter != null) {
                        previewFilterGroup.addFilter(adjustFilter);
                    }
                    GPUImageFilter selectedFilter = filterMap.get(currentBean);
                    filterDialog.show();
                    filterDialog.showWithFilter(previewFilterGroup, selectedFilter, bitmaps.get(index));
                }
            } else if (id == R.id.menu_delete) {
                EventTracker.event("collage_single_c").put("eb_key1", "delete").send();
                if (deleteDialog == null) {
                    deleteDialog = new AlertDialogBuilder(CollageActivity.this);
                    deleteDialog.setTitle(R.string.dialog_title);
                    deleteDialog.setMessage(R.string.collage_delete_dialog_content);
                    deleteDialog.setNegativeButton(R.string.dialog_btn_no, null);
                    deleteDialog.setPositiveButton(R.string.dialog_btn_yes, new ButtonCallback() {
                        @Override
                        public Object invoke(Object o) {
                            return onClick((View) o);
                        }

                        public Unit onClick(View v) {
                            if (selectedCollageView == null) {
                                return null;
                            }

                            // The last remaining photo cannot be deleted; the positive button then
                            // does nothing.
                            if (mediaBeans.size() <= 1) {
                                return null;
                            }

                            MediaBean currentBean = selectedCollageView.getMediaBean();
                            int index = mediaBeans.indexOf(currentBean);
                            // The bean, its bitmap and its filter entry are removed at the same
                            // index before reloadBitmaps rebuilds the layout for the smaller
                            // count. The menu is closed because the selected cell no longer
                            // exists.
                            if (index >= 0) {
                                mediaBeans.remove(index);
                                bitmaps.remove(index);
                                filterMap.remove(currentBean);
                                reloadBitmaps();

                                collageLayout.clearSelection();
                                showEditBarHideMenu();
                            }
                            return null;
                        }
                    });
                }

                if (!deleteDialog.isShowing()) {
                    deleteDialog.show();
                }
            }
        }
    };
    // endregion

    private CollageScaleDragView.DragListener scaleDragListener = new CollageScaleDragView.DragListener() {
        @Override
        public void onDragFinished(boolean dragResult) {
            // The dragged cell shows its photo again when its lifted copy went back.
            if (!dragResult) {
                collageLayout.cancelDrag();
            }
        }
    };

    /**
     * Bridges CollageLayout touch events to the floating scaleDragView copy and to the edit menu.
     */
    private CollageListener collageListener = new CollageListener() {
        @Override
        public void onLongPressStart(CollageView view, float x, float y, float previewOffsetX,
                                        float previewOffsetY) {
            // The press point is kept so onDragMove can pass the total offset since the press,
            // not the step since the last move event.
            downX = x;
            downY = y;

            // The lifted rect is the cell rect scaled by 1.1 around the press point, which is
            // moved into the same frame by adding collageLayout's left and top. For a 100x100 cell
            // at the origin, a press at (50,50) and a zero offset, the result is (-5,-5,105,105).
            RectF cellRect = DensityUtils.getViewRect(view);

            Matrix scaleMatrix = new Matrix();
            RectF rangeRect = collageLayout.getViewRect();
            scaleMatrix.postScale(1.1f, 1.1f, x + rangeRect.left, y + rangeRect.top);
            RectF liftedRect = new RectF();
            scaleMatrix.mapRect(liftedRect, cellRect);

            // The floating copy is drawn from the cell at alpha 175 while the drag lasts.
            scaleDragView.setImageBitmap(view.getAlphaBitmap(175));
            scaleDragView.startDrag(cellRect, liftedRect, cellRect);
        }

        @Override
        public void onDragStart(CollageView view, float x, float y) {
            // Builds the same lifted copy as onLongPressStart, for a drag that starts without a
            // long press.
            downX = x;
            downY = y;

            Matrix scaleMatrix = new Matrix();
            RectF cellRect = DensityUtils.getViewRect(view);
            RectF rangeRect = collageLayout.getViewRect();
            scaleMatrix.postScale(1.1f, 1.1f, x + rangeRect.left, y + rangeRect.top);
            RectF liftedRect = new RectF();
            scaleMatrix.mapRect(liftedRect, cellRect);

            scaleDragView.setImageBitmap(view.getAlphaBitmap(175));
            scaleDragView.startDrag(cellRect, liftedRect, cellRect);
        }

        @Override
        public void onDragMove(float x, float y) {
            // The offset is measured from the press point. A press at (40,60) and a move to
            // (70,50) calls moveBy(30,-10).
            scaleDragView.moveBy(x - downX, y - downY);
        }

        @Override
        public void onChildSelected(CollageView view) {
            // Selecting a cell swaps the bottom bar for the per-photo menu.
            selectedCollageView = view;
            hideEditBarShowMenu();
        }

        @Override
        public void onChildUnselected() {
            selectedCollageView = null;
            showEditBarHideMenu();
        }

        @Override
        public void onDragCancel() {
            if (scaleDragView != null) {
                scaleDragView.setShow(false);
            }
        }

        @Override
        public void onDragRestore() {
            if (scaleDragView != null) {
                scaleDragView.restore();
            }
        }

        @Override
        public void onBlankClick() {
            // A tap outside the cells closes any open bar and deselects the overlays.
            resetToMain();
        }

        @Override
        public void onChildSwapped(int position1, int position2) {
            // Mirrors the layout's swap in both parallel lists. For [A,B,C] with positions 0 and
            // 2: C is read, A is removed giving [B,C], C is inserted at 0 giving [C,B,C], index 2
            // is removed giving [C,B], and A is inserted at 2 giving [C,B,A]. Equal positions
            // leave the list unchanged.
            if (bitmaps == null) {
                return;
            }

            // Both positions are checked against the bitmaps range. mediaBeans uses the same
            // bounds because the two lists are kept the same length.
            int maxPosition = bitmaps.size() - 1;
            if (position1 < 0 || position2 < 0 || position1 > maxPosition || position2 > maxPosition) {
                return;
            }

            Bitmap bitmap2 = bitmaps.get(position2);
            Bitmap bitmap1 = bitmaps.remove(position1);
            bitmaps.add(position1, bitmap2);
            bitmaps.remove(position2);
            bitmaps.add(position2, bitmap1);

            MediaBean mediaBean2 = mediaBeans.get(position2);
            MediaBean mediaBean1 = mediaBeans.remove(position1);
            mediaBeans.add(position1, mediaBean2);
            mediaBeans.remove(position2);
            mediaBeans.add(position2, mediaBean1);
        }
    };

    // region EditBar interfaces
    private void setViewsVisibility(int visibility, View... views) {
        // Null views are skipped because bars that were never opened are still uninflated and
        // their fields are null.
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Hides every bar and deselects the overlays, then shows, prepares and wires the chosen bar in
     * that order, because setupBarData needs the views that prepareBar creates. The add item has
     * no bar: inflateBar returns null for it, the gallery opens only under the 12-photo cap, and
     * the item is deselected straight away.
     */
    @Override
    public void onItemSelected(final int barId) {
        historyView.setVisibility(View.INVISIBLE);
        contrastView.setVisibility(View.INVISIBLE);

        hideAllBars();
        clearAdditiveViews();
        updateBar(showBar(barId));
        prepareBar(barId, null);
        setupBarData(barId, null);

        if (barId == R.id.collage_media_add) {
            if (mediaBeans.size() < 12) {
                GalleryActivity.startForAddResult(CollageActivity.this, 2);
            }
            editBar.clearSelection();
        }

        trackBarClick(barId);
    }

    /**
     * Hands the overlay views and filters that prepareBar created to the bar now shown.
     * enterFuncData is the store resource name to preselect, or null.
     */
    private void setupBarData(int barId, String enterFuncData) {
        if (barId == R.id.sticker_choose_bar) {
            stickerChooseBar.setStickerAdditiveView(stickerView);
            stickerChooseBar.setEnterFuncData(enterFuncData);
        } else if (barId == R.id.text_choose_bar) {
            textChooseBar.setTextAdditiveView(textAdditiveView);
        } else if (barId == R.id.adjust_bar) {
            adjustBar.setAdjustFilter(adjustFilter);
        } else if (barId == R.id.view_mosaic_bar) {
            mosaicBar.setMosaicView(mosaicView);
        } else if (barId == R.id.filter_bar) {
            filterBar.setEnterFuncData(enterFuncData);
        }
    }

    private void updateBar(BaseBarView barView) {
    }

    private void hideAllBars() {
        setViewsVisibility(View.GONE, chooseBar, stickerChooseBar, textChooseBar, adjustBar, mosaicBar, filterBar, borderBar, bgBar);
    }

    /**
     * Records the id as the current bar before inflating, so currentBarId changes even when no bar
     * view comes back.
     */
    private BaseBarView showBar(int barId) {
        currentBarId = barId;
        BaseBarView barView = inflateBar(barId);
        setViewsVisibility(View.VISIBLE, barView);
        return barView;
    }

    /**
     * Creates each overlay view only when it is not already a child of contentPlaceholder, so
     * earlier stickers, text and mosaic strokes are kept across bar switches. Every path ends by
     * sending the current cell rects to the overlays.
     */
    public void prepareBar(int barId, String enterFunc) {
        switch (barId) {
            case R.id.text_choose_bar:
                if (!ViewUtils.isAttached(contentPlaceholder, textAdditiveView)) {
                    textAdditiveView = new TextAdditiveView(this);
                    textAdditiveView.setManualMode(true);
                    textAdditiveView.getAttacher().setZoomable(false);
                    textAdditiveView.setImageBitmap(workBitmap);
                    textAdditiveView.setVisibility(View.VISIBLE);
                    textAdditiveView.showEditor();
                    textAdditiveView.setOnTextDismissListener(new TextAdditiveView.OnTextDismissListener() {
                        @Override
                        public void onTextDismiss() {
                            resetToMain();
                        }
                    });

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                   ViewGroup.LayoutParams.MATCH_PARENT);
                    // With 0 or 1 children the text view is appended; otherwise it goes in at
                    // index 1. The sticker view is inserted at index 0, so text sits above
                    // stickers.
                    int index = contentPlaceholder.getChildCount() <= 1 ? -1 : 1;
                    contentPlaceholder.addView(textAdditiveView, index, params);

                    statisticsName = "text";
                } else {
                    // An attached text view only reopens its editor, so earlier text is kept.
                    textAdditiveView.showEditor();
                }

                break;
            case R.id.sticker_choose_bar:
                if (!ViewUtils.isAttached(contentPlaceholder, stickerView)) {
                    stickerView = new StickerAdditiveView(this);
                    stickerView.getAttacher().setZoomable(false);
                    stickerView.setImageBitmap(workBitmap);

                    contrastView.setVisibility(View.VISIBLE);
                    contrastView.setOnContrastViewTouchListener(stickerView);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                   ViewGroup.LayoutParams.MATCH_PARENT);
                    // Index 0 places the sticker layer beneath the other overlays in the
                    // placeholder.
                    contentPlaceholder.addView(stickerView, 0, params);

                    statisticsName = "sticker";
                }

                break;
            case R.id.adjust_bar:
                if (adjustFilter == null) {
                    adjustFilter = new AdjustFilter();
                }
                statisticsName = "adjust";
                break;
            case R.id.view_mosaic_bar:
                if (!ViewUtils.isAttached(contentPlaceholder, mosaicView)) {
                    mosaicView = new MosaicView(this);
                    mosaicView.setScalable(false);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                   ViewGroup.LayoutParams.MATCH_PARENT);
                    // With more than 2 children the mosaic goes in at index 2; otherwise it is
                    // appended.
                    int index = contentPlaceholder.getChildCount() > 2 ? 2 : -1;
                    contentPlaceholder.addView(mosaicView, index, params);
                    mosaicView.setSrcBitmap(workBitmap);
                    mosaicView.setHistoryView(historyView);
                    historyView.setVisibility(View.VISIBLE);
                    mosaicBar.setMosaicView(mosaicView);
                    mosaicBar.initView();

                    contrastView.setVisibility(View.VISIBLE);
                    // Holding the contrast button shows the photo without mosaic, and releasing it
                    // shows the mosaic again.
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

                    statisticsName = "mosaic";
                } else {
                    // A mosaic view that is already attached was disabled by clearAdditiveViews
                    // and is re-enabled here.
                    mosaicView.setEnabled(true);
                }

                break;
            case R.id.filter_bar:
                statisticsName = "filter";
                break;
            default:
                break;
        }
        updateOverlayRects();
    }

    /**
     * Returns to the plain bottom bar. Overlay content is kept because clearAdditiveViews only
     * deselects it.
     */
    private void resetToMain() {
        historyView.setVisibility(View.INVISIBLE);
        contrastView.setVisibility(View.INVISIBLE);
        hideAllBars();
        clearAdditiveViews();
        editBar.clearSelection();
    }

    /**
     * Each existing overlay gets the current cell rects. readIntent's layout listener calls this
     * on every global layout, so the rects follow layout, ratio and border changes.
     */
    private void updateOverlayRects() {
        if (collageLayout == null) {
            return;
        }

        if (stickerView != null) {
            stickerView.setChildRects(collageLayout.getAllChildRect());
        }

        if (textAdditiveView != null) {
            textAdditiveView.setChildRects(collageLayout.getAllChildRect());
        }

        if (mosaicView != null) {
            mosaicView.setChildRects(collageLayout.getAllChildRect());
        }
    }

    /**
     * Overlays stay attached. The mosaic is disabled and additive views are deselected, so their
     * content is still there when saveCollage draws it. The history and contrast listeners are
     * detached so a stale tool stops receiving them.
     */
    public void clearAdditiveViews() {
        historyView.setVisibility(View.INVISIBLE);
        historyView.setOnHistoryViewListener(null);
        contrastView.setVisibility(View.INVISIBLE);
        contrastView.setOnContrastViewTouchListener(null);
        int childrenCount = contentPlaceholder.getChildCount();
        View childView;
        for (int i = 0; i < childrenCount; i++) {
            childView = contentPlaceholder.getChildAt(i);
            if (childView instanceof MosaicView) {
                childView.setEnabled(false);
            }
            if (childView instanceof AdditiveView) {
                ((AdditiveView) childView).deselect();
            }
        }
    }

    /**
     * Each bar's ViewStub is inflated only while its field is null. Later calls reuse the field
     * and never touch the stub, so the listeners are set once. An id with no case returns null.
     */
    public BaseBarView inflateBar(final int barId) {
        BaseBarView barView = null;

        ViewStub stub = findViewById(barId);
        switch (barId) {
            case R.id.collage_choose_bar:
                if (chooseBar == null) {
                    chooseBar = (CollageChooseBarView) stub.inflate();
                    chooseBar.setBarType(BaseBarView.BarType.COLLAGE);
                    // Templates are chosen by photo count; reloadBitmaps refreshes this list when
                    // the count changes.
                    chooseBar.setCollageTemplates(CollageTemplates.templatesBySize.get(mediaBeans.size()));
                    chooseBar.setOnCollageTemplateSelectedListener(this);
                    chooseBar.setOnRatioChangeListener(this);
                    chooseBar.setStoreEnterClickListenter(this);
                }
                barView = chooseBar;
                break;
            case R.id.sticker_choose_bar:
                if (stickerChooseBar == null) {
                    stickerChooseBar = (StickerChooseBarView) stub.inflate();
                    stickerChooseBar.setBarType(BaseBarView.BarType.COLLAGE);
                    stickerChooseBar.setOnEditFinishListener(this);
                    stickerChooseBar.setStoreEnterClickListenter(this);
                    stickerChooseBar.initView();
                }
                barView = stickerChooseBar;
                break;
            case R.id.text_choose_bar:
                if (textChooseBar == null) {
                    textChooseBar = (TextChooseBarView) stub.inflate();
                    textChooseBar.setBarType(BaseBarView.BarType.COLLAGE);
                    textChooseBar.setOnEditFinishListener(this);
                }
                barView = textChooseBar;
                break;
            case R.id.adjust_bar:
                if (adjustBar == null) {
                    adjustBar = (AdjustBarView) stub.inflate();
                    adjustBar.setBarType(BaseBarView.BarType.COLLAGE);
                    adjustBar.setOnEditFinishListener(this);
                    adjustBar.setOnAdjustChangedListener(this);
                }
                barView = adjustBar;
                break;
            case R.id.view_mosaic_bar:
                if (mosaicBar == null) {
                    mosaicBar = (MosaicBarView) stub.inflate();
                    mosaicBar.setBarType(BaseBarView.BarType.COLLAGE);
                    mosaicBar.setOnEditFinishListener(this);
                }
                barView = mosaicBar;
                break;
            case R.id.filter_bar:
                if (filterBar == null) {
                    filterBar = (FilterBarView) stub.inflate();
                    filterBar.setBarType(BaseBarView.BarType.COLLAGE);
                    filterBar.setOnEditFinishListener(this);
                    filterBar.setOnFilterChangedListener(this);
                    filterBar.setStoreEnterClickListenter(this);
                }
                barView = filterBar;
                break;
            case R.id.collage_bg_bar:
                if (bgBar == null) {
                    bgBar = (CollageBgBarView) stub.inflate();
                    bgBar.setBarType(BaseBarView.BarType.COLLAGE);
                    bgBar.setOnCollageBgChangeListener(this);
                }
                barView = bgBar;
                break;
            case R.id.collage_border_bar:
                if (borderBar == null) {
                    borderBar = (CollageBorderBarView) stub.inflate();
                    borderBar.setBarType(BaseBarView.BarType.COLLAGE);
                    borderBar.setOnBorderSizeChangeListener(this);
                    borderBar.setOnRoundSizeChangeListener(this);
                }
                barView = borderBar;
                break;
            default:
                break;
        }

        return barView;
    }

    /**
     * Opens the store from any bar's store entry and passes the current media list along.
     */
    @Override
    public void onTabChanged(final int tabId) {
        StoreActivity.launchStore(this, StoreActivity.EnterStoreType.EDIT_FROM_COLLAGE, tabId, mediaBeans);
    }

    @Override
    public void onBorderSizeChanged(int value) {
        borderSize = value;
        collageController.setBorderSize(borderSize);
    }

    @Override
    public void onRoundSizeChanged(int value) {
        roundSize = value;
        collageController.setRoundSize(value);
    }

    /**
     * The background bitmap is decoded from the resource on each selection; pos is used only for
     * tracking.
     */
    @Override
    public void onPictureChanged(int drawableId, int pos) {
        EventTracker.event("background_style_c").put("eb_key1", pos).send();
        collageController.setBackgroundBitmap(BitmapFactory.decodeResource(getResources(), drawableId));
    }

    @Override
    public void onColorChanged(int color, int pos) {
        EventTracker.event("background_color_c").put("eb_key1", pos).send();
        collageController.setBackgroundColor(color);
    }
    // endregion

    // region Tracker
    private void trackBarClick(int selectedBarId) {
        // Maps a bar id to its tracking label. An id with no case is reported as "unknown".
        String eb_key1 = "unknown";
        switch (selectedBarId) {
            case R.id.collage_choose_bar:
                eb_key1 = "layout";
                break;
            case R.id.collage_bg_bar:
                eb_key1 = "background";
                break;
            case R.id.collage_border_bar:
                eb_key1 = "border";
                break;
            case R.id.collage_media_add:
                eb_key1 = "add";
                break;
            case R.id.filter_bar:
                eb_key1 = "filters";
                break;
            case R.id.sticker_choose_bar:
                eb_key1 = "stickers";
                break;
            case R.id.text_choose_bar:
                eb_key1 = "text";
                break;
            case R.id.adjust_bar:
                eb_key1 = "adjust";
                break;
            case R.id.view_mosaic_bar:
                eb_key1 = "mosaic";
                break;
            default:
                break;
        }
        EventTracker.event("collage_c").put("eb_key1", eb_key1).send();
    }
    // endregion

    @Override
    public void onBarClick(View view, int action) {
        // Top bar action 0 asks to leave and action 1 saves.
        switch (action) {
            case 0:
                confirmExit();
                break;
            case 1:
                saveCollage();
                break;
            default:
                break;
        }
    }

    /**
     * Composes and writes the output on an async thread. resultBean is a one-slot array so the
     * runnable can pass the saved bean out. The finally block posts the UI update even when an
     * exception is thrown, so the loading view is hidden in both outcomes.
     */
    private void saveCollage() {
        loadingView.setVisibility(View.VISIBLE);
        final MediaBean[] resultBean = new MediaBean[1];
        Runnable doCollage = new Runnable() {
            @Override
            public void run() {
                try {
                    // The collage is the bottom layer. Sticker and text are drawn next, and the
                    // mosaic layer last, over both.
                    Bitmap desBitmap = collageLayout.getCollageBitmap();
                    Canvas canvas = new Canvas(desBitmap);

                    // Sticker and text overlays are baked into a copy of workBitmap before it is
                    // drawn over the collage; workBitmap itself stays blank for the next save.
                    Bitmap overlay = workBitmap;
                    if (stickerView != null) {
                        overlay = stickerView.applyToBitmap(overlay);
                    }

                    if (textAdditiveView != null) {
                        overlay = textAdditiveView.applyToBitmap(overlay);
                    }

                    RectF outputRect = new RectF(0, 0, desBitmap.getWidth(), desBitmap.getHeight());
                    RectF overlayRect = new RectF();
                    // overlayRect receives where the overlays (the collage view's size) land so that
                    // their collage part covers the output bitmap. Both draws use the same rect so
                    // the layers line up.
                    collageLayout.computeOverlayRect(outputRect, overlayRect);

                    canvas.drawBitmap(overlay, null, overlayRect, null);

                    // The mosaic layer uses the same overlayRect, so its strokes line up with the
                    // sticker and text layer.
                    if (mosaicView != null) {
                        canvas.drawBitmap(mosaicView.getMosaicEffectBitmap(), null, overlayRect, null);
                    }

                    // saveBitmap returns null on failure, and the UI runnable then shows the
                    // failure toast.
                    resultBean[0] = saveBitmap(desBitmap, null);
                } catch (Exception e) {
                    // the result stays empty and the failure toast is shown below
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.INVISIBLE);
                            if (resultBean[0] == null) {
                                Toast.makeText(CollageActivity.this, R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                            } else {
                                showShareDialog(resultBean[0]);
                            }
                        }
                    });
                }
            }
        };
        ThreadUtils.runAsync(doCollage);

        // Tracking is sent as soon as the save is queued, before it finishes, so failed saves are
        // reported as well.
        EventTracker.event("collage_save_c")
                .put("eb_key1", mediaBeans.size())
                .put("eb_key2", layoutIndex)
                .put("eb_key3", collageController.getCurrentLayout().name)
                .put("eb_key4", stickerView == null ? "null" : stickerView.getAllAddedStickerString())
                .put("eb_key5", borderSize)
                .put("eb_key6", roundSize)
                .put("eb_key7", filterBar == null ? "null" : filterBar.getCurrentFilterName())
                .send();
    }

    /**
     * The share screen starts when the dialog is dismissed, for whichever way the dialog closes.
     */
    private void showShareDialog(final MediaBean bean) {
        if (bean == null) {
            return;
        }

        ShareDialog dialog = new ShareDialog(this);
        dialog.prepare();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ShareActivity.Companion.start(CollageActivity.this, bean, 1, IntentFrom.values()[intentType], true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        confirmExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and replaced by the exit confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When an ad fails to load, another ad id is requested.
     */
    private AdListener adListener = new AdListenerAdapter() {
        @Override
        public void onAdFail(String adType, AdError error) {
            super.onAdFail(adType, error);
            AdManager.getInstance().loadAd(1088);
        }
    };

    /**
     * On confirm the current media list is returned under "select_path_list" with RESULT_OK before
     * the activity finishes. Declining only closes the dialog.
     */
    private void confirmExit() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(CollageActivity.this);
        dialogBuilder.setTitle(R.string.dialog_title);
        dialogBuilder.setMessage(R.string.camera_done_dialog_content);
        dialogBuilder.setNegativeButton(R.string.dialog_btn_no, null);
        dialogBuilder.setPositiveButton(R.string.dialog_btn_yes, new ButtonCallback() {
            @Override
            public Object invoke(Object o) {
                return onClick((View) o);
            }

            public Unit onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("select_path_list", mediaBeans);
                setResult(RESULT_OK, intent);

                finish();
                return null;
            }
        });
        dialogBuilder.show();
    }

    /**
     * When the caller passes no stream, a new output file from CameraUtils is opened. The bitmap
     * is written with EXIF width, length, date and software tags into a byte buffer, then copied
     * to the stream. The date pattern uses Locale.US so its digits are ASCII.
     */
    private MediaBean saveBitmap(@NonNull Bitmap bitmap, @Nullable OutputStream stream) {
        File file = CameraUtils.getOutputMediaFile(1);
        if (stream == null && file != null) {
            try {
                stream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        boolean result = false;
        if (stream != null) {
            try {
                // 保存图片
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                ExifBuilder builder = new ExifBuilder();
                ExifTag widthTag = builder.createTag(ExifBuilder.TAG_IMAGE_WIDTH, bitmap.getWidth());
                ExifTag lengthTag = builder.createTag(ExifBuilder.TAG_IMAGE_LENGTH, bitmap.getHeight());
                // 时间格式化
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                ExifTag timeTag = builder.createTag(ExifBuilder.TAG_DATE_TIME, time);
                ExifTag softwareTag = builder.createTag(ExifBuilder.TAG_SOFTWARE, getApplicationInfo().name);
                // 写入图片Exif属性
                builder.addTag(widthTag);
                builder.addTag(lengthTag);
                builder.addTag(timeTag);
                builder.addTag(softwareTag);

                builder.writeTo(bitmap, bs);
                stream.write(bs.toByteArray());
                stream.flush();
                stream.close();

                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }

        // A bean is returned only when the write succeeded and a file exists. The file is then
        // inserted through CameraUtils as image/jpeg with the bitmap's size. In the other branch,
        // the success toast can only appear when the write succeeded but file was null.
        if (result && file != null) {
            Uri uri = CameraUtils.insertImage(this,
                                  file,
                                  "image/jpeg",
                                  System.currentTimeMillis(),
                                  null,
                                  0,
                                  bitmap.getWidth(),
                                  bitmap.getHeight());
            MediaBean mediaBean = new MediaBean();
            mediaBean.uri = uri;
            mediaBean.path = file.getAbsolutePath();
            mediaBean.date = System.currentTimeMillis();
            mediaBean.width = bitmap.getWidth();
            mediaBean.height = bitmap.getHeight();
            mediaBean.type = 3;
            return mediaBean;
        } else {
            final boolean finalResult = result;
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (finalResult) {
                        Toast.makeText(CollageActivity.this, R.string.global_tips_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CollageActivity.this, R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return null;
        }
    }

    /**
     * The index is kept for save tracking; the template is applied at once.
     */
    @Override
    public void onTemplateSelected(CollageTemplate template, int index) {
        layoutIndex = index;
        EventTracker.event("collage_layout_c")
                .put("eb_key1", mediaBeans.size() + "#" + index)
                .send();
        if (collageController != null) {
            collageController.setLayout(template);
        }
    }

    /**
     * A null ratio is ignored. Otherwise it is tracked and applied to the controller.
     */
    @Override
    public void onRatioChanged(CollageRatio bean) {
        if (bean == null) {
            return;
        }

        EventTracker.event("collage_ratio_c")
                .put("eb_key1", bean.name)
                .send();

        if (collageController != null) {
            collageController.setRatio(bean);
        }
    }

    /**
     * A new global filter re-renders every photo.
     */
    @Override
    public void onFilterChanged(GPUImageFilter filter) {
        currentFilter = filter;
        refreshFilters();
    }

    @Override
    public void onAdjustChanged(AdjustFilter adjust) {
        adjustFilter = adjust;
        refreshFilters();
    }

    /**
     * Re-renders every photo with one reused group. The global and adjust filters stay fixed, and
     * each photo's own filter is added before its render and removed after it. With 3 photos where
     * only the second has its own filter, the groups are [global, adjust], [global, adjust, own],
     * [global, adjust]. With an empty group the raw bitmap passes through.
     */
    public void refreshFilters() {
        loadingView.setVisibility(View.VISIBLE);
        ThreadUtils.runSerial(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> filteredList = new ArrayList<>();

                GPUImageFilterGroupOptimize filterGroup = new GPUImageFilterGroupOptimize();
                if (currentFilter != null) {
                    filterGroup.addFilter(currentFilter);
                }

                if (adjustFilter != null) {
                    filterGroup.addFilter(adjustFilter);
                }

                int index = 0;
                for (Bitmap bitmap : bitmaps) {
                    // index walks mediaBeans in step with the loop over bitmaps, so each bitmap
                    // gets its own bean's filter.
                    GPUImageFilter singleFilter = filterMap.get(mediaBeans.get(index));
                    if (singleFilter != null) {
                        filterGroup.addFilter(singleFilter);
                    }

                    if (filterGroup.getFilters().size() > 0) {
                        filteredList.add(gpuImage.getBitmapWithFilterApplied(bitmap, filterGroup));
                    } else {
                        filteredList.add(bitmaps.get(index));
                    }

                    if (singleFilter != null) {
                        filterGroup.removeFilter(singleFilter);
                    }
                    index++;
                }

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Filtered results are handed over on the main thread in the same order as
                        // bitmaps.
                        collageController.setFilteredBitmaps(filteredList);
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public void onEditFinish(boolean cancel, int barId) {
        // Do nothing
    }

    /**
     * The layout is reset to the first template for the new photo count before decoding starts.
     * Every photo is then decoded again from its uri. On the main thread the swap and delete
     * buttons are hidden for a single photo, the lists go to the controller, filters are
     * re-rendered and the add item follows the 12-photo cap.
     */
    private void reloadBitmaps() {
        collageController.setLayout(CollageTemplates.templatesBySize.get(mediaBeans.size()).get(0));

        loadingView.setVisibility(View.VISIBLE);
        ThreadUtils.runSerial(new Runnable() {
            @Override
            public void run() {
                // The list is emptied and refilled in mediaBeans order, which restores the index
                // alignment after an add or delete.
                bitmaps.clear();
                System.gc();
                for (int i = 0; i < mediaBeans.size(); i++) {
                    MediaBean bean = mediaBeans.get(i);
                    bitmaps.add(BitmapUtils.loadBitmap(CollageActivity.this, bean.uri, bean.degree, mediaBeans.size()));
                }

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaBeans.size() == 1) {
                            deleteButton.setVisibility(View.GONE);
                            menuSwap.setVisibility(View.GONE);
                        } else {
                            deleteButton.setVisibility(View.VISIBLE);
                            menuSwap.setVisibility(View.VISIBLE);
                        }

                        collageController.setMediaList(mediaBeans);
                        collageController.setBitmaps(bitmaps);

                        collageLayout.requestLayout();
                        refreshFilters();

                        if (chooseBar != null) {
                            chooseBar.setCollageTemplates(CollageTemplates.templatesBySize.get(mediaBeans.size()));
                        }

                        if (mediaBeans.size() < 12) {
                            editBar.ensureAddItem();
                        } else {
                            editBar.removeAddItem();
                        }
                    }
                });
            }
        });
    }

    // region Incoming intent
    private boolean readIntent() {
        // Returns false when there is no intent or no media list, and onCreate then finishes.
        // Bitmap decoding waits for the first global layout because workBitmap needs
        // collageLayout's measured size.
        final Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        intentType = intent.getIntExtra("intent_type", IntentFrom.NORMAL.ordinal());
        enterFuncData = intent.getStringExtra("intent_type_extra");
        mediaBeans = intent.getParcelableArrayListExtra("media_bean");
        if (mediaBeans == null) {
            return false;
        }

        collageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener stays registered after the first pass: later layouts only refresh the
            // overlay rects, while the bitmap creation, reload and intent handling run once.
            private boolean firstLayout = true;

            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    firstLayout = false;
                    workBitmap = Bitmap.createBitmap(collageLayout.getWidth(), collageLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    reloadBitmaps();
                    handleIntent(intent);
                }
                updateOverlayRects();
            }
        });

        // Assigned during onCreate, before the main thread can run the layout callback that leads
        // to filter rendering.
        gpuImage = new GPUImage(this);
        return true;
    }

    /**
     * Opens the bar named by the "edit_func" extra, or the layout bar by default; 0 opens none.
     * The steps match onItemSelected, but pass the store resource name and mark the item selected
     * in editBar.
     */
    private void handleIntent(Intent intent) {
        int barId = intent.getIntExtra("edit_func", R.id.collage_choose_bar);
        if (barId != 0) {
            updateBar(showBar(barId));
            prepareBar(barId, enterFuncData);
            setupBarData(barId, enterFuncData);
            editBar.selectItemById(barId);
        }
    }
    // endregion

    private void onResourceApplied(int barId, String name) {
        // The resource name is stored even when no bar matches, so a later bar setup can preselect
        // it.
        enterFuncData = name;

        if (barId == 0) {
            return;
        }

        // A sticker apply closes the photo menu and any open filter dialog, then opens the sticker
        // bar. The overlays are cleared and prepared again only when the sticker bar was not
        // already current.
        if (barId == R.id.sticker_choose_bar) {
            collageLayout.clearSelection();
            showEditBarHideMenu();

            if (filterDialog != null && filterDialog.isShowing()) {
                filterDialog.dismiss();
            }

            editBar.selectItemById(barId);
            hideAllBars();
            if (barId != currentBarId) {
                clearAdditiveViews();
                prepareBar(barId, enterFuncData);
            }
            updateBar(showBar(barId));
            setupBarData(barId, enterFuncData);
        } else if (barId == R.id.filter_bar) {
            // While the per-photo filter dialog is open, the resource goes to the dialog;
            // otherwise the filter bar is opened. A re-render follows either way, which is why the
            // resource change handler skips its own.
            if (filterDialog != null && filterDialog.isShowing()) {
                filterDialog.setEnterFuncData(name);
            } else {
                editBar.selectItemById(barId);

                hideAllBars();
                if (barId != currentBarId) {
                    clearAdditiveViews();
                    prepareBar(barId, enterFuncData);
                }
                updateBar(showBar(barId));
                setupBarData(barId, enterFuncData);
            }
            refreshFilters();
        }

        // Any nonzero barId that reaches this point closes an open rotate dialog.
        if (rotateDialog != null && rotateDialog.isShowing()) {
            rotateDialog.dismiss();
        }
    }

    /**
     * Starts the editor for a result. The media list comes back from confirmExit under
     * "select_path_list".
     */
    public static void start(Activity activity, ArrayList<MediaBean> medias, int requestCode) {
        Intent intent = new Intent(activity, CollageActivity.class);
        intent.putParcelableArrayListExtra("media_bean", medias);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getPageName() {
        return "collage";
    }
}
