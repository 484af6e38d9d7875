/*
 * Runs a template-collage editor. The photos passed in the intent are checked against the chosen
 * template's picture count. They are then decoded off the main thread into thumbnails and laid
 * into a CollageLayout, whose cells can be swapped, replaced, rotated, mirrored or filtered one at
 * a time. A main filter and an adjust filter apply to every cell, and per-photo filters live in
 * filterByMedia; refreshFilters rebuilds the filtered cell bitmaps from the raw thumbnails
 * whenever any of these change. Sticker, text and mosaic layers are stacked in contentPlaceholder
 * over a blank bitmap the size of the collage and are drawn onto the collage bitmap on save.
 * Bottom bars are ViewStubs inflated on first use, and EventBus resource events that arrive while
 * paused are held and replayed in onResume.
 */
package com.velvoro.module.template.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.velvoro.module.collage.view.CollageLayout;
import com.velvoro.module.collage.view.CollageListener;
import com.velvoro.module.collage.view.CollageScaleDragView;
import com.velvoro.module.collage.view.CollageView;
import com.velvoro.module.collage.view.CollageFilterDialog;
import com.velvoro.module.collage.view.RotateDialog;
import com.velvoro.module.db.ResourceRecord;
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
import com.velvoro.module.template.bean.TemplatePackageDataBean;
import com.velvoro.module.template.view.TemplateChooseBarView;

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
import unnamed.CameraUtils;
import unnamed.CollageController;
import com.green.utils.DensityUtils;
import unnamed.EventTracker;
import unnamed.FilterManager;
import unnamed.ResChangeEvent;
import unnamed.ResStateEvent;
import unnamed.ShareDialog;
import unnamed.TemplateLayoutConverter;

/**
 * #contentZone里面的FL, 假设根据需要从上往下的顺序为ABC但是操作的时候需要的顺序为BCA
 * 那么结果就是B不需要#resetAdditiveViews 除B外所有都需要, C只需要在创建的时候addView(0)即可
 */
public class TemplateActivity extends BaseActivity implements AdjustBarView.OnAdjustChangedListener,
        EditBarView.ItemSelectListener, EditTopBarView.TopBarClickListener, FilterBarView.OnFilterChangedListener,
        EditFinishListener, StoreActivity.TabSelectListener, TemplateChooseBarView.OnTemplateSelectedListener {
    //编辑的图片
    private ArrayList<MediaBean> mediaBeans = new ArrayList<>();
    //原始缩略图
    private List<Bitmap> thumbnails = new ArrayList<>();
    //单独设置的滤镜
    private Map<MediaBean, GPUImageFilter> filterByMedia = new HashMap<>();
    //叠加层的底图
    private Bitmap baseBitmap;
    //打开编辑页面的类型
    private int intentFrom = IntentFrom.NORMAL.ordinal();
    /**
     * Extra string handed to the active bar as enter data; switchBar overwrites it with every
     * apply request, even one whose resource type maps to no bar.
     */
    private String intentTypeExtra;

    private Handler handler = new Handler();
    /**
     * True between onPause and onResume; while set, both EventBus handlers store their event
     * instead of acting on it.
     */
    private boolean paused;
    /**
     * Latest apply request received while paused; a newer one replaces it, so only the last
     * request runs on resume.
     */
    private ApplyRequestEvent pendingApplyEvent;
    /**
     * Latest resource-change event received while paused, replayed before the pending apply
     * request.
     */
    private ResChangeEvent pendingResEvent;

    //当前编辑类型
    private String currentFuncName = "template";

    /**
     * Left padding of the content zone, read once in initViews.
     */
    private int contentPaddingLeft;
    private ViewGroup editRoot;
    //特效容器
    private FrameLayout contentPlaceholder;
    private CollageLayout collageLayout;
    /**
     * Controller of collageLayout; it receives the media list, raw and filtered bitmaps, the
     * template layout, the ratio and the cover bitmap.
     */
    private CollageController collageController;
    /**
     * Floating copy of a cell, shown while the cell is long-pressed or dragged; its drop result
     * comes back through dragListener.
     */
    private CollageScaleDragView collageCover;
    private View controlZone;
    private ContrastView contrastView;
    private HistoryView historyView;
    private EditTopBarView editTopBar;
    private EditBarView editBar;
    private View contentZone;
    private TemplateChooseBarView templateChooseBar;
    private StickerChooseBarView stickerChooseBar;
    private TextChooseBarView textChooseBar;
    private AdjustBarView adjustBar;
    private MosaicBarView mosaicBarView;
    private FilterBarView filterBar;
    /**
     * Shown while photos are decoded, filters rendered or the image saved, and hidden when that
     * background work posts back.
     */
    private LongTimeLoadingView loadingView;


    /**
     * Created on the first sticker apply and kept afterwards; while null there is no sticker layer
     * and saving skips it.
     */
    private StickerAdditiveView stickerAdditiveView;
    private TextAdditiveView textAdditiveView;
    /**
     * Created on the first mosaic apply; while null, saving draws no mosaic result.
     */
    private MosaicView mosaicView;

    /**
     * Filter chosen in the filter bar and applied to every cell; it is set to null when filter
     * resources change.
     */
    private GPUImageFilter mainFilter;
    /**
     * Adjust filter shared by all cells; created the first time the adjust bar is applied and
     * handed to that bar on entry.
     */
    private AdjustFilter adjustFilter;

    /**
     * Created in initFromIntent and used from background runnables to render filtered bitmaps.
     */
    private GPUImage gpuImage;

    /**
     * Id of the bar last passed to activateBar; switchBar compares against it, so re-requesting
     * the open bar neither resets overlays nor reruns applyFunc.
     */
    private int currentBarId;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears Glide's memory cache and asks for a garbage collection before this screen
        // allocates its large bitmaps.
        Glide.get(this).clearMemory();
        System.gc();
        setContentView(R.layout.activity_template_edit);
        initViews();
        // Registering before the post means this activity is already a subscriber when the
        // ResStateEvent goes out.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new ResStateEvent(2));
        // initFromIntent fails when the template is missing or invalid, or when the photo count
        // does not match it; the activity then closes without loading the ad.
        if (!initFromIntent()) {
            finish();
        } else {
            // The failure listener is removed again in onDestroy under the same id 1004.
            AdManager.getInstance().addListener(1004, adFailListener);
            AdManager.getInstance().loadAd(1004);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus so no resource events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        AdManager.getInstance().removeListener(1004, adFailListener);
    }


    @Subscribe
    public void onEvent(ApplyRequestEvent event) {
        if (paused) {
            pendingApplyEvent = event;
            return;
        }
        // Maps the resource type to its bar. Any other type leaves 0, and switchBar then only
        // stores resId as enter data and returns.
        int barId = 0;
        if (event.resType == LocalResManager.ResType.STICKER) {
            barId = R.id.sticker_choose_bar;
        } else if (event.resType == LocalResManager.ResType.FILTER) {
            barId = R.id.filter_bar;
        } else if (event.resType == LocalResManager.ResType.TEMPLATE) {
            barId = R.id.template_choose_bar;
        }
        switchBar(barId, event.resId);
    }


    @Subscribe
    public void onEvent(ResChangeEvent event) {
        if (paused) {
            pendingResEvent = event;
            return;
        }

        // The sticker bar rebuilds its list only if it has already been inflated.
        if (event.resType == LocalResManager.ResType.STICKER && stickerChooseBar != null) {
            stickerChooseBar.initView();
        }
        if (event.resType == LocalResManager.ResType.FILTER) {
            // A filter resource change drops every stored filter, both per-photo and main, and the
            // filter bar and the cell filter dialog reload their lists.
            filterByMedia.clear();
            mainFilter = null;
            if (filterBar != null) {
                filterBar.reloadFilters();
            }
            if (filterDialog != null) {
                filterDialog.reloadFilters();
            }
            // When a filter apply request is still pending, its replay goes through switchBar,
            // which calls refreshFilters itself, so the refresh here is skipped.
            if (pendingApplyEvent == null || pendingApplyEvent.resType != LocalResManager.ResType.FILTER) {
                refreshFilters();
            }
        }
        if (event.resType == LocalResManager.ResType.TEMPLATE && templateChooseBar != null) {
            // If the changed template is the one in use, its cover, bean and package name are
            // cleared and the bar reloads with nothing preselected. Otherwise the bar reloads and
            // keeps the current package selected.
            if (event.resourceId != null && event.resourceId.equals(templatePkgName)) {
                if (collageController != null)
                    collageController.setCoverBitmap(null);
                templatePackage = null;
                templatePkgName = null;
                templateChooseBar.loadTemplates(mediaBeans.size(), null);
            } else {
                templateChooseBar.loadTemplates(mediaBeans.size(), templatePkgName);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Pending events are replayed after paused is cleared, so the handlers run instead of
        // buffering again. The resource-change event runs first, while pendingApplyEvent is still
        // set; the check in the filter branch depends on that. Only the latest event of each kind
        // is kept while paused.
        if (pendingResEvent != null) {
            onEvent(pendingResEvent);
        }
        if (pendingApplyEvent != null) {
            onEvent(pendingApplyEvent);
        }
        // Both are cleared after the replay so a later resume does not run them again.
        pendingResEvent = null; pendingApplyEvent = null;

    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    private void initViews() {
        TextView titleText = findViewById(R.id.edit_top_bar_title);
        titleText.setText(R.string.template_top_bar_title);
        editRoot = findViewById(R.id.edit_root);
        contentZone = findViewById(R.id.content_zone);
        contentPaddingLeft = contentZone.getPaddingLeft();

        contentPlaceholder = findViewById(R.id.edit_content_placeholder);

        contrastView = findViewById(R.id.contrast_view);
        historyView = findViewById(R.id.history_layout);

        collageLayout = findViewById(R.id.collage_view);
        collageLayout.setCollageListener(collageListener);
        // The controller starts with a white background, no corner rounding and a border size of
        // 2.
        collageController = collageLayout.getCollageController();
        collageController.setBackgroundColor(Color.WHITE);
        collageController.setRoundSize(0);
        collageController.setBorderSize(2);
        collageCover = findViewById(R.id.collage_cover);
        collageCover.setListener(dragListener);

        editBar = findViewById(R.id.edit_bar_view);
        editBar.showBar(EditBarView.BarType.TEMPLATE);
        editBar.setOnEditBarClickListener(this);

        editTopBar = findViewById(R.id.edit_top_bar);
        editTopBar.setOnEditTopBarClickListener(this);

        loadingView = findViewById(R.id.loading_animation);
        // Clickable and focusable, so while it is visible the loading view consumes touches aimed
        // at the views beneath it.
        loadingView.setClickable(true);
        loadingView.setFocusable(true);

        controlZone = findViewById(R.id.control_zone);
        editMenu = findViewById(R.id.edit_menu);
        menuContent = findViewById(R.id.menu_content);
        swapPhotoHint = findViewById(R.id.swap_photo_hint);
        editMenuBack = findViewById(R.id.edit_menu_back);
        menuSwap = findViewById(R.id.menu_swap);

        // The back button and the four cell actions share one listener that dispatches on the view
        // id.
        editMenuBack.setOnClickListener(menuClickListener);
        findViewById(R.id.menu_swap).setOnClickListener(menuClickListener);
        findViewById(R.id.menu_change).setOnClickListener(menuClickListener);
        findViewById(R.id.menu_rotate).setOnClickListener(menuClickListener);
        findViewById(R.id.menu_filter).setOnClickListener(menuClickListener);


    }


    /**
     * Touch point where the current long press or drag began; onDragMove measures from here and
     * never updates it.
     */
    private float lastDragX, lastDragY;

    /**
     * Handles the menu shown while a cell is selected. Back clears the selection, and swap shows
     * the hint and starts swap mode. Change opens the gallery for one replacement photo, while
     * rotate and filter open dialogs for the selected cell. The four cell actions each send a
     * tracking event.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.edit_menu_back) {
                collageLayout.clearSelection();
                hideCollageMenu();
            } else if (id == R.id.menu_swap) {
                EventTracker.event("template_single_c")
                        .put("eb_key1", "swap").send();
                showSwapHint();
                collageLayout.startSwap();
            } else if (id == R.id.menu_change) {
                EventTracker.event("template_single_c")
                        .put("eb_key1", "replace").send();
                // The picked photo returns through onActivityResult with request code
                // GALLERY_REQUEST_CHANGE.
                GalleryActivity.startForTemplateChangeResult(TemplateActivity.this, GALLERY_REQUEST_CHANGE);
            } else if (id == R.id.menu_rotate) {
                EventTracker.event("template_single_c")
                        .put("eb_key1", "rotate").send();
                if (selectedCollageView != null) {
                    // The rotate dialog is built once and reused. Its listener reads
                    // selectedCollageView when it fires, so it acts on whichever cell is selected
                    // at that moment.
                    if (rotatePopup == null) {
                        rotatePopup = new RotateDialog(TemplateActivity.this);
                        rotatePopup.setOnRotateListener(new RotateDialog.OnRotateListener() {
                            @Override
                            public void onRotate(float angle, boolean mirrorRight, boolean mirrorOrigin) {
                                // The flags report the mirror button (mirrored, back to the
                                // original). The angle is cut to an int before rotating.
                                if (selectedCollageView != null) {
                                    if (mirrorRight) {
                                        selectedCollageView.setMirrored(true);
                                    }
                                    if (mirrorOrigin) {
                                        selectedCollageView.setMirrored(false);
                                    }
                                    selectedCollageView.rotateTo((int) angle);
                                }
                            }
                        });
                    }
                    // The preview is set after show, from a fully opaque copy of the selected cell
                    // (alpha 255).
                    if (!rotatePopup.isShowing()) {
                        rotatePopup.show();
                        rotatePopup.setPreview(selectedCollageView.getAlphaBitmap(255));
                    }
                }
            } else if (id == R.id.menu_filter) {
                EventTracker.event("template_single_c")
                        .put("eb_key1", "filter").send();
                if (selectedCollageView != null) {
                    // Like the rotate dialog, the filter dialog is created once, and this activity
                    // also serves as its store-entry listener.
                    if (filterDialog == null) {
                        filterDialog = new CollageFilterDialog(TemplateActivity.this);
                        filterDialog.setStoreEnterClickListener(TemplateActivity.this);
                        filterDialog.setOnFilterSelectListener(new CollageFilterDialog.FilterSelectListener() {
                            @Override
                            public void onFilterSelected(GPUImageFilter filter, Bitmap preview) {
                                // The selection may have been cleared while the dialog was open,
                                // and a cell without a media bean has no key for filterByMedia, so
                                // both cases are ignored.
                                if (selectedCollageView == null) {
                                    return;
                                }
                                MediaBean bean = selectedCollageView.getMediaBean();
                                if (bean == null) {
                                    return;
                                }
                                // The choice is stored per photo so that later refreshes and
                                // replacements reapply it. The cell takes the dialog's ready
                                // preview bitmap instead of a new render.
                                filterByMedia.put(bean, filter);
                                collageController.updateFilteredBitmap(preview, bean);
                            }
                        });
                    }
                    if (!filterDialog.isShowing()) {
                        MediaBean mediaBean = selectedCollageView.getMediaBean();
                        // The bean's position in mediaBeans picks the matching raw thumbnail,
                        // because the two lists are kept aligned; a bean that is not found (index
                        // -1) opens nothing.
                        int index = mediaBeans.indexOf(mediaBean);
                        if (index >= 0) {
                            // The dialog gets the shared main and adjust filters as a group and
                            // the cell's own filter separately, so it can preview a per-photo
                            // choice on top of the shared look.
                            GPUImageFilterGroup filters = new GPUImageFilterGroup();
                            if (mainFilter != null) {
                                filters.addFilter(mainFilter);
                            }
                            if (adjustFilter != null) {
                                filters.addFilter(adjustFilter);
                            }
                            GPUImageFilter imageFilter = filterByMedia.get(mediaBean);
                            filterDialog.show();
                            filterDialog.showWithFilter(filters, imageFilter, thumbnails.get(index));
                        }
                    }
                }
            }
        }
    };

    private CollageScaleDragView.DragListener dragListener = new CollageScaleDragView.DragListener() {
        @Override
        public void onDragFinished(boolean dragResult) {
            // A false drop result tells the collage layout to cancel the drag.
            if (!dragResult) {
                collageLayout.cancelDrag();
            }
        }
    };

    /**
     * Receives cell gestures from collageLayout. Presses and drags drive the floating cover, and
     * selection shows or hides the cell menu. A tap on a blank area returns to the plain edit
     * state, and swaps are mirrored in the activity's lists.
     */
    private CollageListener collageListener = new CollageListener() {
        @Override
        public void onLongPressStart(CollageView childView, float x, float y, float offsetX, float offsetY) {
            lastDragX = x;
            lastDragY = y;
            // The 1.1 scale pivots on the touch point; adding the layout's left and top puts the
            // layout-local touch into the coordinates of the cell rectangle. Example: a cell
            // spanning x 100 to 300 with the pivot at 200 maps to 90 to 310.
            RectF originalRect = DensityUtils.getViewRect(childView);
            Matrix matrix = new Matrix();
            RectF layoutRect = collageLayout.getViewRect();
            matrix.postScale(1.1f, 1.1f, x + layoutRect.left, y + layoutRect.top);
            RectF newRect = new RectF();
            matrix.mapRect(newRect, originalRect);
            //拖动浮层, 放大到1.1倍
            collageCover.setImageBitmap(childView.getAlphaBitmap(175));
            // The cover shows the cell at alpha 175 and receives the start rectangle, the enlarged
            // rectangle and the start rectangle again.
            collageCover.startDrag(originalRect, newRect, originalRect);
        }

        @Override
        public void onDragStart(CollageView childView, float x, float y) {
            // A drag start sets up the cover exactly as a long press does.
            lastDragX = x;
            lastDragY = y;
            Matrix matrix = new Matrix();
            RectF originalRect = DensityUtils.getViewRect(childView);
            RectF layoutRect = collageLayout.getViewRect();
            matrix.postScale(1.1f, 1.1f, x + layoutRect.left, y + layoutRect.top);
            RectF newRect = new RectF();
            matrix.mapRect(newRect, originalRect);
            //拖动浮层, 放大到1.1倍
            collageCover.setImageBitmap(childView.getAlphaBitmap(175));
            collageCover.startDrag(originalRect, newRect, originalRect);
        }

        @Override
        public void onDragMove(float x, float y) {
            // Because lastDragX and lastDragY hold the start point, the offset passed is the total
            // movement since the drag began, not the step since the previous move.
            collageCover.moveBy(x - lastDragX, y - lastDragY);
        }

        @Override
        public void onChildSelected(CollageView childView) {
            // Keeps the selected cell for the rotate and filter actions, then swaps the bottom
            // controls for the cell menu.
            selectedCollageView = childView;
            showCollageMenu();
        }

        @Override
        public void onChildUnselected() {
            selectedCollageView = null;
            hideCollageMenu();
        }

        @Override
        public void onDragCancel() {
            //拖动浮层消失
            if (collageCover != null) {
                collageCover.setShow(false);
            }
        }

        @Override
        public void onDragRestore() {
            //拖动浮层复原
            if (collageCover != null) {
                collageCover.restore();
            }
        }

        @Override
        public void onBlankClick() {
            // Tapping outside every cell hides the bars, resets the overlays and clears the
            // edit-bar selection.
            resetToEditMode();
        }

        @Override
        public void onChildSwapped(int fromIndex, int toIndex) {
            if (thumbnails == null) {
                return;
            }
            // Out-of-range indices leave both lists unchanged. The swap uses remove and insert at
            // each position. Example with [a, b, c], from 0 and to 2: c is read and a is removed,
            // c is inserted at 0 to give [c, b, c], then index 2 is removed and a inserted there,
            // giving [c, b, a].
            if (fromIndex >= 0 && toIndex >= 0 && fromIndex <= thumbnails.size() - 1
                    && toIndex <= thumbnails.size() - 1) {
                Bitmap to = thumbnails.get(toIndex);
                Bitmap from = thumbnails.remove(fromIndex);
                thumbnails.add(fromIndex, to);
                thumbnails.remove(toIndex);
                thumbnails.add(toIndex, from);

                //同步mediaBeans
                MediaBean mediaTo = mediaBeans.get(toIndex);
                // The same steps run on mediaBeans, so each thumbnail keeps its media bean at the
                // same index; refreshFilters and the filter dialog depend on this.
                MediaBean mediaFrom = mediaBeans.remove(fromIndex);
                mediaBeans.add(fromIndex, mediaTo);
                mediaBeans.remove(toIndex);
                mediaBeans.add(toIndex, mediaFrom);
            }

        }
    };

    /**
     * Request code for the gallery pick started by the change action.
     */
    private static final int GALLERY_REQUEST_CHANGE = 1;
    /**
     * Package id of the template in use. It comes first from the intent, is then set by
     * applyTemplate, and is cleared when that template's resource is removed.
     */
    private String templatePkgName;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any result with data for this request is processed, whatever the result code, but the
        // bean must carry both a uri and a path.
        if (requestCode == GALLERY_REQUEST_CHANGE && data != null) {
            final MediaBean bean = data.getParcelableExtra("change_media_bean");
            if (bean != null && bean.uri != null&&bean.path!=null) {
                loadingView.setVisibility(View.VISIBLE);
                ThreadUtils.runSerial(new Runnable() {
                    @Override
                    public void run() {
                        // Decoding and filtering run off the main thread, and the cell count is
                        // passed to loadBitmap just as in loadBitmaps.
                        final Bitmap bitmap = BitmapUtils.loadBitmap(TemplateActivity.this, bean.uri, bean.degree,
                                mediaBeans.size());
                        GPUImageFilterGroup filters = new GPUImageFilterGroup();
                        // The original filter is left out here, so when nothing else applies the
                        // group stays empty and the raw bitmap is used directly.
                        if (mainFilter != null && mainFilter != FilterManager.originalFilter.filter) {
                            filters.addFilter(mainFilter);
                        }
                        if (adjustFilter != null) {
                            filters.addFilter(adjustFilter);
                        }
                        // A per-photo filter is added only if the returned bean is found as a key
                        // in filterByMedia.
                        GPUImageFilter imageFilter = filterByMedia.get(bean);
                        if (imageFilter != null) {
                            filters.addFilter(imageFilter);
                        }
                        final Bitmap filtered;
                        if (filters.getFilters() != null && filters.getFilters().size() > 0) {
                            filtered = gpuImage.getBitmapWithFilterApplied(bitmap, filters);
                        } else {
                            filtered = null;
                        }
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                int changeIndex;
                                if (filtered != null) {
                                    // The returned cell index is checked below; a negative value
                                    // leaves mediaBeans and thumbnails unchanged.
                                    changeIndex = collageLayout.replaceBitmap(filtered, bean);
                                } else {
                                    changeIndex = collageLayout.replaceBitmap(bitmap, bean);
                                }
                                if (changeIndex >= 0) {
                                    //图片替换
                                    mediaBeans.set(changeIndex, bean);
                                    // The unfiltered bitmap is stored as the thumbnail, so later
                                    // refreshes filter the source rather than an already filtered
                                    // image.
                                    thumbnails.set(changeIndex, bitmap);
                                }
                                loadingView.setVisibility(View.GONE);
                            }
                        });
                    }
                });

            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden controls keep their layout space while the
     * cell menu is shown.
     */
    private void showCollageMenu() {
        hideSwapHint();
        controlZone.setVisibility(View.INVISIBLE);
        editBar.setVisibility(View.INVISIBLE);
        editMenu.setVisibility(View.VISIBLE);
    }

    private void hideCollageMenu() {
        editBar.setVisibility(View.VISIBLE);
        controlZone.setVisibility(View.VISIBLE);
        editMenu.setVisibility(View.INVISIBLE);
    }

    /**
     * During swap mode the hint takes the place of the menu buttons; the next showCollageMenu
     * hides it again.
     */
    private void showSwapHint() {
        swapPhotoHint.setVisibility(View.VISIBLE);
        menuContent.setVisibility(View.INVISIBLE);
    }

    private void hideSwapHint() {
        swapPhotoHint.setVisibility(View.INVISIBLE);
        menuContent.setVisibility(View.VISIBLE);
    }

    /**
     * Created lazily. It also reloads on filter resource changes, and while it is showing it
     * receives filter apply requests instead of the bar.
     */
    private CollageFilterDialog filterDialog;
    private View editMenu;
    private View editMenuBack;
    private View menuContent;
    private View swapPhotoHint;
    /**
     * Cell currently selected in the collage, or null; collageListener sets and clears it.
     */
    private CollageView selectedCollageView;
    private RotateDialog rotatePopup;
    /**
     * loadBitmaps hides this button when there is a single photo, since that photo has nothing to
     * swap with.
     */
    private View menuSwap;

    /**
     * Ensures the work in the global-layout listener of initFromIntent runs only on the first
     * layout pass.
     */
    private boolean firstLayout = true;

    /**
     * Reads the launch extras and validates them. The template package must resolve to a valid
     * record whose picture count is positive and equals the number of passed beans; for example, a
     * three-picture template with two beans returns false. On success, bitmap loading waits for
     * the first layout, when the collage size is known.
     */
    private boolean initFromIntent() {
        final Intent intent = this.getIntent();
        if (intent == null) {
            return false;
        }
        intentFrom = intent.getIntExtra("intent_type", IntentFrom.NORMAL.ordinal());
        intentTypeExtra = intent.getStringExtra("intent_type_extra");
        mediaBeans = intent.getParcelableArrayListExtra("media_bean");
        templatePkgName = intent.getStringExtra("template_pkg_name");
        int mediaSize = 0;
        if (!TextUtils.isEmpty(templatePkgName)) {
            ResourceRecord templateRecord = LocalResManager.getInstance().getTemplate(templatePkgName);
            if (templateRecord != null && templateRecord.getResource().isValid()) {
                mediaSize = templateRecord.getResource().getPictureCount();
            }
        }
        if (mediaSize <= 0) {
            return false;
        }
        if (mediaBeans == null) {
            return false;
        }
        if (mediaBeans.size() != mediaSize) {
            return false;
        }
        collageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    firstLayout = false;
                    //模板大小等于collageLayout大小
                    TemplateActivity.this.baseBitmap = Bitmap.createBitmap(
                            collageLayout.getWidth(), collageLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    // baseBitmap, the blank ARGB_8888 canvas the size of collageLayout, must exist
                    // before restoreEditFunc, because applyFunc gives it to new sticker, text and
                    // mosaic views.
                    loadBitmaps();
                    restoreEditFunc(intent);
                }
                // Runs on every layout pass so the overlays always hold the current cell
                // rectangles.
                updateAdditiveRects();
            }
        });
        gpuImage = new GPUImage(this);
        return true;
    }


    /**
     * Decodes every photo into thumbnails on a background thread. On the main thread it then gives
     * the media list and bitmaps to the controller and starts a filter refresh, whose completion
     * hides the loading view shown here.
     */
    private void loadBitmaps() {
        loadingView.setVisibility(View.VISIBLE);
        ThreadUtils.runSerial(new Runnable() {
            @Override
            public void run() {
                thumbnails.clear();
                System.gc();
                for (MediaBean bean : mediaBeans) {
                    thumbnails.add(BitmapUtils.loadBitmap(TemplateActivity.this, bean.uri, bean.degree,
                            mediaBeans.size()));
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // With only one photo there is nothing to swap, so the swap action is
                        // removed from the cell menu.
                        if (mediaBeans.size() == 1) {
                            menuSwap.setVisibility(View.GONE);
                        } else {
                            menuSwap.setVisibility(View.VISIBLE);
                        }
                        collageController.setMediaList(mediaBeans);
                        collageController.setBitmaps(thumbnails);
                        collageLayout.requestLayout();
                        refreshFilters();
                    }
                });
            }
        });

    }

    private void restoreEditFunc(Intent intent) {
        // The start function comes from the edit_func extra and defaults to the template bar; 0
        // skips everything. Otherwise the bar is shown, its function is applied with the stored
        // extra and the matching edit-bar item is selected.
        int funcId = intent.getIntExtra("edit_func", R.id.template_choose_bar);
        if (funcId != 0) {
            dismissBar(activateBar(funcId));
            applyFunc(funcId, intentTypeExtra);
            applyEnterFunc(funcId, intentTypeExtra);
            editBar.selectItemById(funcId);
        }

    }

    /**
     * Opens the bar named by an apply request. Sticker and template requests first clear the cell
     * selection, the cell menu and the filter dialog. A filter request while the filter dialog is
     * showing only passes the extra to the dialog. Overlays are reset and applyFunc rerun only
     * when the bar differs from currentBarId, while enter data is always applied. Every nonzero id
     * ends by closing the rotate dialog if it is showing.
     */
    private void switchBar(int barId, String typeExtra) {
        intentTypeExtra = typeExtra;
        if (barId == 0) {
            return;
        }
        if (barId == R.id.sticker_choose_bar) {
            collageLayout.clearSelection();
            hideCollageMenu();
            if (filterDialog != null && filterDialog.isShowing()) {
                filterDialog.dismiss();
            }
            editBar.selectItemById(barId);
            hideAllBars();
            if (barId != currentBarId) {
                resetAdditiveViews();
                applyFunc(barId, intentTypeExtra);
            }
            dismissBar(activateBar(barId));
            applyEnterFunc(barId, intentTypeExtra);
        } else if (barId == R.id.filter_bar) {
            if (filterDialog != null && filterDialog.isShowing()) {
                filterDialog.setEnterFuncData(typeExtra);
            } else {
                editBar.selectItemById(barId);
                hideAllBars();
                if (barId != currentBarId) {
                    resetAdditiveViews();
                    applyFunc(barId, intentTypeExtra);
                }
                dismissBar(activateBar(barId));
                applyEnterFunc(barId, intentTypeExtra);
            }
            // The filter branch re-renders the cells whether or not the open dialog took the
            // request.
            refreshFilters();
        } else if (barId == R.id.template_choose_bar) {
            collageLayout.clearSelection();
            hideCollageMenu();
            if (filterDialog != null && filterDialog.isShowing()) {
                filterDialog.dismiss();
            }
            editBar.selectItemById(barId);
            hideAllBars();
            if (barId != currentBarId) {
                resetAdditiveViews();
                applyFunc(barId, intentTypeExtra);
            }
            dismissBar(activateBar(barId));
            applyEnterFunc(barId, intentTypeExtra);
            refreshFilters();
        }
        if (rotatePopup != null&&rotatePopup.isShowing()) {
            rotatePopup.dismiss();
        }

    }


    public static void start(Activity activity, ArrayList<MediaBean> beans, @NonNull String resId) {
        // FLAG_ACTIVITY_CLEAR_TOP ends any activities stacked above an existing instance of this
        // one. The template id is required because initFromIntent rejects a missing one.
        Intent intent = new Intent(activity, TemplateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putParcelableArrayListExtra("media_bean", beans);
        intent.putExtra("template_pkg_name", resId);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showExitDialog();
    }

    @Override
    public void onItemSelected(int barId) {
        historyView.setVisibility(View.INVISIBLE);
        contrastView.setVisibility(View.INVISIBLE);
        hideAllBars();
        resetAdditiveViews();
        dismissBar(activateBar(barId));
        applyFunc(barId, null);
        applyEnterFunc(barId, null);
        trackFunc(barId);
    }

    /**
     * Links the state just applied to its bar. Overlay views go to the sticker, text and mosaic
     * bars, the shared adjust filter goes to the adjust bar, and enter data goes to the sticker,
     * filter and template bars. It must follow applyFunc, which creates those views and that
     * filter.
     */
    private void applyEnterFunc(int barId, String intentExtra) {
        if (barId == R.id.sticker_choose_bar) {
            stickerChooseBar.setStickerAdditiveView(stickerAdditiveView);
            stickerChooseBar.setEnterFuncData(intentExtra);
        } else if (barId == R.id.text_choose_bar) {
            textChooseBar.setTextAdditiveView(textAdditiveView);
        } else if (barId == R.id.adjust_bar) {
            adjustBar.setAdjustFilter(adjustFilter);
        } else if (barId == R.id.view_mosaic_bar) {
            mosaicBarView.setMosaicView(mosaicView);
        } else if (barId == R.id.filter_bar) {
            filterBar.setEnterFuncData(intentExtra);
        } else if (barId == R.id.template_choose_bar) {
            templateChooseBar.setEnterFuncData(intentExtra);
        }
    }

    /**
     * 隐藏已显示的bar
     */
    private void hideAllBars() {
        setViewsVisibility(View.GONE,
                templateChooseBar,
                stickerChooseBar,
                textChooseBar,
                adjustBar,
                mosaicBarView,
                filterBar);
    }

    /**
     * 标记所需的bar为可见状态
     */
    private BaseBarView activateBar(int barId) {
        currentBarId = barId;
        // getBarView inflates the stub on first use; a null result is skipped by
        // setViewsVisibility.
        BaseBarView barView = getBarView(barId);
        setViewsVisibility(View.VISIBLE, barView);
        return barView;
    }

    /**
     * 设置所有view的可见性
     */
    private void setViewsVisibility(int visibility, View... views) {
        // Null entries are skipped, so bars that have never been inflated can be passed safely.
        for (View v : views) {
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    /**
     * 根据默认窗口id
     */
    public void applyFunc(int barId, String intentTypeExtra) {
        // Creates or reactivates the view behind a bar. Overlay views fill contentPlaceholder over
        // baseBitmap and are created only once; later calls find them attached and only reactivate
        // them. Each branch records currentFuncName, and the rectangles are refreshed at the end
        // for any new view.
        switch (barId) {
            case R.id.template_choose_bar:
                break;
            case R.id.sticker_choose_bar:
                if (ViewUtils.isAttached(contentPlaceholder, stickerAdditiveView)) {
                    break;
                }
                stickerAdditiveView = new StickerAdditiveView(this);
                stickerAdditiveView.getAttacher().setZoomable(false);
                stickerAdditiveView.setImageBitmap(baseBitmap);
                contrastView.setVisibility(View.VISIBLE);
                contrastView.setOnContrastViewTouchListener(stickerAdditiveView);
                FrameLayout.LayoutParams stickerlayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Inserted at index 0, below every layer already present in the placeholder.
                contentPlaceholder.addView(stickerAdditiveView, 0, stickerlayoutParams);
                currentFuncName = "sticker";
                break;
            case R.id.text_choose_bar:
                if (ViewUtils.isAttached(contentPlaceholder, textAdditiveView)) {
                    textAdditiveView.showEditor();
                    break;
                }
                textAdditiveView = new TextAdditiveView(this);
                textAdditiveView.setManualMode(true);
                textAdditiveView.getAttacher().setZoomable(false);
                textAdditiveView.setImageBitmap(baseBitmap);
                textAdditiveView.setVisibility(View.VISIBLE);
                textAdditiveView.showEditor();
                textAdditiveView.setOnTextDismissListener(new TextAdditiveView.OnTextDismissListener() {
                    @Override
                    public void onTextDismiss() {
                        resetToEditMode();
                    }
                });
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // With at most one child, the text layer is appended on top; otherwise it goes to
                // index 1. Example: with only the sticker layer it becomes the second child, and
                // with sticker and mosaic present it lands between them.
                int index = contentPlaceholder.getChildCount() <= 1 ? -1 : 1;
                contentPlaceholder.addView(textAdditiveView, index, layoutParams);
                currentFuncName = "text";
                break;
            case R.id.adjust_bar:
                if (adjustFilter == null) {
                    adjustFilter = new AdjustFilter();
                }
                currentFuncName = "adjust";
                break;
            case R.id.view_mosaic_bar:
                if (ViewUtils.isAttached(contentPlaceholder, mosaicView)) {
                    mosaicView.setEnabled(true);
                    break;
                }
                mosaicView = new MosaicView(this);
                mosaicView.setScalable(false);
                FrameLayout.LayoutParams mosaicParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                //文本的适配
                int mosaicIndex = contentPlaceholder.getChildCount() > 2 ? 2 : -1;
                // With more than two children the mosaic goes to index 2; otherwise it is appended
                // last. For example, with sticker and text already present it ends up on top.
                contentPlaceholder.addView(mosaicView, mosaicIndex, mosaicParams);
                mosaicView.setSrcBitmap(baseBitmap);
                // The mosaic records its steps through historyView, which is shown only while this
                // layer is active.
                mosaicView.setHistoryView(historyView);
                historyView.setVisibility(View.VISIBLE);
                mosaicBarView.setMosaicView(mosaicView);
                mosaicBarView.initView();
                contrastView.setVisibility(View.VISIBLE);
                // Holding the contrast button switches the mosaic to its origin view, and
                // releasing it switches back; the name is reported as "mosaic".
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

                currentFuncName = "mosaic";
                break;
            case R.id.filter_bar:
                currentFuncName = "filter";
                break;
            default:
                break;
        }
        updateAdditiveRects();
    }


    /**
     * 回到最初的界面
     */
    private void resetToEditMode() {
        // Returns to the plain editor: the history and contrast controls are hidden, every bar is
        // closed, the overlays go idle and the edit bar loses its selection.
        historyView.setVisibility(View.INVISIBLE);
        contrastView.setVisibility(View.INVISIBLE);
        hideAllBars();
        resetAdditiveViews();
        editBar.clearSelection();
    }

    /**
     * 当画布发生变化后需要重新传递这个值
     */
    private void updateAdditiveRects() {
        // Does nothing until the collage view has been bound.
        if (collageLayout == null) {
            return;
        }
        // Only overlays that already exist receive the cell rectangles; each gets the layout's
        // current list.
        if (stickerAdditiveView != null) {
            stickerAdditiveView.setChildRects(collageLayout.getAllChildRect());
        }
        if (textAdditiveView != null) {
            textAdditiveView.setChildRects(collageLayout.getAllChildRect());
        }
        if (mosaicView != null) {
            mosaicView.setChildRects(collageLayout.getAllChildRect());
        }
    }

    /**
     * Puts every overlay into an idle state without removing it. The history and contrast controls
     * are hidden and unhooked, mosaic layers are disabled, and additive views drop their
     * selection. Their content stays and is still drawn on save.
     */
    public void resetAdditiveViews() {
        historyView.setVisibility(View.INVISIBLE);
        historyView.setOnHistoryViewListener(null);

        contrastView.setVisibility(View.INVISIBLE);
        contrastView.setOnContrastViewTouchListener(null);
        int childCount = contentPlaceholder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = contentPlaceholder.getChildAt(i);
            if (child instanceof MosaicView) {
                child.setEnabled(false);
            }
            if (child instanceof AdditiveView) {
                ((AdditiveView) child).deselect();
            }
        }
    }

    /**
     * Returns the bar for an id, inflating its ViewStub and wiring its listeners only the first
     * time; later calls reuse the cached field. An id outside these cases returns null. The
     * template bar loads templates for the current photo count with the current package
     * preselected.
     */
    public BaseBarView getBarView(int barId) {
        BaseBarView bar = null;
        ViewStub viewStub = findViewById(barId);
        switch (barId) {
            case R.id.adjust_bar:
                if (this.adjustBar == null) {
                    adjustBar = (AdjustBarView) viewStub.inflate();
                    adjustBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    adjustBar.setOnEditFinishListener(this);
                    adjustBar.setOnAdjustChangedListener(this);
                }
                bar = adjustBar;
                break;
            case R.id.filter_bar:
                if (filterBar == null) {
                    filterBar = (FilterBarView) viewStub.inflate();
                    filterBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    filterBar.setOnEditFinishListener(this);
                    filterBar.setOnFilterChangedListener(this);
                    filterBar.setStoreEnterClickListenter(this);
                }
                bar = filterBar;
                break;
            case R.id.sticker_choose_bar:
                if (stickerChooseBar == null) {
                    stickerChooseBar = (StickerChooseBarView) viewStub.inflate();
                    stickerChooseBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    stickerChooseBar.setOnEditFinishListener(this);
                    stickerChooseBar.setStoreEnterClickListenter(this);
                    stickerChooseBar.initView();
                }
                bar = stickerChooseBar;
                break;
            case R.id.text_choose_bar:
                if (textChooseBar == null) {
                    textChooseBar = (TextChooseBarView) viewStub.inflate();
                    textChooseBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    textChooseBar.setOnEditFinishListener(this);
                }
                bar = textChooseBar;
                break;
            case R.id.view_mosaic_bar:
                if (mosaicBarView == null) {
                    mosaicBarView = (MosaicBarView) viewStub.inflate();
                    mosaicBarView.setBarType(BaseBarView.BarType.TEMPLATE);
                    mosaicBarView.setOnEditFinishListener(this);
                }
                bar = mosaicBarView;
                break;
            case R.id.template_choose_bar:
                if (templateChooseBar == null) {
                    templateChooseBar = (TemplateChooseBarView) viewStub.inflate();
                    templateChooseBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    templateChooseBar.setOnTemplateSelectedListener(this);
                    templateChooseBar.loadTemplates(mediaBeans.size(), templatePkgName);
                }
                bar = templateChooseBar;
                break;
        }
        return bar;
    }


    private void trackFunc(int barId) {
        // Maps the bar to the name sent with the template_c event; ids outside the list send
        // "unknown".
        String funcName = "unknown";
        switch (barId) {
            case R.id.template_choose_bar:
                funcName = "template";
                break;
            case R.id.sticker_choose_bar:
                funcName = "stickers";
                break;
            case R.id.text_choose_bar:
                funcName = "text";
                break;
            case R.id.adjust_bar:
                funcName = "adjust";
                break;
            case R.id.view_mosaic_bar:
                funcName = "mosaic";
                break;
            case R.id.filter_bar:
                funcName = "filters";
                break;
        }
        EventTracker.event("template_c")
                .put("eb_key1", funcName).send();
    }

    @Override
    public void onBarClick(View v, int item) {
        // Item 0 of the top bar asks to exit and item 1 saves; any other item is ignored.
        switch (item) {
            case 0:
                showExitDialog();
                break;
            case 1:
                saveEditedImage();
                break;
            default:
                break;
        }
    }

    private void saveEditedImage() {
        // Composes and saves the final image on a background thread. Then, on the main thread, it
        // tracks the save, hides the loading view, and shows either a failure toast or the share
        // dialog. The one-element arrays carry results out, because the anonymous runnables can
        // only capture final locals.
        loadingView.setVisibility(View.VISIBLE);
        final MediaBean[] resultBean = new MediaBean[1];
        final String[] editedFuncs = {""};
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // Collected before composing, so the tracked list is available even if
                    // composing throws.
                    editedFuncs[0] = collectEditedFuncs();
                    //创建合成图
                    Bitmap bitmap = collageLayout.getCollageBitmap();
                    // The canvas draws straight onto the collage bitmap. Stickers and text are
                    // first drawn into a copy of baseBitmap, which is then drawn over the collage
                    // so that its collage part covers it; baseBitmap stays blank.
                    Canvas canvas = new Canvas(bitmap);
                    //绘制原图
                    Bitmap overlay = baseBitmap;
                    if (stickerAdditiveView != null)
                        overlay = stickerAdditiveView.applyToBitmap(overlay);
                    if (textAdditiveView != null)
                        overlay = textAdditiveView.applyToBitmap(overlay);
                    RectF outputRect = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
                    RectF overlayRect = new RectF();
                    // The layout computes the target rectangle for the output size, so the
                    // overlay, sized like collageLayout, is scaled into the collage bitmap.
                    collageLayout.computeOverlayRect(outputRect, overlayRect);
                    canvas.drawBitmap(overlay, null, overlayRect, null);
                    // The mosaic result is drawn last with the same rectangle. The draw order is
                    // collage, stickers and text, then mosaic.
                    if (mosaicView != null)
                        canvas.drawBitmap(mosaicView.getMosaicEffectBitmap(), null, overlayRect, null);
                    // saveBitmap writes to a new media file, because no stream is passed.
                    resultBean[0] = saveBitmap(bitmap, null);
                } catch (Exception e) {
                    //失败时resultBean为空, 下面会提示失败
                } finally {
                    // The finally block posts even when composing throws, so the loading view is
                    // always hidden and a null result gives the failure toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventTracker.event("template_save_c")
                                    .put("eb_key1", templatePackage!=null?String.valueOf(templatePackage.packageId):"unknown")
                                    .put("eb_key2", editedFuncs != null && editedFuncs[0] != null ? editedFuncs[0] : "unknown").send();
                            loadingView.setVisibility(View.INVISIBLE);
                            if (resultBean[0] == null) {
                                Toast.makeText(TemplateActivity.this,
                                        R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                            } else {
                                showShareDialog(resultBean[0]);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * format -> xxxx,xxx,xxx
     * 收集本次编辑使用到了哪些功能
     */
    private String collectEditedFuncs() {
        // Builds a comma-separated list of the features that changed the image, in the order
        // stickers, filters, text, mosaic, adjust. Example: using stickers and adjust gives
        // "stickers,adjust", and using nothing gives an empty string.
        List<String> funcArray = new ArrayList<>();
        if (stickerAdditiveView != null && stickerAdditiveView.hasStickers()) {
            funcArray.add("stickers");
        }
        // The main filter counts unless it is the original filter.
        if (mainFilter != null && mainFilter != FilterManager.originalFilter.filter) {
            funcArray.add("filters");
        }
        if (textAdditiveView != null && textAdditiveView.isTextEdited()) {
            funcArray.add("text");
        }
        if (mosaicView != null && mosaicView.isModified()) {
            funcArray.add("mosaic");
        }
        if (adjustFilter != null && adjustFilter.isAdjusted()) {
            funcArray.add("adjust");
        }
        StringBuffer sb = new StringBuffer();
        if (funcArray.size() > 0) {
            for (int i = 0; i < funcArray.size(); i++) {
                // The last entry is appended without a trailing comma.
                if (i == funcArray.size() - 1) {
                    sb.append(funcArray.get(i));
                } else {
                    sb.append(funcArray.get(i) + ",");
                }
            }
        }
        return sb.toString();
    }

    private void showShareDialog(final MediaBean result) {
        if (result == null) {
            return;
        }
        // The share page opens only when this dialog is dismissed; it gets the saved bean and the
        // launch source, rebuilt from the stored ordinal.
        final ShareDialog shareMenu = new ShareDialog(this);
        shareMenu.prepare();
        shareMenu.show();
        shareMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ShareActivity.Companion.start(TemplateActivity.this,
                        result, 1, IntentFrom.values()[intentFrom], true);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the exit dialog appears instead of the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        // Confirming returns the current media list, in its possibly swapped order, with RESULT_OK
        // and finishes. The negative button only closes the dialog.
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.dialog_title);
        builder.setMessage(R.string.camera_done_dialog_content);
        builder.setNegativeButton(R.string.dialog_btn_no, null);
        builder.setPositiveButton(R.string.dialog_btn_yes,
                v -> {
                    Intent intent = new Intent();
                    intent.putExtra("select_path_list", mediaBeans);
                    setResult(RESULT_OK, intent);
                    finish();
                    return null;
                });
        builder.show();
    }

    /**
     * <b>将目前编辑好的图片保存在SD卡上</b>
     *
     * @param srcBitmap
     * @param stream 输出流, 为空时写入新建的图片文件
     */
    private MediaBean saveBitmap(@NonNull Bitmap srcBitmap, @Nullable OutputStream stream) {
        // Encodes the bitmap into memory with width, height, time and software tags, and writes it
        // to the given stream or to a new output file. When writing succeeded and a file was
        // obtained, the file is registered and a bean describing it is returned. Otherwise a toast
        // is posted (success if the write worked, failure if not) and null is returned.
        boolean result = false;
        File file = CameraUtils.getOutputMediaFile(1);
        if (stream == null && file != null) {
            try {
                stream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (stream != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ExifBuilder exifBuilder = new ExifBuilder();
                ExifTag tagImageWidth = exifBuilder.createTag(ExifBuilder.TAG_IMAGE_WIDTH, srcBitmap.getWidth());
                ExifTag tagImageLength = exifBuilder.createTag(ExifBuilder.TAG_IMAGE_LENGTH, srcBitmap.getHeight());
                // The EXIF date uses the colon-separated form with the US locale, so the digits
                // are not localized.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                String dateTime = dateFormat.format(new Date(System.currentTimeMillis()));
                ExifTag tagDateTime = exifBuilder.createTag(ExifBuilder.TAG_DATE_TIME, dateTime);
                ExifTag tagSoftware = exifBuilder.createTag(ExifBuilder.TAG_SOFTWARE, getApplicationInfo().name);
                exifBuilder.addTag(tagImageWidth);
                exifBuilder.addTag(tagImageLength);
                exifBuilder.addTag(tagDateTime);
                exifBuilder.addTag(tagSoftware);
                exifBuilder.writeTo(srcBitmap, bytes);
                // The whole encoded image is buffered first and then written to the stream in one
                // call.
                stream.write(bytes.toByteArray());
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
        if (result && file != null) {
            // Registers the file as a JPEG image with the bitmap's size; the returned bean carries
            // the new uri, the file path and the current time.
            Uri uri = CameraUtils.insertImage(this, file, "image/jpeg", System.currentTimeMillis(), null, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
            MediaBean bean = new MediaBean();
            bean.uri = uri;
            bean.path = file.getAbsolutePath();
            bean.date = System.currentTimeMillis();
            bean.width = srcBitmap.getWidth();
            bean.height = srcBitmap.getHeight();
            bean.type = 3;
            return bean;
        } else {
            final boolean saved = result;
            // The toast is posted to the main thread, because saveBitmap runs on the background
            // thread of saveEditedImage.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (saved) {
                        Toast.makeText(TemplateActivity.this,
                                R.string.global_tips_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TemplateActivity.this,
                                R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return null;
        }
    }


    @Override
    public void onEditFinish(boolean cancel, int barId) {
    }

    @Override
    public void onFilterChanged(GPUImageFilter filter) {
        // The new main filter affects every cell, so all cells are re-rendered.
        mainFilter = filter;
        refreshFilters();
    }

    @Override
    public void onAdjustChanged(AdjustFilter filter) {
        // Stores the adjust filter from the bar and re-renders every cell with it.
        this.adjustFilter = filter;
        refreshFilters();
    }

    /**
     * 滤镜变化后需要重新刷新滤镜
     */
    public void refreshFilters() {
        // Renders every thumbnail through a shared filter group on a background thread and gives
        // the results to the controller on the main thread. Each photo's own filter is added to
        // the group only for its own bitmap and removed right after, so it never carries over to
        // the next photo. Thumbnails are paired with mediaBeans by index.
        loadingView.setVisibility(View.VISIBLE);
        ThreadUtils.runSerial(new Runnable() {
            @Override
            public void run() {
                final GPUImageFilterGroupOptimize group = new GPUImageFilterGroupOptimize();
                if (mainFilter != null) {
                    group.addFilter(mainFilter);
                }
                if (adjustFilter != null) {
                    group.addFilter(adjustFilter);
                }
                final List<Bitmap> bitmaps = new ArrayList<>();
                int index = 0;
                for (Bitmap bitmap : thumbnails) {
                    GPUImageFilter imageFilter = filterByMedia.get(mediaBeans.get(index));
                    if (imageFilter != null) {
                        group.addFilter(imageFilter);
                    }
                    // Example: no main or adjust filter and a per-photo filter only on the second
                    // of three photos. The first and third reuse their raw thumbnails, and only
                    // the second is rendered.
                    if (group.getFilters().size() > 0) {
                        bitmaps.add(gpuImage.getBitmapWithFilterApplied(bitmap, group));
                    } else {
                        bitmaps.add(thumbnails.get(index));//如果是空滤镜就保留原来的bitmap
                    }
                    if (imageFilter != null) {
                        group.removeFilter(imageFilter);
                    }
                    index++;
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        collageController.setFilteredBitmaps(bitmaps);
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        });

    }

    private int spareCounter = 0;
    /**
     * When an ad fails, the manager is asked to load id 1088.
     */
    private AdListener adFailListener = new AdListenerAdapter() {
        @Override
        public void onAdFail(String scene, AdError error) {
            super.onAdFail(scene, error);
            AdManager.getInstance().loadAd(1088);
        }
    };

    @Override
    public String getPageName() {
        return "template";
    }

    @Override
    public void onTabChanged(int tabId) {
        // A store tab picked from a bar opens the store for the template-edit entry type, with the
        // chosen tab and the current media list.
        StoreActivity.launchStore(this, StoreActivity.EnterStoreType.EDIT_FROM_TEMPLATE,
                tabId, mediaBeans);
    }


    /**
     * Template bean currently applied; null until one is chosen and after its resource is removed.
     * Its package id is sent with the save event.
     */
    private TemplatePackageDataBean templatePackage;

    @Override
    public void onTemplateSelected(TemplatePackageDataBean bean) {
        // Reselecting the applied template does nothing; the check relies on the bean's equals.
        if (templatePackage != null&&templatePackage.equals(bean)) {
            return;
        }
        applyTemplate(bean);
    }

    private void applyTemplate(TemplatePackageDataBean bean) {
        // A template that cannot be converted leaves everything unchanged. Otherwise the layout,
        // the aspect ratio from the package size, and a cover built from the foreground and
        // background are set. Example: width 3 and height 4 give a ratio of 0.75 labeled "3:4".
        // The 1.0f factor avoids integer division, which would give 0, and a height of 0 yields an
        // infinite float rather than an exception.
        CollageTemplate layout = TemplateLayoutConverter.convert(bean);
        if (collageController != null && layout != null) {
            templatePkgName = bean.packageId;
            collageController.setLayout(layout);
            templatePackage = bean;
            int ratioWidth = bean.packageData.getWidth();
            int ratioHeight = bean.packageData.getHeight();
            collageController.setRatio(new CollageRatio(ratioWidth*1.0f /ratioHeight, ratioWidth + ":" + ratioHeight, R.drawable.icon_cutting_free));
            collageController.setRatioSize(ratioWidth,ratioHeight);
            collageController.setCoverBitmap(BitmapUtils.createTemplateBitmap(bean.packageData.getForeground(),
                    bean.packageData.getBackground(),ratioWidth,ratioHeight));
        }
    }

    private void dismissBar(BaseBarView bar) {
    }
}
