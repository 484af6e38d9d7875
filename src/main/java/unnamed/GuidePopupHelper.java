/*
 * Shows one-time onboarding guides as a full-screen popup over an anchor view, keyed by an int
 * guide type from 0 to 6. show checks a per-type preference flag and closes a different guide
 * already on screen. It then inflates that type's layout, sends an event and posts the popup to
 * the anchor. When that succeeds it stores the flag and reports stats, so each type is offered
 * only until its flag is stored. A single PopupWindow is created lazily and reused, and the
 * GuideListener hears when it appears and when it closes.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.green.utils.PrefUtils;

import photo.editor.pro.selfie.R;

public class GuidePopupHelper {

    /**
     * Created on the first showPopup and reused for every later guide; only its content view is
     * replaced.
     */
    private PopupWindow popupWindow;
    private Context context;
    private GuideListener listener;
    /**
     * Type most recently passed to show, or -1 before any; dismiss does nothing while it is -1.
     */
    private int shownGuide = -1;

    public GuidePopupHelper(Context context, GuideListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns true once a guide has been scheduled; returns false for type -1, an unknown type, or
     * a type already marked shown. The flag is written as soon as the popup is posted, before the
     * posted runnable checks the window token.
     */
    public boolean show(int guideType, View anchor) {
        if (!shouldShowGuide(guideType)) {
            return false;
        }
        // 显示的时候如果不是同一个，就关掉原先的
        if (guideType != shownGuide) {
            // dismiss runs before shownGuide changes, so on the very first show it returns early
            // while shownGuide is still -1.
            dismiss();
            shownGuide = guideType;
        }
        if (showGuideView(guideType, anchor)) {
            markGuideShown(guideType);
            trackGuide(guideType);
            return true;
        }
        return false;
    }

    public void dismiss() {
        if (shownGuide == -1) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Types 0 to 3 have their own body guide layouts, 4 and 5 keep the default edit filter layout,
     * and 6 uses the camera filter layout. Any other type returns false before inflating. Types 0
     * to 5 send an event here; type 6 sends none.
     */
    private boolean showGuideView(int guideType, View anchor) {
        int subGuideLayoutRes = R.layout.view_guide_edit_filter;
        switch (guideType) {
            case 0:
                EventTracker.event("body_guide_s").put("eb_key1", "breast").send();
                subGuideLayoutRes = R.layout.view_guide_beauty_breasts;
                break;
            case 1:
                EventTracker.event("body_guide_s").put("eb_key1", "slim").send();
                subGuideLayoutRes = R.layout.view_guide_beauty_slim;
                break;
            case 2:
                EventTracker.event("body_guide_s").put("eb_key1", "waist").send();
                subGuideLayoutRes = R.layout.view_guide_beauty_hip;
                break;
            case 3:
                EventTracker.event("body_guide_s").put("eb_key1", "taller").send();
                subGuideLayoutRes = R.layout.view_guide_beauty_taller;
                break;
            case 4:
                EventTracker.event("filter_picture_s").send();
                // uses the default edit filter guide layout
                break;
            case 5:
                EventTracker.event("adjust_picture_s").send();
                // uses the default edit filter guide layout
                break;
            case 6:
                subGuideLayoutRes = R.layout.view_guide_camera_filter;
                break;
            default:
                return false;
        }
        View guideView = LayoutInflater.from(context).inflate(subGuideLayoutRes, null);
        // Tapping anywhere on the full-screen guide closes it.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        showPopup(anchor, guideView);
        return true;
    }

    private void showPopup(final View anchor, View contentView) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(anchor.getContext());
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (listener != null) {
                        listener.onGuideDismissed();
                    }
                }
            });
        }
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Showing is posted to the anchor's queue and guarded by a live window token, because
        // showAtLocation needs the anchor attached to a window. Without a token the popup is not
        // shown and onShow is not called.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                IBinder token = anchor.getWindowToken();
                if (token != null && token.isBinderAlive()) {
                    popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
                    if (listener != null) {
                        listener.onShow();
                    }
                }
            }
        });
    }

    private boolean shouldShowGuide(int guideType) {
        if (guideType == -1) {
            return false;
        }
        // Each type has its own flag; for example, type 3 uses "IS_SHOW_GUIDE3". Once
        // markGuideShown stores true, this returns false for that type.
        String key = "IS_SHOW_GUIDE" + guideType;
        return !PrefUtils.getBoolean(context, key);
    }

    private void markGuideShown(int guideType) {
        String key = "IS_SHOW_GUIDE" + guideType;
        PrefUtils.putBoolean(context, key, true);
    }

    /**
     * The stats labels match the event labels in showGuideView, and type 6, which sends no event
     * there, is reported here. Unknown types report nothing.
     */
    private void trackGuide(int guideType) {
        switch (guideType) {
            case 0:
                StatsReporter.reportBeautyGuide("breast");
                break;
            case 1:
                StatsReporter.reportBeautyGuide("slim");
                break;
            case 2:
                StatsReporter.reportBeautyGuide("waist");
                break;
            case 3:
                StatsReporter.reportBeautyGuide("taller");
                break;
            case 4:
                StatsReporter.reportFilterGuide("filter");
                break;
            case 5:
                StatsReporter.reportFilterGuide("adjust");
                break;
            case 6:
                StatsReporter.reportCameraFilterGuide();
                break;
            default:
                break;
        }
    }

    /**
     * onShow fires from the posted runnable only when the popup actually appears; onGuideDismissed
     * fires on every dismissal of the shared window.
     */
    public interface GuideListener {

        void onShow();

        void onGuideDismissed();
    }

}
