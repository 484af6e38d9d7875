/*
 * Runs the camera screen's control overlay: after inflation it looks up its child views, sets each
 * button's modes from the values stored in CameraSettings, and makes this view the tap interceptor
 * for every button. Every tap goes through allowSwitch, which either blocks it (during a
 * countdown, or flash on the front camera) or stores the new setting, reports stats and forwards a
 * command to the host's ControlListener. The shutter path runs startTimer, which either finishes
 * at once or drives a CountDownTimer whose ticks set countingDown. Filter, beauty and sticker
 * panels are shown and hidden through one PanelLayoutController, which setScreenMode and
 * handleBackPressed also query. The view registers with EventBus in onFinishInflate and
 * unregisters on detach.
 */
package com.velvoro.module.camera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.green.utils.PrefUtils;
import com.library.gpuimage.GPUImageFilter;
import com.velvoro.module.camera.bean.FilterItem;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.activity.StoreActivity;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import photo.editor.pro.selfie.R;

import unnamed.ApplyRequestEvent;
import unnamed.AutoFocusTouchHandler;
import unnamed.ButtonType;
import unnamed.CameraSettings;
import unnamed.EventTracker;
import unnamed.FilterManager;
import unnamed.PanelLayoutController;
import unnamed.ResChangeEvent;
import unnamed.StatsReporter;

public class ControlPanelView extends ConstraintLayout implements
        AutoFocusTouchHandler.TouchCallbackListener,
        ControlPanelBeautyView.BeautyLevelListener,
        ControlPanelFilterView.FilterCallback,
        ControlPanelImgView.ModeSwitchInterceptor,
        PanelActionListener
{
    // --- Background and panel overlays ---
    private ControlPanelBgView bgView;
    /**
     * Filled from FilterManager.loadFilterGroups(true) on inflate and again on every filter
     * ResChangeEvent; its current filter name goes into the capture stats.
     */
    private ControlPanelFilterView filterPanelView;
    private ControlPanelBeautyView beautyPanelView;
    /**
     * Supplies the sticker id for capture stats ("" when no sticker is selected) and receives
     * selectByPkgName for a pending entrance package.
     */
    private ControlPanelDynamicStickerView dynamicStickerView;
    private View stickerPointView; // shown until the dynamic sticker tab has been opened once

    // --- Buttons ---
    private ControlPanelImgView closeButton;
    private ControlPanelImgView sizeModeButton;
    /**
     * While the front camera is active this button shows index 0, but the stored flash mode is
     * left unchanged, so the index shown and CameraSettings can differ.
     */
    private ControlPanelImgView flashButton;
    /**
     * Each tap's value is written to CameraSettings as the timer mode, which startTimer reads on
     * the next shutter tap.
     */
    private ControlPanelImgView timerButton;
    private ControlPanelImgView settingButton;
    private ControlPanelImgView rotateCameraButton;
    private ControlPanelImgView filterButton;
    private ControlPanelImgView beautyButton;
    /**
     * Both shutter buttons get the same TAKE_PHOTO mode, so either one starts the same capture
     * path in allowSwitch.
     */
    private TakePhotoButton takePhotoButton;
    private SmallTakePhotoButton smallTakePhotoButton;
    /**
     * Shows the last bitmap passed to onBitmapReady and, when tapped, hands selectedMedia to the
     * host.
     */
    private ControlPanelImgView albumButton;

    private TextView toastView; // shows the filter name or beauty level, then fades out over 1s

    private PanelLayoutController stateManager; // shows and hides the bottom panels

    /**
     * Most allowSwitch cases call this without a null check, so the host must set it before any
     * button can be tapped.
     */
    private ControlListener controlListener;

    private int beautyLevel = 0; // 0 = off; reported with the capture stats

    /**
     * Holds the most recent countdown so onDetachedFromWindow can cancel it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Passed unchanged to onMediaSelected on an album tap; it stays null until setSelectedMedia is
     * called.
     */
    private MediaBean selectedMedia;

    /**
     * Set to true on each tick and cleared in onFinish and on detach, so it is false from the
     * shutter tap until the first tick arrives.
     */
    private volatile boolean countingDown; // blocks all taps except action 0 while true

    private String pendingStickerPkgName = null; // selected once the sticker tab opens

    /**
     * Last mode passed to setScreenMode; the filter and beauty panels reapply it to the small
     * shutter.
     */
    private int displayMode = 0;

    /**
     * All child references stay null until onFinishInflate, so nothing that touches them may run
     * before inflation finishes.
     */
    public ControlPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ControlPanelView(Context context) {
        this(context, null, 0);
    }

    public ControlPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout preview skips all setup, so it never touches CameraSettings, FilterManager or
        // EventBus.
        if (isInEditMode()) {
            return;
        }
        bgView = findViewById(R.id.bg_main);
        bgView.setCallback(this);
        // Starts from the stored size mode so the background matches the index that bindButtons
        // gives the size button.
        bgView.setModeIndex(CameraSettings.getSizeMode());

        Group photoGroup = findViewById(R.id.group_photo);
        // The Group ties the visibility of the album, shutter and beauty buttons together.
        photoGroup.setReferencedIds(new int[]{R.id.ibtn_album, R.id.ibtn_take_photo, R.id.ibtn_beauty});

        filterPanelView = findViewById(R.id.panel_filter_view);
        filterPanelView.setData(FilterManager.getInstance().loadFilterGroups(true));
        filterPanelView.setCallback(this);
        filterPanelView.setPosition(ControlPanelFilterView.FilterPosition.CAMERA);

        beautyPanelView = findViewById(R.id.panel_beauty_view);
        beautyPanelView.setOnBeautyLevelSelectedListener(this);

        dynamicStickerView = findViewById(R.id.panel_dynami_sticker_view);
        toastView = findViewById(R.id.txt_filter_toast);

        stateManager = new PanelLayoutController();
        // Must exist before setScreenMode or handleBackPressed run, as both use it.
        stateManager.attach(this);

        // The buttons are bound only after the panels are found, because allowSwitch and
        // setScreenMode use both.
        bindButtons();

        // Registered last, so events only arrive once filterPanelView is set; each inflate must be
        // paired with the unregister in onDetachedFromWindow.
        EventBus.getDefault().register(this);

        // stickerPointView stays null until this posted runnable runs. The null checks in the
        // sticker case and in showStickerPanel cover that gap.
        post(new Runnable() {
            @Override
            public void run() {
                stickerPointView = findViewById(R.id.point_dynamisticker);
                stickerPointView.setVisibility(
                        PrefUtils.getBoolean(getContext(), "SP_KEY_IS_DYNAMIC_STICKER_CLICKED")
                                ? View.GONE : View.VISIBLE
                );
            }
        });
    }

    /**
     * Reapplies the stored size mode to every child through setScreenMode and then resynchronises
     * the background index with it.
     */
    public void refreshSizeMode() {
        setScreenMode(CameraSettings.getSizeMode());
        bgView.setModeIndex(CameraSettings.getSizeMode());
    }

    @Subscribe
    public void onEvent(ResChangeEvent event) {
        if (event.resType == LocalResManager.ResType.FILTER) {
            filterPanelView.dismissParamPopup();
            filterPanelView.setData(FilterManager.getInstance().loadFilterGroups(true));
            if (controlListener != null) {
                controlListener.onFilterChanged(FilterManager.originalFilter.filter);
            }
        }
    }

    @Subscribe
    public void onEvent(ApplyRequestEvent event) {
        if (event.resType == LocalResManager.ResType.FILTER) {
            filterPanelView.selectTitleByKey(event.resId);
        }
    }

    /**
     * Each button gets its mode list and this view as interceptor, so every tap reaches
     * allowSwitch. The size, flash and timer buttons start at their stored index instead of a
     * fixed list.
     */
    private void bindButtons() {
        closeButton = findViewById(R.id.ibtn_close);
        closeButton.setModes(new ButtonType.Mode[]{ButtonType.CLOSE});
        closeButton.setSwitchInterceptor(this);

        sizeModeButton = findViewById(R.id.ibtn_size_mode);
        sizeModeButton.setModes(CameraSettings.getSizeMode(), ButtonType.SIZE_MODE);
        sizeModeButton.setSwitchInterceptor(this);

        rotateCameraButton = findViewById(R.id.ibtn_rotate_camera);
        rotateCameraButton.setModes(new ButtonType.Mode[]{ButtonType.ROTATE_CAMERA});
        rotateCameraButton.setSwitchInterceptor(this);

        flashButton = findViewById(R.id.ibtn_flash);
        // A stored flash mode of 3 is not shown. cycleFlashMode writes the advanced index back to
        // CameraSettings, so the next launch starts from it too.
        int restoredMode = getCurrentFlashMode();
        if (restoredMode == 3) {
            restoredMode = cycleFlashMode(); // mode 3 is not restored; advance to the next mode
        }
        flashButton.setModes(restoredMode, ButtonType.FLASH);
        flashButton.setSwitchInterceptor(this);

        timerButton = findViewById(R.id.ibtn_timer);
        timerButton.setModes(CameraSettings.getTimerMode(), ButtonType.TIMER);
        timerButton.setSwitchInterceptor(this);

        settingButton = findViewById(R.id.ibtn_setting);
        settingButton.setModes(new ButtonType.Mode[]{ButtonType.SETTING});
        settingButton.setSwitchInterceptor(this);

        filterButton = findViewById(R.id.ibtn_filter);
        filterButton.setModes(new ButtonType.Mode[]{ButtonType.FILTER});
        filterButton.setSwitchInterceptor(this);

        beautyButton = findViewById(R.id.ibtn_beauty);
        beautyButton.setModes(new ButtonType.Mode[]{ButtonType.BEAUTY});
        beautyButton.setSwitchInterceptor(this);

        takePhotoButton = findViewById(R.id.ibtn_take_photo);
        takePhotoButton.setModes(new ButtonType.Mode[]{ButtonType.TAKE_PHOTO});
        takePhotoButton.setSwitchInterceptor(this);

        smallTakePhotoButton = findViewById(R.id.ibtn_small_take_photo);
        smallTakePhotoButton.setModes(new ButtonType.Mode[]{ButtonType.TAKE_PHOTO});
        smallTakePhotoButton.setSwitchInterceptor(this);

        albumButton = findViewById(R.id.ibtn_album);
        albumButton.setModes(new ButtonType.Mode[]{ButtonType.ALBUM});
        albumButton.setSwitchInterceptor(this);
    }

    /**
     * Reads flash mode directly from CameraSettings on every call — not cached in a field.
     */
    private int getCurrentFlashMode() {
        return CameraSettings.getFlashMode();
    }

    /**
     * Replaces any earlier listener; a null listener makes startTimer return without capturing.
     */
    public void setOnControlListener(ControlListener listener) {
        this.controlListener = listener;
    }

    /**
     * Returns false to block the tap, true otherwise.
     */
    @Override
    public boolean allowSwitch(ButtonType.Mode action) {
        // while counting down, only the close action is allowed through
        if (countingDown && action.getAction() != ButtonType.ACTION_CLOSE) {
            return false;
        }

        // Any action not blocked above, including one with no case here, reaches the final return
        // true.
        switch (action.getAction()) {
            case ButtonType.ACTION_CLOSE: // close button
                controlListener.onCloseRequested();
                break;

            case ButtonType.ACTION_SIZE_MODE: // size mode
                // The background advances its own index; the value the button carries is what gets
                // stored, so the two stay in step only if they start equal.
                bgView.nextMode();
                // The new mode is stored first. reportSizeMode only reports stats.
                CameraSettings.setSizeMode(action.getValue());
                reportSizeMode(action.getValue());
                break;

            case ButtonType.ACTION_ROTATE_CAMERA: // flip front/back camera
                // isFrontCamera reports the camera before the flip. Going front to back restores
                // the saved flash mode. Going back to front shows and sets mode 0 but keeps the
                // saved mode for the way back.
                if (controlListener.isFrontCamera()) {
                    // The stored mode indexes FlashModes.names, so the host gets a name such as
                    // "off" rather than an index.
                    controlListener.onFlashModeChanged(CameraSettings.FlashModes.names[getCurrentFlashMode()]);
                    flashButton.setModeIndex(getCurrentFlashMode());
                    StatsReporter.reportCameraSwitch("back");
                } else {
                    // flash is shown and set as mode 0
                    controlListener.onFlashModeChanged(CameraSettings.FlashModes.names[0]);
                    flashButton.setModeIndex(0);
                    StatsReporter.reportCameraSwitch("front");
                }
                // Sent after the flash update because isFrontCamera above must still report the
                // camera from before the flip.
                controlListener.onSwitchCameraRequested();
                break;

            case ButtonType.ACTION_FLASH: { // flash button

                // Returning false on the front camera leaves both the button and the stored flash
                // mode unchanged.
                if (controlListener.isFrontCamera()) {
                    return false; // blocked on the front camera
                }

                // cycleFlashMode stores the new index before the host hears of it, so
                // getCurrentFlashMode already returns the new mode.
                String flashMode = CameraSettings.FlashModes.names[cycleFlashMode()];
                controlListener.onFlashModeChanged(flashMode);
                reportFlashMode(flashMode);
                break;
            }

            case ButtonType.ACTION_TIMER: // timer
                EventTracker.event("camera_time_c").send();
                CameraSettings.setTimerMode(action.getValue());
                break;

            case ButtonType.ACTION_SETTING:
                controlListener.onSettingsRequested();
                break;

            case ButtonType.ACTION_FILTER: // filter tab open
                EventTracker.event("camera_filter_c").send();
                showFilterPanel();
                break;

            case ButtonType.ACTION_TAKE_PHOTO: { // take photo
                // The stats below are reported right after startTimer returns, before any
                // countdown ends, using the settings as they are at the tap.
                startTimer();

                boolean isFront = controlListener.isFrontCamera();
                // Size mode 1 is "1:1", 2 is "full", and any other value is reported as "3:4".
                int sizeMode = CameraSettings.getSizeMode();
                String ratio = sizeMode == 1 ? "1:1"
                        : sizeMode == 2 ? "full"
                        : "3:4";

                String timer = "unknown";
                // A timer value that matches none of the four modes is reported as "unknown".
                int timerMode = CameraSettings.getTimerMode();
                if (timerMode == ButtonType.TIMER_OFF.getValue()) {
                    timer = "off";
                } else if (timerMode == ButtonType.TIMER_3S.getValue()) {
                    timer = "3s";
                } else if (timerMode == ButtonType.TIMER_5S.getValue()) {
                    timer = "5s";
                } else if (timerMode == ButtonType.TIMER_10S.getValue()) {
                    timer = "10s";
                }
                // The flash name comes from the stored mode, so on the front camera it can name a
                // mode other than the 0 the button shows.
                StatsReporter.reportCapture(filterPanelView.getCurrentFilter().name,
                        dynamicStickerView.getCurrentImageDynamicStickerBean() == null ? ""
                                : dynamicStickerView.getCurrentImageDynamicStickerBean().stickerId,
                        beautyLevel, isFront ? "front" : "back", ratio,
                        CameraSettings.FlashModes.names[getCurrentFlashMode()], timer);
                break;
            }

            case ButtonType.ACTION_ALBUM:
                // selectedMedia may still be null if setSelectedMedia was never called.
                controlListener.onMediaSelected(selectedMedia);
                StatsReporter.reportConfirm();
                break;

            case ButtonType.ACTION_BEAUTY: // beauty tab open
                EventTracker.event("camera_beauty_c").send();
                showBeautyPanel();
                break;

            case ButtonType.ACTION_STICKER: // sticker tab open
                EventTracker.event("camera_aisticker_c").send();
                showStickerPanel();
                // The dot is null only before the posted lookup in onFinishInflate has run;
                // showStickerPanel has already saved the same preference either way.
                if (stickerPointView != null) {
                    stickerPointView.setVisibility(View.GONE);
                    PrefUtils.putBoolean(getContext(), "SP_KEY_IS_DYNAMIC_STICKER_CLICKED", true);
                }
                if (dynamicStickerView != null && pendingStickerPkgName != null) {
                    // The pending name is cleared before selecting, so it is applied once and a
                    // later sticker tap does not reselect it.
                    String pkgName = pendingStickerPkgName;
                    pendingStickerPkgName = null;
                    dynamicStickerView.selectByPkgName(pkgName);
                }
                break;
        }
        return true;
    }

    /**
     * Maps flash names to stat labels, with "torch" shortened to "t"; any other name reports
     * nothing.
     */
    private void reportFlashMode(String mode) {
        if ("off".equals(mode)) {
            StatsReporter.reportFlash("off");
        } else if ("auto".equals(mode)) {
            StatsReporter.reportFlash("auto");
        } else if ("on".equals(mode)) {
            StatsReporter.reportFlash("on");
        } else if ("torch".equals(mode)) {
            StatsReporter.reportFlash("t");
        }
    }

    /**
     * Only values 0, 1 and 2 are reported; any other value is dropped.
     */
    private void reportSizeMode(int value) {
        if (value == 0) {
            StatsReporter.reportRatio("3:4");
        } else if (value == 1) {
            StatsReporter.reportRatio("1:1");
        } else if (value == 2) {
            StatsReporter.reportRatio("full");
        }
    }

    /**
     * Advances to the next flash mode, stores it and returns its index.
     */
    private int cycleFlashMode() {
        // Wraps modulo the number of flash ids, so the last index goes back to 0; with four ids, 3
        // becomes (3 + 1) % 4 = 0.
        int current = getCurrentFlashMode();
        int next = (current + 1) % CameraSettings.FlashModes.ids.length;
        CameraSettings.setFlashMode(next);
        return next;
    }

    private void startTimer() {
        if (controlListener == null) {
            // Without a listener there is neither a countdown nor an onTimerFinished call, so no
            // capture happens.
            return;
        }

        // The filter parameter popup is closed before every capture, whether or not a countdown
        // follows.
        filterPanelView.dismissParamPopup();

        int timerMode = CameraSettings.getTimerMode();

        if (timerMode == ButtonType.TIMER_OFF.getValue()) {
            controlListener.onTimerFinished(); // timer off: no countdown
            return;
        }

        // A timer value other than off that matches none of the three lengths leaves duration at
        // 0, which gives a 500 ms countdown.
        long duration = 0;
        if (timerMode == ButtonType.TIMER_3S.getValue()) {
            duration = 3000;
        } else if (timerMode == ButtonType.TIMER_5S.getValue()) {
            duration = 5000;
        } else if (timerMode == ButtonType.TIMER_10S.getValue()) {
            duration = 10000;
        }
        // the countdown runs half a second longer than the timer length
        countDownTimer = new CountDownTimer(duration + 500, 1000) {
            @Override
            public void onTick(long l) {
                countingDown = true;
                // Integer division truncates the time left, so the extra 500 ms makes the first
                // tick of a 3 s timer read 3500 / 1000 = "3s" instead of "2s".
                int seconds = (int) (l / 1000);
                bgView.showToast(String.format(Locale.getDefault(), "%ds", seconds));
            }

            @Override
            public void onFinish() {
                // Cleared before the host is called, so taps from onTimerFinished onwards are no
                // longer blocked.
                countingDown = false;
                bgView.hideToast();
                controlListener.onTimerFinished();
            }
        };
        countDownTimer.start();
    }

    /**
     * Reapplying displayMode undoes the mode 2 that showStickerPanel forces on the small shutter.
     */
    private void showFilterPanel() {
        stateManager.showFilterPanel();
        if (smallTakePhotoButton != null) {
            smallTakePhotoButton.setScreenMode(displayMode);
        }
    }

    private void showBeautyPanel() {
        stateManager.showBeautyPanel();
        if (smallTakePhotoButton != null) {
            smallTakePhotoButton.setScreenMode(displayMode);
        }
    }

    /**
     * The preference is saved on every open, even when the dot has not yet been looked up.
     */
    private void showStickerPanel() {
        if (stickerPointView != null) {
            stickerPointView.setVisibility(View.GONE);
        }
        PrefUtils.putBoolean(getContext(), "SP_KEY_IS_DYNAMIC_STICKER_CLICKED", true);
        stateManager.showStickerPanel();
        if (smallTakePhotoButton != null) {
            // The sticker panel always puts the small shutter in mode 2, whatever displayMode is.
            smallTakePhotoButton.setScreenMode(2);
        }
    }

    public ControlPanelFilterView getPanelFilterView() {
        return filterPanelView;
    }

    public ControlPanelBeautyView getPanelBeautyView() {
        return beautyPanelView;
    }

    @Override
    public void setScreenMode(int mode) {
        this.displayMode = mode;
        closeButton.setScreenMode(mode);
        sizeModeButton.setScreenMode(mode);
        rotateCameraButton.setScreenMode(mode);
        flashButton.setScreenMode(mode);
        timerButton.setScreenMode(mode);
        settingButton.setScreenMode(mode);
        takePhotoButton.setScreenMode(mode);
        filterPanelView.setScreenMode(mode);
        filterButton.setScreenMode(mode);
        beautyButton.setScreenMode(mode);
        albumButton.setScreenMode(mode);
        beautyPanelView.setScreenMode(mode);
        dynamicStickerView.setScreenMode(mode);
        stateManager.setAspectRatio(mode);
        if (controlListener != null) {
            controlListener.onDisplayModeChanged(mode);
        }
        // This keeps the forced mode 2 from showStickerPanel when the display mode changes while
        // stickers are open.
        if (stateManager != null && stateManager.isStickerShowing()) {
            smallTakePhotoButton.setScreenMode(2);
        } else {
            smallTakePhotoButton.setScreenMode(mode);
        }
    }

    /**
     * Only the icon buttons rotate; the shutter buttons and the panels keep their orientation.
     */
    public void rotateButtonsTo(int angle) {
        closeButton.rotateTo(angle);
        sizeModeButton.rotateTo(angle);
        rotateCameraButton.rotateTo(angle);
        flashButton.rotateTo(angle);
        timerButton.rotateTo(angle);
        settingButton.rotateTo(angle);
        filterButton.rotateTo(angle);
        beautyButton.rotateTo(angle);
        albumButton.rotateTo(angle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here pairs with the register call in onFinishInflate.
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // A cancelled CountDownTimer does not call onFinish, so the flag is cleared here or it
            // would keep blocking taps after reattachment.
            countingDown = false;
        }
    }

    @Override
    public void onFilterSelected(FilterItem item) {
        showToast(item.name);
        controlListener.onFilterChanged(item.filter);
    }

    @Override
    public void onShopClicked() {
        StoreActivity.launchStore(getContext(), StoreActivity.EnterStoreType.EDIT, 2, null);
    }

    /**
     * Resets alpha and cancels any running fade, so a rapid second selection restarts the
     * one-second fade instead of continuing the old one.
     */
    private void showToast(String text) {
        toastView.setText(text);
        toastView.setAlpha(1f);
        toastView.setVisibility(View.VISIBLE);
        toastView.animate().cancel();
        toastView.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                toastView.setVisibility(View.GONE);
            }
        }).alpha(0f).setDuration(1000).start();
    }

    /**
     * Same fade as showToast, used for beauty level labels.
     */
    private void showLevelToast(String text) {
        toastView.setText(text);
        toastView.setAlpha(1f);
        toastView.setVisibility(VISIBLE);
        toastView.animate().cancel();
        toastView.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                toastView.setVisibility(GONE);
            }
        }).alpha(0f).setDuration(1000).start();
    }

    /**
     * Stores the package name and opens the sticker tab, which selects it.
     */
    public void setEntranceDynamicStickerPkgName(String pkgName) {
        // Goes through allowSwitch as if the sticker tab had been tapped. During a countdown that
        // call returns false, and the name stays pending until the next sticker tap.
        if (dynamicStickerView != null && pkgName != null) {
            pendingStickerPkgName = pkgName;
            allowSwitch(ButtonType.STICKER);
        }
    }

    @Override
    public boolean isConsumed() {
        return handleBackPressed();
    }

    /**
     * Handles back press while a panel is showing.
     *
     * @return true if a panel was open and has been closed (back press consumed).
     * false if no panel was open (back press should propagate to host activity).
     */
    public boolean handleBackPressed() {
        if (stateManager == null) {
            return false; // not yet inflated
        }
        // All three panels are hidden together, even when only one of them is showing.
        if (stateManager.isFilterShowing() || stateManager.isBeautyShowing() || stateManager.isStickerShowing()) {
            // dismiss order: param popup first, then panels
            filterPanelView.dismissParamPopup();
            stateManager.hideFilterPanel();
            stateManager.hideBeautyPanel();
            // Checked before hideStickerPanel below, which would otherwise make this report false;
            // the dot is looked up again and refreshed after the panel has gone.
            if (stateManager.isStickerShowing()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        stickerPointView = findViewById(R.id.point_dynamisticker);
                        stickerPointView.setVisibility(
                                PrefUtils.getBoolean(getContext(), "SP_KEY_IS_DYNAMIC_STICKER_CLICKED") ? GONE : VISIBLE
                        );
                    }
                });
            }
            stateManager.hideStickerPanel();
            return true; // consumed
        }
        return false; // no panel open — propagate back to host
    }

    @Override
    public void onSwipeLeft() {
        filterPanelView.onSwipeLeft();
    }

    @Override
    public void onSwipeRight() {
        filterPanelView.onSwipeRight();
    }

    /**
     * Level 0 is shown as "Off".
     */
    @Override
    public void onLevelSelected(int level) {
        // Stored for the capture stats; for example, level 3 shows "Level 3", and level 0 shows
        // "Off".
        beautyLevel = level;
        EventTracker.event("camera_beauty_level_c").put("eb_key1", Integer.valueOf(level)).send();
        String levelStr = "Level ".concat(String.valueOf(level));
        if (level == 0) {
            levelStr = "Off";
        }
        showLevelToast(levelStr);
        if (controlListener != null) {
            controlListener.onBeautyLevelChanged(level);
        }
    }

    /**
     * Shows the last saved photo on the album button; null (on resume) keeps the one shown.
     */
    public void onBitmapReady(Bitmap bmp) {
        if (bmp != null) {
            albumButton.setImageBitmap(bmp);
        }
    }

    /**
     * The photo the album button opens.
     */
    public void setSelectedMedia(MediaBean media) {
        // Set by the host; read only when the album button is tapped.
        selectedMedia = media;
    }

    /**
     * Receives commands from this view.
     */
    public interface ControlListener {
        /**
         * Called only from the close action, which stays allowed during a countdown.
         */
        void onCloseRequested();

        void onSwitchCameraRequested();

        void onSettingsRequested();

        void onBeautyLevelChanged(int level);

        /**
         * Receives either the tapped item's filter or FilterManager.originalFilter.filter after a
         * filter resource change.
         */
        void onFilterChanged(GPUImageFilter filter);

        /**
         * The media may be null if none has been set.
         */
        void onMediaSelected(MediaBean media);

        /**
         * The mode is a name from CameraSettings.FlashModes.names; after a switch to the front
         * camera it is always the name at index 0.
         */
        void onFlashModeChanged(String mode);

        /**
         * Called when the countdown ends, or at once when the timer is off.
         */
        void onTimerFinished();

        /**
         * Called from setScreenMode after all children have the new mode.
         */
        void onDisplayModeChanged(int mode);

        /**
         * Read before onSwitchCameraRequested, so it must report the camera from before the flip.
         */
        boolean isFrontCamera();
    }
}
