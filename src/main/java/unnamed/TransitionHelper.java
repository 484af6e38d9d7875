/*
 * Keeps a root layout, a list of excluded view ids and the current child bar type, and turns them
 * into an AutoTransition whenever a bar opens or closes. transitionTo records the type and then
 * begins a transition. apply begins one and then clears the exclusions, so excluded ids hold for
 * every transition up to and including the next apply. Nothing animates until attach has been
 * called.
 */
package unnamed;

import android.support.constraint.ConstraintLayout;
import android.support.transition.AutoTransition;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;

import com.velvoro.module.edit.view.base.BaseBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates the edit screen's bar swaps: each call begins a delayed transition on the attached
 * root, so the visibility and layout changes made right around it animate. Views whose ids were
 * excluded (the bars' own lists) are left out of the animation.
 */
public class TransitionHelper {

    private ConstraintLayout root;
    private final List<Integer> excludedIds = new ArrayList<>();
    private BaseBarView.ChildBarType childType = BaseBarView.ChildBarType.OTHER;

    public void attach(ConstraintLayout root) {
        this.root = root;
    }

    /**
     * Adds ids to leave out of the next transitions. A null array adds nothing.
     */
    public void excludeTarget(int[] ids) {
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            excludedIds.add(id);
        }
    }

    /**
     * Changes only the duration used by later transitions; nothing animates here.
     */
    public void setChildType(BaseBarView.ChildBarType type) {
        this.childType = type;
    }

    /**
     * Animates into a child bar of the given type.
     */
    public void transitionTo(BaseBarView.ChildBarType type) {
        childType = type;
        begin();
    }

    /**
     * Animates back out of the current child bar, then forgets the excluded ids.
     */
    public void apply() {
        begin();
        excludedIds.clear();
    }

    private void begin() {
        if (root == null) {
            return;
        }
        Transition transition = new AutoTransition();
        // The sticker bar is the tallest, so its slide gets more time.
        transition.setDuration(childType == BaseBarView.ChildBarType.STICKER ? 300 : 200);
        for (int id : excludedIds) {
            transition.excludeTarget(id, true);
        }
        // beginDelayedTransition records the current layout and animates toward the layout of the
        // next frame, so the caller's view changes must follow this call within the same frame.
        TransitionManager.beginDelayedTransition(root, transition);
    }
}
