/*
 * Provides a full-screen camera preview with filters, stickers, tap focus, pinch zoom and photo
 * capture, plus the screen shown after a shot. Opening, previewing, closing, switching cameras and
 * rebuilding filters run on the "camera-op" HandlerThread through cameraHandler, while view
 * changes are posted back to the UI thread. The preview goes either to a plain SurfaceView or,
 * when GL preview is enabled, through GPUImage on a GLSurfaceView, where applyFilters chains
 * cameraFilter with the beauty, chosen and sticker filters. A capture passes through takePicture,
 * then is decoded or rendered off the camera thread, rotated and cropped to what the preview
 * showed, and either returned to an image-capture caller or shown in CameraDoneView. The owning
 * screen drives the lifecycle through selectDefaultCamera, resumeCamera, pauseCamera and
 * releaseCamera, and surfaceReady and pendingOpen hold back startPreview until the surface exists.
 */
package com.velvoro.module.camera.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.green.exif.ExifBuilder;
import com.green.exif.ExifTag;
import com.green.exif.ExifUtils;
import com.green.utils.BitmapUtils;
import com.green.utils.DensityUtils;
import com.green.utils.ThreadUtils;
import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.library.gpuimage.GPUImageRenderer;
import com.library.gpuimage.IAdjustFilter;
import com.library.gpuimage.OnFilterActualSizeChangeListener;
import com.velvoro.module.camera.bean.ImageDynamicStickerBean;
import com.velvoro.module.camera.filter.DynamicStickerFilter;
import com.velvoro.module.edit.activity.EditPhotoActivity;
import com.velvoro.module.edit.activity.PreviewPictureActivity;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.filter.base.FilterGroup;
import com.velvoro.module.share.activity.ShareActivity;
import com.velvoro.module.share.controller.IntentFrom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import photo.editor.pro.selfie.R;

import unnamed.ZoomGestureHelper;
import unnamed.StatsReporter;
import unnamed.FilterManager;
import unnamed.CameraResetEvent;
import unnamed.CameraController;
import unnamed.AutoFocusTouchHandler;
import unnamed.CameraUtils;
import unnamed.AdListenerAdapter;
import unnamed.AdListener;
import unnamed.CameraSettings;
import unnamed.ButtonCallback;
import unnamed.GuidePopupHelper;
import unnamed.AlertDialogBuilder;
import unnamed.ExtraFilter;
import unnamed.AutoFocusManager;
import unnamed.AdManager;
import unnamed.StickerFileParser;

/**
 * Implements the zoom, surface, touch, GL preview, done-view, control-panel, sticker and focus
 * callbacks, so each of these UI sources reports to this one object.
 */
public class CameraView extends FrameLayout implements ZoomGestureHelper.ZoomListener, SurfaceHolder.Callback,
        View.OnTouchListener,
        GPUImageRenderer.OnPreviewCallback,
        CameraDoneView.CameraDoneListener,
        ControlPanelView.ControlListener,
        ControlPanelDynamicStickerView.StickerChangeListener,
        AutoFocusManager.FocusListener {

    /**
     * Message codes read by messageCallback on the camera thread: the first runs cycleCamera, the
     * second triggers a periodic focusAt.
     */
    private static final int MESSAGE_CYCLE_CAMERA = 1;
    private static final int MESSAGE_AUTO_FOCUS = 2;


    /**
     * Started once in onFinishInflate and quit in onDetachedFromWindow, so camera calls stay off
     * the UI thread. The synchronized methods below run on it.
     */
    private HandlerThread cameraThread = new HandlerThread("camera-op");
    private Handler cameraHandler;
    /**
     * Created in openCamera and set to null in closeCamera, both on the camera thread. UI-thread
     * readers such as isFrontCamera and getCameraController therefore check for null first.
     */
    private CameraController cameraController;
    private ZoomGestureHelper zoomGestureHelper;
    private AutoFocusManager focusManager;
    private AutoFocusTouchHandler tapFocusHandler;

    private GuidePopupHelper guidePopupHelper;

    private GLSurfaceView glSurfaceView;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private CameraDoneView cameraDoneView;
    private View loadingView;

    private AutoFocusView autoFocusView;
    private ControlPanelView controlPanelView;

    /**
     * surfaceReady is true between surfaceCreated and surfaceDestroyed. pendingOpen records that
     * startPreview was called before the surface existed, so surfaceCreated can retry it.
     */
    private boolean surfaceReady;
    private boolean pendingOpen;
    private boolean cameraEnabled = true;
    /**
     * Guards against a second shutter while a capture is in flight. It is cleared in
     * handleCapturedBitmap, or in the catch block when takePicture throws.
     */
    private boolean takingPicture;
    private boolean useCompatFilter;
    private int filterMode;
    /**
     * Any non-zero level adds an ExtraFilter to the group and sends captures through the GPUImage
     * render path instead of the JPEG decode path.
     */
    private int beautyLevel;
    private int savedCameraId;
    /**
     * Only mode 1 changes behaviour: it forces the front camera in selectDefaultCamera and
     * restores the saved id in pauseCamera.
     */
    private int uiControlMode = 0;
    private GPUImage gpuImage;
    /**
     * chosenFilter is null whenever the original filter is selected (see onFilterChanged).
     * stickerFilter is null when no sticker is active. cameraFilter is always the first stage of
     * the group.
     */
    private GPUImageFilter chosenFilter;
    private GPUImageFilter stickerFilter;
    private GPUImageFilter cameraFilter;
    private FilterGroup filterGroup;
    /**
     * displayRotation is the device orientation snapped to 0, 90, 180 or 270. captureRotation
     * copies it at shutter time, so the crop math uses the angle the shot was taken at.
     */
    private int captureRotation;
    private int displayRotation;

    /**
     * Decided once in initViews and never changed. It selects both the preview surface and whether
     * gpuImage exists.
     */
    private boolean useGlPreview;

    private Context context;
    private CameraHost host;

    public void onHostDestroyed() {

    }

    public void onHostCreated() {

    }

    @Override
    public void onPreviewSizeChanged(int width, int height) {

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    public CameraView(@NonNull Context context) {
        this(context, null);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Child views are not looked up here. initViews runs from onFinishInflate, so this view must
     * be inflated from a layout that contains the expected child ids.
     */
    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views, and gpuImage in GL mode, must exist before any camera work is posted, since the
        // posted tasks use them.
        initViews();

        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive. The handler would then have no looper.
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper(), messageCallback);

        guidePopupHelper = new GuidePopupHelper(getContext(), null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The subscription receives CameraResetEvent in onEvent and is removed again in
        // onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Removes the listener that handleCapturedBitmap adds before each ad load, so the ad
        // manager does not keep referring to a detached view.
        AdManager.getInstance().removeListener(1004, adListener);
        cameraFilter = null;
        // quitSafely lets messages that are already due finish, then stops the looper. Later posts
        // to cameraHandler are not run.
        cameraThread.quitSafely();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        surfaceView = findViewById(com.skrr.ness.R.id.surface_view);
        glSurfaceView = findViewById(R.id.gl_surface_view);
        controlPanelView = findViewById(R.id.content_panel_view);
        // Mode 0 is the default. selectDefaultCamera and pauseCamera only act differently for
        // mode 1.
        setUIControlMode(0);
        autoFocusView = findViewById(R.id.auto_focus_view);
        context = getContext();

        // 是否使用 GLPreview 模式？
        useGlPreview = CameraSettings.isGlPreviewEnabled() && CameraUtils.hasCamera();
        // GL preview needs both the stored setting and at least one camera. Otherwise gpuImage
        // stays null and the SurfaceView path is used throughout.
        if (useGlPreview) {

            gpuImage = new GPUImage(context);
            // 检测硬件是否支持 GLES 加速
            if (!CameraUtils.supportsOes()) {
                // 仅仅使用 GLES 非加速版本
                useCompatFilter = true;
                // The plain variant is chosen when CameraUtils.supportsOes() is false, the OES one
                // otherwise. cameraFilter stays at the head of every group that applyFilters builds.
                cameraFilter = FilterManager.originalFilter.filter;
                gpuImage.setFilter(FilterManager.originalFilter.filter);
            } else {
                cameraFilter = FilterManager.originalOesFilter.filter;
                gpuImage.setFilter(FilterManager.originalOesFilter.filter);
            }
            // Binds GPUImage to the GL view and registers this object as the renderer's preview
            // callback.
            gpuImage.setGLSurfaceView(glSurfaceView);
            gpuImage.setOnPreviewCallback(this);
        }

        // Must follow the useGlPreview decision, since that flag chooses which surface is shown
        // and which holder reports surface events.
        setPreviewSurface(useGlPreview);

        controlPanelView.setOnControlListener(this);
        // The strength slider of an adjustable filter sets the strength of the filter in use.
        controlPanelView.getPanelFilterView().setOnFilterParamChangedListener(new ControlPanelFilterView.FilterParamListener() {
            @Override
            public void onParamChanged(int progress) {
                // When the original filter is active chosenFilter is null, so instanceof fails and
                // slider moves have no effect.
                if (chosenFilter instanceof IAdjustFilter) {
                    ((IAdjustFilter) chosenFilter).adjust(progress);
                }
            }

            @Override
            public void onParamCommitted(int value) {
            }
        });
        ((ControlPanelDynamicStickerView) findViewById(R.id.panel_dynami_sticker_view)).setOnDynamicStickerChangeListenter(this);

        // The focus manager gets this view and the focus indicator. Its focusAt calls are
        // scheduled from startPreview and messageCallback.
        focusManager = new AutoFocusManager(this, autoFocusView);

        // Touches on the focus overlay go to onTouch, which tries tap focus first and then pinch
        // zoom.
        autoFocusView.setOnTouchListener(this);

        cameraDoneView = findViewById(R.id.camera_done_view);
        cameraDoneView.setCallback(this);

        loadingView = findViewById(R.id.loading_animation);

        loadTestResBtn = findViewById(R.id.load_test_res_btn);
    }

    public void onOrientationChanged(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;

        // Rounds to the nearest quarter turn. For example, 50 becomes (95/90)*90 = 90, 44 becomes
        // 0, and 330 becomes 375/90*90 = 360, which % 360 turns into 0.
        displayRotation = ((orientation + 45) / 90 * 90) % 360;
        controlPanelView.rotateButtonsTo(displayRotation);
    }

    public void selectDefaultCamera() {
        int cameraId = CameraSettings.getCameraId();
        // Mode 1 forces the first front camera and saves the stored id, so pauseCamera can put it
        // back. With no front camera the stored id is kept.
        if (uiControlMode == 1) {
            savedCameraId = CameraSettings.getCameraId();
            int cameraCount = CameraUtils.getCameraCount();
            for (int i = 0; i < cameraCount; i++) {
                if (CameraUtils.isFrontCamera(i)) {
                    cameraId = i;
                    break;
                }
            }
        }
        // The id is stored before posting because openCamera reads it back from CameraSettings on
        // the camera thread.
        CameraSettings.setCameraId(cameraId);

        // This only opens the camera. The preview starts when resumeCamera, or a retry from
        // surfaceCreated, runs startPreview; the handler's queue order puts that after this open.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
    }

    public void resumeCamera() {
        // The size mode is refreshed before the preview restarts, so the panel matches the ratio
        // that applyCaptureTransform later reads.
        controlPanelView.refreshSizeMode();

        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                startPreview();
            }
        });

        controlPanelView.onBitmapReady(null);

        // Tracking in the done view is resumed or paused only while the view is visible.
        if (cameraDoneView.getVisibility() == VISIBLE) {
            cameraDoneView.resumeTracking();
        }
    }

    public void pauseCamera() {
        // stopPreview also clears pendingOpen, so a surface created while paused does not restart
        // the preview.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                stopPreview();
            }
        });

        if (cameraDoneView.getVisibility() == VISIBLE) {
            cameraDoneView.pauseTracking();
        }

        // In mode 1 the forced front camera is not kept: the id saved by selectDefaultCamera is
        // written back.
        if (uiControlMode == 1) {
            CameraSettings.setCameraId(savedCameraId);
        }
    }

    public void releaseCamera() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                closeCamera();
            }
        });
    }

    public boolean handleBackPressed() {
        // The done view gets first refusal, then the control panel. true means the back press was
        // consumed here.
        if (cameraDoneView.handleBackPress()) {
            return true;
        }
        return controlPanelView.handleBackPressed();
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // STEP 1 确定预览层
    //

    private void setPreviewSurface(boolean useGpuPreview) {
        // Only the visible surface's holder gets this callback, so surfaceCreated and
        // surfaceDestroyed always describe the active preview target.
        if (useGpuPreview) {
            surfaceView.setVisibility(GONE);
            glSurfaceView.setVisibility(VISIBLE);

            surfaceHolder = glSurfaceView.getHolder();
            surfaceHolder.addCallback(this);
        } else {
            glSurfaceView.setVisibility(GONE);
            surfaceView.setVisibility(VISIBLE);

            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (glSurfaceView != null) {
            glSurfaceView.setWillNotDraw(true);
        }
        if (surfaceView != null) {
            surfaceView.setWillNotDraw(true);
        }

        // If startPreview ran before the surface existed it set pendingOpen, and the preview is
        // retried now on the camera thread.
        surfaceReady = true;
        if (pendingOpen) {
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPreview();
                }
            });
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface releases the camera itself, not just the preview. A new openCamera is
        // needed before startPreview can proceed again.
        surfaceReady = false;
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                closeCamera();
            }
        });
    }


    //////////////////////////////////////////////////////////////////////////////
    //
    // STEP 2 打开摄像头
    //

    private void openCamera() {
        // If the CameraController constructor throws, cameraController keeps its previous value.
        // If init throws, the new controller stays assigned. In both cases the user only sees a
        // toast, posted to the UI thread.
        try {
            cameraController = new CameraController(CameraSettings.getCameraId());
            cameraController.init(0, CameraSettings.getTargetRatio());

        } catch (Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.camera_tips_cant_startcamera, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private synchronized void closeCamera() {
        // Runs on the camera thread. The focus view is a view, so its release is posted to the UI
        // thread.
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }

        if (autoFocusView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    autoFocusView.release();
                }
            });
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // STEP 3. 启动预览
    //

    private synchronized void startPreview() {
        // With no controller the call just returns. pendingOpen is set only when the surface is
        // missing, because only surfaceCreated retries.
        if (cameraController == null || !surfaceReady) {
            if (!surfaceReady) {
                pendingOpen = true;
            }
            return;
        }
        pendingOpen = false;

        try {
            List<String> supportedFocusModes = cameraController.getSupportedFocusModes();
            // Auto focus mode is used only when the camera lists it, and the focus manager is told
            // whether tap focus can work.
            if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                cameraController.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                if (focusManager != null) {
                    focusManager.setAutoFocusSupported(true);
                }
            } else {
                if (focusManager != null) {
                    focusManager.setAutoFocusSupported(false);
                }
            }

            Camera camera = cameraController.getCamera();
            // A return here leaves the whole method, so the delayed focus and guide popup below
            // are skipped. A RuntimeException caught below does not skip them.
            if (camera == null) return;

            boolean isCameraFront = CameraUtils.isFrontCamera(CameraSettings.getCameraId());
            int cameraToDisplayRotation = cameraController.getDisplayOrientation();
            if (isCameraFront) {
                // Front cameras mirror the preview, so the angle is reversed: 90 becomes 270 and
                // 270 becomes 90, while 0 stays 0 through the final % 360.
                cameraToDisplayRotation = (360 - cameraToDisplayRotation) % 360;
            }
            // The plain path attaches the holder and starts the camera's own preview. The GL path
            // hands the camera to GPUImage with the rotation, and with a flip for front cameras.
            if (!useGlPreview) {
                try {
                    cameraController.setPreviewDisplay(surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cameraController.startPreview();
            } else {
                gpuImage.setUpCamera(cameraController.getCamera(),
                        cameraToDisplayRotation,
                        isCameraFront /* is flip */,
                        false);
            }

            camera.getParameters().getPreviewSize();

            // Both gesture helpers are rebuilt on each start so they act on the current
            // controller, including after cycleCamera replaces it.
            zoomGestureHelper = new ZoomGestureHelper(getContext(), cameraController);
            zoomGestureHelper.setZoomListener(this);

            tapFocusHandler = new AutoFocusTouchHandler(getContext(), focusManager);
            tapFocusHandler.setSwipeListener(controlPanelView);

            // The stored flash mode is an index into FlashModes.names, which turns it into the
            // string the controller expects.
            cameraController.setFlashMode(CameraSettings.FlashModes.names[CameraSettings.getFlashMode()]);

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // View.postDelayed runs these on the UI thread about 500 ms after the preview starts, even
        // though startPreview itself runs on the camera thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                focusManager.focusAt(-1, -1);
            }
        }, 500);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                guidePopupHelper.show(6, CameraView.this);
            }
        }, 500);
    }

    public void autoFocus() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                // The camera's autoFocus runs only while the focus manager reports a focus in
                // progress, and its exceptions are dropped.
                if (cameraController != null && focusManager != null && focusManager.isFocusing()) {
                    try {
                        cameraController.autoFocus();
                    } catch (Exception e) {
                    }
                }
                // Removing the pending message first keeps at most one refocus queued. Repeated
                // calls just push it 500 ms further out.
                cameraHandler.removeMessages(MESSAGE_AUTO_FOCUS);
                cameraHandler.sendEmptyMessageDelayed(MESSAGE_AUTO_FOCUS, 500);
            }
        });
    }

    private synchronized void stopPreview() {
        pendingOpen = false;

        // pendingOpen is cleared even when there is no camera, so a stopped view is not restarted
        // by a later surfaceCreated.
        if (cameraController == null) return;

        cameraController.stopPreview();
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // STEP 4. 执行自拍
    //

    @Override
    public void onTimerFinished() {
        // All checks and the shutter run on the camera thread, where openCamera and closeCamera
        // also change the controller.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                // A missing camera or surface, or a shot already in flight, makes the timer tick a
                // no-op.
                if (cameraController == null || !surfaceReady || takingPicture) {
                    return;
                }

                takingPicture = true;

                CameraView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(VISIBLE);
                    }
                });
                try {
                    // The JPEG rotation comes from the sensor orientation and the current
                    // displayRotation (see getCurrentRotation).
                    cameraController.setRotation(getCurrentRotation());
                    final boolean mirror = cameraController.isFrontCamera();
                    final CameraController.CameraSize size = cameraController.getPreviewSize();
                    // The angle is copied now, so turning the device while the JPEG is processed
                    // does not change the crop.
                    captureRotation = displayRotation;
                    cameraController.takePicture(null, new CameraController.JpegCallback() {
                        @Override
                        public void onPictureTaken(final byte[] data) {
                            // Decoding and rendering run on a background thread, so neither the
                            // camera thread nor the UI thread waits on bitmap work.
                            ThreadUtils.runAsync(new Runnable() {
                                @Override
                                public void run() {
                                    // A filter, a beauty level or a sticker is drawn by GPUImage;
                                    // without them the JPEG decode branch below is taken.
                                    if (chosenFilter != null || beautyLevel != 0 || stickerFilter != null) {
                                        // 有额外滤镜时，通过 GPUImage 取得渲染后的图像
                                        gpuImage.takePicture(new GPUImage.PictureCallback() {
                                            @Override
                                            public void onPictureTaken(Bitmap bitmap) {
                                                // mirror is passed as false here. The front-camera
                                                // flip was already handed to GPUImage in
                                                // setUpCamera, and captureRotation is used as the
                                                // rotation.
                                                bitmap = applyCaptureTransform(bitmap, false, captureRotation, size);
                                                handleCapturedBitmap(bitmap);
                                            }
                                        });
                                        gpuImage.requestRender();
                                    } else {
                                        // The JPEG path uses the EXIF orientation the camera
                                        // wrote, and mirrors only front-camera shots when the
                                        // mirror setting is on.
                                        Bitmap bitmap = decodeCapture(data, mirror, size);
                                        handleCapturedBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    }, CameraSettings.getJpegQuality());
                } catch (RuntimeException e) {
                    // Clearing the flag lets the next shutter try again after takePicture throws.
                    takingPicture = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(GONE);
                            Toast.makeText(context, R.string.camera_tips_cant_takephoto, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void handleCapturedBitmap(Bitmap bitmap) {
        // A null bitmap skips both outcomes but still clears takingPicture and hides the loading
        // view below.
        if (bitmap != null) {
            boolean callerWantsImage = false;
            if (host != null && host.getIntent() != null) {
                String action = host.getIntent().getAction();
                // Either capture action means another app asked for a photo, so the result goes
                // back through the host instead of to the done view.
                callerWantsImage = TextUtils.equals(action, MediaStore.ACTION_IMAGE_CAPTURE)
                        || TextUtils.equals(action, MediaStore.ACTION_IMAGE_CAPTURE_SECURE);
            }
            if (callerWantsImage) {
                returnBitmapResult(bitmap);
            } else {
                cameraDoneView.showPhoto(bitmap, displayRotation);

                post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is added before loadAd so a failure callback for this load
                        // reaches adListener.
                        AdManager.getInstance().addListener(1004, adListener);
                        AdManager.getInstance().loadAd(1004);
                    }
                });
            }
        }
        // This runs on the background capture thread, so the loading view is hidden through a post
        // to the UI thread.
        takingPicture = false;
        post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(GONE);
            }
        });
    }

    private void returnBitmapResult(Bitmap bitmap) {
        Uri uri = null;
        // Callers reach this only with a non-null host and intent. When the caller passed
        // EXTRA_OUTPUT, the full image is also written to that Uri.
        Bundle bundle = host.getIntent().getExtras();
        if (bundle != null) {
            uri = bundle.getParcelable(MediaStore.EXTRA_OUTPUT);
        }
        OutputStream os = null;
        if (uri != null) {
            try {
                os = context.getContentResolver().openOutputStream(uri);
            } catch (Exception e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        if (os != null) {
            saveBitmapAsMedia(bitmap, os);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The result extra is shrunk to 128 px wide while keeping the aspect ratio. For example,
        // 3000x4000 gives scale 0.0427 and a 128x170 bitmap. Narrower images pass unchanged.
        if (width > 128) {
            float scale = 128f / width;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        final Bitmap result = bitmap;
        post(new Runnable() {
            @Override
            public void run() {
                // The host's activity result is set with the small bitmap in the "data" extra.
                host.setResultAndFinish(Activity.RESULT_OK, new Intent("inline-data").putExtra("data", result));
            }
        });
    }

    private Bitmap decodeCapture(byte[] data, boolean mirror, CameraController.CameraSize size) {
        // The EXIF orientation is read from the raw JPEG before decoding, since the decoded bitmap
        // carries no orientation.
        int rotation = ExifUtils.getOrientation(data);
        Bitmap bitmap = BitmapUtils.decodeByteArray(context, data);

        return applyCaptureTransform(bitmap, mirror && CameraSettings.shouldMirror(), rotation, size);
    }

    private Bitmap applyCaptureTransform(Bitmap bitmap, boolean mirror, int rotation, CameraController.CameraSize size) {
        if (bitmap == null) return null;

        // BitmapUtils.rotate is skipped when no mirror or turn is needed, and its null result ends
        // the transform.
        if (mirror || rotation != 0) {
            bitmap = BitmapUtils.rotate(bitmap, rotation, mirror, false);
        }

        if (bitmap == null) return null;

        RectF previewRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // 竖屏与横屏的原始比例是反过来的
        RectF virtualPreviewRect;
        // The view's sides are swapped for 90 or 270 degree shots, so the rectangle has the aspect
        // of what the user saw relative to the rotated bitmap.
        if (Math.abs(captureRotation % 360) == 90 || Math.abs(captureRotation % 360) == 270) {
            virtualPreviewRect = new RectF(0, 0, this.getHeight(), this.getWidth());
        } else {
            virtualPreviewRect = new RectF(0, 0, this.getWidth(), this.getHeight());
        }
        Matrix transformMatrix = new Matrix();
        transformMatrix.setRotate(captureRotation);
        // The view-shaped rectangle is scaled and centred inside the bitmap. For example, a
        // 3000x4000 bitmap and a 1080x1920 view give scale min(2.78, 2.08) = 2.08, and so the rect
        // (375, 0, 2625, 4000).
        transformMatrix.setRectToRect(virtualPreviewRect, previewRect, Matrix.ScaleToFit.CENTER);
        transformMatrix.mapRect(virtualPreviewRect);

        // 实际生效的尺寸
        int aspectMode = CameraSettings.getSizeMode();
        float targetRatio = 4f / 3f;
        // Size mode 1 targets a square. Mode 2 crops to the preview-shaped rect, or returns the
        // bitmap as is when every edge of that rect is within 1 px of the bitmap. Other modes
        // target 4:3.
        if(aspectMode == 1) {
            targetRatio = 1f;
        } else if(aspectMode == 2) {
            if(Math.abs(previewRect.left - virtualPreviewRect.left) < 1f &&
                    Math.abs(previewRect.top - virtualPreviewRect.top) < 1f &&
                    Math.abs(previewRect.right - virtualPreviewRect.right) < 1f &&
                    Math.abs(previewRect.bottom - virtualPreviewRect.bottom) < 1f) {
                // 整个图像都在显示范围之内
                return bitmap;
            }
            // 根据实际图像进行裁切
            bitmap = Bitmap.createBitmap(bitmap, (int)virtualPreviewRect.left, (int)virtualPreviewRect.top, (int)virtualPreviewRect.width(), (int)virtualPreviewRect.height());
            return bitmap;
        }

        // Nothing is cropped when the target equals the ratio the camera was set up with, or when
        // the preview size already matches within 0.01 (1280x960 gives 1.333 for 4:3).
        if(targetRatio == CameraSettings.getTargetRatio()) {
            return bitmap;
        }

        if(Math.abs(targetRatio - (float)size.width / size.height) <= 0.01f) {
            return bitmap;
        }
        // 比例不一致，还需要裁切
        bitmap = cropToPreview(bitmap, virtualPreviewRect, targetRatio, captureRotation);

        return bitmap;
    }

    public Bitmap cropToPreview(Bitmap bitmap,RectF rectF, float aspect,float ori) {
        if (bitmap == null) {
            return null;
        }
        // The angle is reduced by % 360. A negative value other than a multiple of 360 stays
        // negative and falls to the final branch.
        ori = ori % 360;
        Rect rect;
        int rectW = (int) rectF.width();
        int rectH = (int) rectF.height();
        // The 56 dp top bar is scaled from view pixels to bitmap pixels using the longer rect
        // side. For example, 168 px at 3x density, a 4000 px side and a 1920 px view give 350.
        int topBarHeight = DensityUtils.dpToPx(getContext(),56);
        int offset;
        if(rectW > rectH){
            offset = (int) (topBarHeight * ((float)rectW/getHeight()));
        }else{
            offset = (int) (topBarHeight * ((float)rectH/getHeight()));
        }
        // Each angle keeps the edge that was at the top of the screen: top for 0, right for 90,
        // left for 270, bottom otherwise. The crop is aspect times the rect's short side, and for
        // a square it is pushed past the top bar.
        if (ori == 0){
            rect = new Rect((int) rectF.left,(int)rectF.top,(int) rectF.right,(int) rectF.top + (int) (rectW*aspect));
            if (aspect == 1){
                rect.offset(0,offset);
            }
        }else if(ori == 90){
            rect = new Rect((int) (rectF.right-(int) (rectH*aspect)),(int)rectF.top,(int) rectF.right,(int) rectF.bottom);
            if (aspect == 1){
                rect.offset(-offset,0);
            }
        }else if(ori == 270){
            rect = new Rect((int) rectF.left,(int)rectF.top,(int) (rectF.left + (int) (rectH*aspect)),(int) rectF.bottom);
            if (aspect == 1){
                rect.offset(offset,0);
            }
        }else{
            rect = new Rect((int) rectF.left,(int) (rectF.bottom - (int) (rectW*aspect)),(int) rectF.right,(int) rectF.bottom);
            if (aspect == 1){
                rect.offset(0,-offset);
            }
        }

        // The rectangle must lie inside the bitmap, or Bitmap.createBitmap throws. With a
        // 2250x4000 rect and a 4:3 target, the crop is 2250x3000 from the top.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        if (newBitmap != null) {
            System.gc();
            bitmap = newBitmap;
        }

        return bitmap;
    }


    
    /**
     * A given os is used in place of a new file (no file is made or indexed then) and is closed
     * here. A MediaBean comes back only after a successful write to a new file; otherwise null.
     */
    private MediaBean saveBitmapAsMedia(@NonNull Bitmap bitmap, @Nullable OutputStream os) {
        boolean success = false;

        // A new output file is requested only when no stream was given. If both are null, nothing
        // is written and the failure toast is shown.
        File finalFile = os == null ? CameraUtils.getOutputMediaFile(1) : null;
        if (os == null && finalFile != null) {
            try {
                os = new FileOutputStream(finalFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (os != null) {
            try {
                // The bitmap is encoded with EXIF width, height, time and software tags into a
                // buffer, and the buffer is then copied to the stream in one write.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                
                ExifBuilder exifBuilder = new ExifBuilder();
                ExifTag widthTag = exifBuilder.createTag(ExifBuilder.TAG_IMAGE_WIDTH, bitmap.getWidth());
                ExifTag heightTag = exifBuilder.createTag(ExifBuilder.TAG_IMAGE_LENGTH, bitmap.getHeight());
                // EXIF keeps the date as "yyyy:MM:dd HH:mm:ss". Locale.US keeps the digits ASCII
                // on any device locale.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss",Locale.US);
                Date date = new Date(System.currentTimeMillis());
                String dateString = formatter.format(date);
                ExifTag dateTag = exifBuilder.createTag(ExifBuilder.TAG_DATE_TIME, dateString);
                ExifTag softwareTag = exifBuilder.createTag(ExifBuilder.TAG_SOFTWARE, getContext().getApplicationInfo().name);
                exifBuilder.addTag(widthTag);
                exifBuilder.addTag(heightTag);
                exifBuilder.addTag(dateTag);
                exifBuilder.addTag(softwareTag);
                
                exifBuilder.writeTo(bitmap, byteArrayOutputStream);

                os.write(byteArrayOutputStream.toByteArray());
                os.flush();
                os.close();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                // The stream is closed on failure too, since the successful close above was never
                // reached.
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (success && finalFile != null) {
            // Only a newly written file is added to the media store, and only that case returns a
            // MediaBean.
            Uri insertUri = CameraUtils.insertImage(context, finalFile, "image/jpeg", System.currentTimeMillis(), null, 0, bitmap.getWidth(), bitmap.getHeight());
            MediaBean mediaBean = new MediaBean();
            mediaBean.uri = insertUri;
            mediaBean.path = finalFile.getAbsolutePath();
            mediaBean.date = System.currentTimeMillis();
            mediaBean.width = bitmap.getWidth();
            mediaBean.height = bitmap.getHeight();
            mediaBean.type = 3;
            return mediaBean;
        }

        
        final boolean finalSuccess = success;
        // When a caller's stream is written successfully, no file exists and null is returned
        // without a toast. Any failure shows the toast on the main thread.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!finalSuccess) {
                    Toast.makeText(context, R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        return null;
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // STEP 5. 摄像头控制与滤镜相关
    //

    @Override
    public void onFilterChanged(GPUImageFilter filter) {
        // The two original filters are matched by simple class name. Choosing either clears
        // chosenFilter, so no extra stage is added and captures can use the JPEG path.
        if (filter != null && !TextUtils.equals(filter.getClass().getSimpleName(),
                FilterManager.originalFilter.filter.getClass().getSimpleName())
                && !TextUtils.equals(filter.getClass().getSimpleName(),
                FilterManager.originalOesFilter.filter.getClass().getSimpleName())) {
            this.chosenFilter = filter;
        } else {
            this.chosenFilter = null;
        }
        // The group is rebuilt on the camera thread, the same thread every other filter change
        // uses, so rebuilds run in the order they were requested.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                applyFilters();
            }
        });
    }

    @Override
    public void onBeautyLevelChanged(int level) {
        // A level of 0 leaves ExtraFilter out of the group.
        filterMode = 0;
        beautyLevel = level;
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                applyFilters();
            }
        });
    }

    @Override
    public void onStickerCleared() {
        // Clearing the sticker drops its stage from the next group. A parsed sticker replaces any
        // previous sticker filter.
        stickerFilter = null;
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                applyFilters();
            }
        });
    }

    @Override
    public void onStickerParsed(StickerFileParser stickerFileParser) {
        stickerFilter = new DynamicStickerFilter(stickerFileParser);
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                applyFilters();
            }
        });
    }

    /**
     * A sticker being downloaded; it is applied by onStickerParsed once installed.
     */
    @Override
    public void onStickerChanged(ImageDynamicStickerBean bean) {
    }

    @Override
    public void onMediaSelected(MediaBean item) {
        PreviewPictureActivity.start(context, item, false);
    }

    @Override
    public void onSwitchCameraRequested() {
        // Pending switch requests are dropped first, so rapid taps queue a single switch.
        cameraHandler.removeMessages(MESSAGE_CYCLE_CAMERA);
        cameraHandler.sendEmptyMessage(MESSAGE_CYCLE_CAMERA);
    }

    @Override
    public void onFlashModeChanged(final String flashMode) {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                // Flash changes are ignored while no camera is open, and errors from the
                // controller are dropped.
                if (cameraController != null) {
                    try {
                        cameraController.setFlashMode(flashMode);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public void onCloseRequested() {
        if (host != null) {
            host.close();
        }
    }

    @Override
    public void onSettingsRequested() {
        if (host != null) {
            host.openSettings();
        }
    }

    @Override
    public boolean isFrontCamera() {
        // Reports false while no camera is open, which is the case between closeCamera and
        // openCamera.
        if (cameraController != null) {
            return cameraController.isFrontCamera();
        }
        return false;
    }

    private void applyFilters() {
        // Stages are chained in a fixed order: camera input, beauty, chosen filter, then sticker.
        // A new ExtraFilter is made on each rebuild. Without GL preview the group is built but not
        // applied, since gpuImage is null.
        FilterGroup group = new FilterGroup();
        group.addFilter(cameraFilter);

        if (beautyLevel != 0) {
            group.addFilter(new ExtraFilter(getContext(), beautyLevel));
        }
        if (chosenFilter != null) {
            group.addFilter(chosenFilter);
        }
        if (stickerFilter != null) {
            group.addFilter(stickerFilter);
        }

        this.filterGroup = group;
        if (gpuImage != null) {
            gpuImage.setFilter(group);
        }

        // 通知滤镜当前的显示模式
        onDisplayModeChanged(CameraSettings.getSizeMode());
    }

    private void cycleCamera() {
        int cameraCount = CameraUtils.getCameraCount();
        // With no cameras nothing is touched. Otherwise the ids cycle in order, so with two
        // cameras, id 1 wraps to 0.
        if (cameraCount < 1) return;

        // The whole stop, close, open and start sequence runs in one camera-thread message, so no
        // other queued camera task can run between the steps.
        stopPreview();
        closeCamera();
        int cameraId = CameraSettings.getCameraId();
        cameraId = (cameraId + 1) % cameraCount;
        CameraSettings.setCameraId(cameraId);
        openCamera();
        startPreview();
    }

    public void restartCamera() {
        // The same full sequence as a switch, but it keeps the current camera id.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                stopPreview();
                closeCamera();
                openCamera();
                startPreview();
            }
        });
    }

    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CYCLE_CAMERA:
                    cycleCamera();
                    break;
                // The refocus runs only with an open camera and a focus manager, and it is skipped
                // when the stored flash mode is 1. Returning false does not change anything, since
                // no further handling follows.
                case MESSAGE_AUTO_FOCUS:
                    if (cameraController != null) {
                        if (focusManager == null) {
                            return false;
                        }
                        if (CameraSettings.getFlashMode() != 1) {
                            focusManager.focusAt(-1, -1);
                        }
                    }
                    break;
            }
            return false;
        }
    };

    //////////////////////////////////////////////////////////////////////////////
    //
    // STEP 6. 手动对焦功能
    //

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.d("Test", "do auto-focus");
        // Tap focus gets the event first, then pinch zoom. Both helpers are null until
        // startPreview succeeds, so touches before that are not consumed.
        if (tapFocusHandler != null && tapFocusHandler.handleTouch(event)) {
            return true;
        }
        Log.d("Test", "Scale Zoom");

        return zoomGestureHelper != null && zoomGestureHelper.handleTouchEvent(event);
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // STEP 7. 焦距控制
    //


    @Override
    public CameraController getCameraController() {
        return cameraController;
    }

    @Override
    public int getPreviewWidth() {
        return getWidth();
    }

    @Override
    public int getPreviewHeight() {
        return getHeight();
    }

    public int getCurrentRotation() {
        if (cameraController == null) return 0;

        // 根据摄像头朝向与当前屏幕方向计算拍照方向
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // The result matches the standard Android capture rotation. A back camera with orientation
        // 90 and display 90 gives 180, and a front camera with orientation 270 and display 90
        // gives (270 - 90 + 360) % 360 = 180.
        Camera.getCameraInfo(cameraController.getCameraId(), cameraInfo);

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (cameraInfo.orientation - displayRotation + 360) % 360;
        }
        return (cameraInfo.orientation + displayRotation) % 360;
    }
    /**
     * Looked up in initViews.
     */
    private View loadTestResBtn;

    /**
     * The host supplies the caller's intent for capture requests and handles close, settings and
     * returning a result.
     */
    public void setCameraHost(CameraHost host) {
        this.host = host;
    }

    public void setEntranceDynamicStickerPkgName(String entranceDynamicStickerPkgName) {
        if (controlPanelView != null) {
            controlPanelView.setEntranceDynamicStickerPkgName(entranceDynamicStickerPkgName);
        }
    }

    @Override
    public void onSave(Bitmap bitmap) {
        // 分享当前图像
        MediaBean mediaBean = saveBitmapAsMedia(bitmap, null);

        if (mediaBean != null) {
            controlPanelView.setSelectedMedia(mediaBean);
            ShareActivity.Companion.start((Activity) this.getContext(), mediaBean, 0, null, false);
        }
        // The panel gets the bitmap and the share is reported even when saving failed.
        controlPanelView.onBitmapReady(bitmap);

        StatsReporter.logShare();
    }

    @Override
    public void onEdit(Bitmap bitmap) {
        // 编辑当前图像
        EditPhotoActivity.setPendingBitmap(bitmap);
        // The bitmap is handed over through a static before launch, not through the intent.
        EditPhotoActivity.launchWithType(getContext(), null, IntentFrom.CAMERA_PREVIEW_EDIT, null);

        StatsReporter.logEdit();
    }

    @Override
    public void onClose(final CameraDoneView view) {
        // Discarding the shot asks for confirmation. Only "yes" restarts the camera, hides the
        // done view and reports a retake.
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
        dialogBuilder.setTitle(R.string.dialog_title);
        dialogBuilder.setMessage(R.string.camera_done_dialog_content);
        dialogBuilder.setNegativeButton(R.string.dialog_btn_no, null);
        dialogBuilder.setPositiveButton(R.string.dialog_btn_yes, new ButtonCallback() {
            @Override
            public Object invoke(Object o) {
                return onConfirm((View) o);
            }

            public Unit onConfirm(View clicked) {
                restartCamera();
                view.hide();

                StatsReporter.logRetake(null);
                return null;
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void onDisplayModeChanged(int displayMode) {
        // Runs only after applyFilters has built a group at least once.
        if (filterGroup == null) return;

        // 如果滤镜实现了此方法，需要通知滤镜当前样式
        List<OnFilterActualSizeChangeListener> listeners = new ArrayList<>();
        // Size listeners are gathered from the merged filters, from filters one level inside
        // nested groups, and from the group itself. Deeper nesting is not searched.
        List<GPUImageFilter> filters = filterGroup.getMergedFilters();
        if (filters != null && filters.size() > 0) {
            for (GPUImageFilter filter : filters) {
                if (filter instanceof OnFilterActualSizeChangeListener) {
                    listeners.add((OnFilterActualSizeChangeListener) filter);
                }
                if (filter instanceof GPUImageFilterGroup) {
                    List<GPUImageFilter> innerFilters = ((GPUImageFilterGroup) filter).getMergedFilters();
                    if (innerFilters != null && innerFilters.size() > 0) {
                        for (GPUImageFilter innerFilter : innerFilters) {
                            if (innerFilter instanceof OnFilterActualSizeChangeListener) {
                                listeners.add((OnFilterActualSizeChangeListener) innerFilter);
                            }
                        }
                    }
                }
            }
        }
        if (filterGroup instanceof OnFilterActualSizeChangeListener){
            listeners.add((OnFilterActualSizeChangeListener) filterGroup);
        }
        if (listeners.size() <= 0) return;

        int width = getPreviewWidth();
        int height = getPreviewHeight();
        RectF rect = new RectF();
        // Rectangles for a 1080 px wide view: mode 1 is a square below the 56 dp bar, (0, 168,
        // 1080, 1248) at 3x density. Mode 0 is 4:3 from the top, with bottom at 1440. Other modes
        // use the full view.
        if (displayMode == 1) {
            // 正方形预览模式
            int offsetY = DensityUtils.dpToPx(getContext(), 56);
            rect.set(0, offsetY, width, offsetY + width);
        } else if (displayMode == 0) {
            // 4:3 预览模式
            float bottom = width * 4f / 3f;
            rect.set(0, 0, width, bottom);
        } else {
            // 全屏预览模式
            rect.set(0, 0, width, height);
        }


        // 通知滤镜当前预览窗口大小
        for (OnFilterActualSizeChangeListener listener : listeners) {
            // Every listener gets the full view size together with the visible part of it.
            listener.onFilterActualSizeChanged(width, height, rect);
        }

    }

    public boolean isDoneViewVisible() {
        return cameraDoneView != null && cameraDoneView.getVisibility() == VISIBLE;
    }

    public void setUIControlMode(int mode) {
        uiControlMode = mode;
    }

    /**
     * gpuImage exists only in GL preview mode; without it the camera is still restarted and the
     * done view hidden.
     */
    @Subscribe
    public void onEvent(CameraResetEvent event) {
        // The GL image is cleared before the restart is queued. Any exception is logged, so the
        // event bus never sees it.
        try {
            if (gpuImage != null) {
                gpuImage.deleteImage();
            }
            restartCamera();
            cameraDoneView.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdListener adListener = new AdListenerAdapter() {
        @Override
        public void onAdFail(String placeId, com.skrr.ness.dispatch.AdError error) {
            super.onAdFail(placeId, error);
            // A failed ad load triggers a load of another placement id.
            AdManager.getInstance().loadAd(1088);
        }
    };

    /**
     * Implemented by the owning screen. getIntent decides whether a capture returns a result, and
     * setResultAndFinish delivers the thumbnail.
     */
    public interface CameraHost {
        void openSettings();

        void close();

        Intent getIntent();

        void setResultAndFinish(int resultCode, Intent data);
    }
}
