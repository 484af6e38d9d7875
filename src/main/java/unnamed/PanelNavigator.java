/*
 * Declares panel operations keyed by an int panel id: capability checks against an activity,
 * fragment activity or container height, show and hide calls for preview that take an AdListener,
 * a call that takes an AdShowCallback, and a plain hide.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

public interface PanelNavigator {

    boolean canShow(int panel);

    boolean canFitFragmentInFragmentPage(int panel, FragmentActivity activity);

    boolean isShowFragment(FragmentActivity fragmentActivity,boolean enable);

    boolean isPasterPlayVideo(int panel, Activity activity, AdShowCallback callback);

    boolean canFitFragment(int panel, Activity activity);

    void showForPreview(int panel, @NonNull AdListener listener);

    boolean canShowForPreview(int panel, ViewGroup container, int height);

    void hideForPreview(int panel, @NonNull AdListener listener);

    boolean canHideForPreview(int panel, Activity activity);

    void hide();
}
