/*
 * Animates a camera ControlPanelView, a ConstraintLayout, between its starting layout and layouts
 * that show a filter, beauty or sticker panel with a small take-photo button in place of the large
 * one. attach must run first: it snapshots the starting constraints, which each hide method
 * restores. Until then, every show and hide method throws IllegalArgumentException. Each show
 * clones the current constraints, edits them and applies them inside a delayed transition. Whether
 * the panel sits against the bottom edge or hangs below the aspect guideline is computed once and
 * cached until a hide or setAspectRatio clears it.
 */
package unnamed;

import static android.support.constraint.ConstraintSet.BOTTOM;
import static android.support.constraint.ConstraintSet.PARENT_ID;
import static android.support.constraint.ConstraintSet.TOP;

import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.constraint.ConstraintSet;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.View;

import com.green.utils.DensityUtils;
import com.velvoro.module.camera.view.ControlPanelView;
import com.ully.android.ScreenHelper;
import com.ully.android.StatLog;

import photo.editor.pro.selfie.R;

public class PanelLayoutController {

    /**
     * Black at about half opacity (alpha 0x7f).
     */
    private static final int SCRIM_COLOR = Color.parseColor("#7f000000");
    /**
     * Snapshot of the panel's constraints taken in attach; every hide restores this whole set.
     */
    private ConstraintSet baseConstraints;
    private BoundsFadeTransition transition;
    private ControlPanelView controlPanel;
    private View backgroundView;
    @IdRes
    private int anchorId;
    private int backgroundColor;
    private int buttonWidth;
    private int buttonHeight;
    private int buttonMargin;
    /**
     * Each show flag is set by its show method and cleared only by the matching hide;
     * setAspectRatio re-shows the first flag that is set, checking filter, then beauty, then
     * sticker.
     */
    private boolean filterShowing;
    private boolean beautyShowing;
    private boolean stickerShowing;
    /**
     * Last ratio mode passed to setAspectRatio; mode 2 turns the background to the scrim color.
     */
    int aspectMode;
    /**
     * Marks panelFits as computed. The cache is shared by all three panels, so a result computed
     * for one panel is reused by another shown before a reset.
     */
    private boolean layoutCached;
    private boolean panelFits;
    private boolean attached;

    public PanelLayoutController() {
        baseConstraints = new ConstraintSet();
        transition = new BoundsFadeTransition();
        anchorId = R.id.guide_3to4;
        backgroundColor = Color.WHITE;
        buttonWidth = ScreenHelper.dpToPx(100.0F);
        buttonHeight = ScreenHelper.dpToPx(40.0F);
        buttonMargin = ScreenHelper.dpToPx(40.0F);
    }

    /**
     * A second call returns at once, keeping the first snapshot and view.
     */
    public void attach(ControlPanelView controlPanelView) {
        if (attached) {
            return;
        }
        // save current layout params
        cloneConstraints(controlPanelView);
        // save background view
        backgroundView = controlPanelView.findViewById(R.id.panel_filter_bg_view);
        backgroundView.setBackgroundColor(backgroundColor);
        // init transitions
        excludeFromTransition(new int[]{R.id.rv_filter_title, R.id.rv_filter_content});
        // clear cached layout flags
        resetLayoutFlags();
        // update state
        attached = true;
    }

    private void cloneConstraints(ControlPanelView controlPanelView) {
        this.controlPanel = controlPanelView;
        baseConstraints.clone(controlPanelView);
    }

    public void showFilterPanel() {
        // must first call attach
        if (!attached) throw new IllegalArgumentException("must first call attach!");
        filterShowing = true;
        updateBackground(aspectMode);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(controlPanel);
        if (!layoutCached) {
            // Worked case: a screen height of 1920 px and an anchor height of 1440 px leave a gap
            // of 480. A 400 px panel plus a 120 px button gives a smallest height of 520, and 480
            // is at most 520, so the panel is bottom-aligned.
            panelFits = canFitFilter(anchorId);
            layoutCached = true;
        }
        // When bottom-aligned, the panel's top link is cleared so it keeps its own height and sits
        // buttonHeight above the parent bottom, leaving room for the small button; the background
        // and toast follow the panel's top. Otherwise the panel, background and toast hang from
        // the anchor guideline.
        if (panelFits) {
            constraintSet.clear(R.id.panel_filter_view, TOP);
            constraintSet.connect(R.id.panel_filter_view, BOTTOM, PARENT_ID, BOTTOM, buttonHeight);
            // background view
            constraintSet.connect(R.id.panel_filter_bg_view, TOP, R.id.panel_filter_view, TOP);
            // toast
            constraintSet.connect(R.id.txt_filter_toast, BOTTOM, R.id.panel_filter_view, TOP);
        } else {
            constraintSet.connect(R.id.panel_filter_view, TOP, anchorId, BOTTOM);
            // background view
            constraintSet.connect(R.id.panel_filter_bg_view, TOP, anchorId, BOTTOM);
            // toast
            constraintSet.connect(R.id.txt_filter_toast, BOTTOM, anchorId, BOTTOM);
        }
        // small take photo button
        constraintSet.setVisibility(R.id.ibtn_small_take_photo, View.VISIBLE);
        constraintSet.constrainWidth(R.id.ibtn_small_take_photo, buttonWidth);
        constraintSet.constrainHeight(R.id.ibtn_small_take_photo, buttonHeight);
        // The small button sits directly under the panel, in the buttonHeight gap left when the
        // panel is bottom-aligned.
        constraintSet.connect(R.id.ibtn_small_take_photo, TOP, R.id.panel_filter_view, BOTTOM);

        // hide big take photo button
        constraintSet.setVisibility(R.id.group_photo, View.INVISIBLE);
        applyWithTransition(constraintSet);
    }

    public void showBeautyPanel() {
        // must first call attach
        if (!attached) throw new IllegalArgumentException("must first call attach!");
        beautyShowing = true;
        updateBackground(aspectMode);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(controlPanel);
        if (!layoutCached) {
            panelFits = canFitBeauty(anchorId);
            layoutCached = true;
        }
        if (panelFits) {
            constraintSet.clear(R.id.panel_beauty_view, TOP);
            constraintSet.connect(R.id.panel_beauty_view, BOTTOM, PARENT_ID, BOTTOM, buttonHeight);
            // background view
            constraintSet.connect(R.id.panel_filter_bg_view, TOP, R.id.panel_beauty_view, TOP);
            // toast
            constraintSet.connect(R.id.txt_filter_toast, BOTTOM, R.id.panel_beauty_view, TOP);
        } else {
            constraintSet.connect(R.id.panel_beauty_view, TOP, anchorId, BOTTOM);
            // background view
            constraintSet.connect(R.id.panel_filter_bg_view, TOP, anchorId, BOTTOM);
            // toast
            constraintSet.connect(R.id.txt_filter_toast, BOTTOM, anchorId, BOTTOM);
        }
        // small take photo button
        constraintSet.setVisibility(R.id.ibtn_small_take_photo, View.VISIBLE);
        constraintSet.constrainWidth(R.id.ibtn_small_take_photo, buttonWidth);
        constraintSet.constrainHeight(R.id.ibtn_small_take_photo, buttonHeight);
        constraintSet.connect(R.id.ibtn_small_take_photo, TOP, R.id.panel_beauty_view, BOTTOM);
        // Unlike the filter layout, the button is also tied to the parent bottom, so it is
        // centered between the panel and the bottom edge.
        constraintSet.connect(R.id.ibtn_small_take_photo, BOTTOM, PARENT_ID, BOTTOM);

        // hide big take photo button
        constraintSet.setVisibility(R.id.group_photo, View.INVISIBLE);
        applyWithTransition(constraintSet);
    }

    public void showStickerPanel() {
        // must first call attach
        if (!attached) throw new IllegalArgumentException("must first call attach!");
        // The scrim color is applied straight to the background view whatever the aspect mode,
        // bypassing updateBackground, so backgroundColor keeps its previous value.
        stickerShowing = true;
        // set scrim color
        if (backgroundView != null)
            backgroundView.setBackgroundColor(SCRIM_COLOR);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(controlPanel);
        if (!layoutCached) {
            // The fit test is measured against the beauty panel's height.
            panelFits = canFitBeauty(anchorId);
            layoutCached = true;
        }
        if (panelFits) {
            constraintSet.clear(R.id.panel_dynami_sticker_view, TOP);
            // Fixed height of two 72 dp rows.
            constraintSet.constrainHeight(R.id.panel_dynami_sticker_view, ScreenHelper.dpToPx(72.0F) * 2);
            constraintSet.connect(R.id.panel_dynami_sticker_view, BOTTOM, PARENT_ID, BOTTOM);
            // background view
            constraintSet.connect(R.id.panel_filter_bg_view, TOP, R.id.panel_dynami_sticker_view, TOP);
            // toast
            constraintSet.connect(R.id.txt_filter_toast, BOTTOM, R.id.panel_dynami_sticker_view, TOP);
        } else {
            // When not bottom-aligned, the sticker panel always hangs from the 1:1 guideline and
            // ignores anchorId.
            constraintSet.connect(R.id.panel_dynami_sticker_view, TOP, R.id.guide_1to1, BOTTOM);
            // background view
            constraintSet.connect(R.id.panel_filter_bg_view, TOP, R.id.guide_1to1, BOTTOM);
            // toast
            constraintSet.connect(R.id.txt_filter_toast, BOTTOM, R.id.guide_1to1, BOTTOM);
        }
        // small take photo button
        constraintSet.setVisibility(R.id.ibtn_small_take_photo, View.VISIBLE);
        constraintSet.constrainWidth(R.id.ibtn_small_take_photo, buttonWidth);
        constraintSet.constrainHeight(R.id.ibtn_small_take_photo, buttonHeight);
        // The small button drops its top link and sits buttonMargin above the parent bottom
        // instead of under the panel.
        constraintSet.clear(R.id.ibtn_small_take_photo, TOP);
        constraintSet.setMargin(R.id.ibtn_small_take_photo, BOTTOM, buttonMargin);
        constraintSet.connect(R.id.ibtn_small_take_photo, BOTTOM, PARENT_ID, BOTTOM);

        // hide big take photo button
        constraintSet.setVisibility(R.id.group_photo, View.INVISIBLE);
        applyWithTransition(constraintSet);
    }

    public void hideFilterPanel() {
        // must first call attach
        if (!attached) throw new IllegalArgumentException("must first call attach!");
        // Hiding a panel that isn't showing does nothing, so no transition runs.
        if (filterShowing) {
            filterShowing = false;
            resetLayoutFlags();
            // Restores the whole attach snapshot, undoing the changes made by any show method; the
            // background color is not reset here.
            applyWithTransition(baseConstraints);
        }
    }


    public void hideBeautyPanel() {
        // must first call attach
        if (!attached) throw new IllegalArgumentException("must first call attach!");
        if (beautyShowing) {
            beautyShowing = false;
            resetLayoutFlags();
            applyWithTransition(baseConstraints);
        }
    }

    public void hideStickerPanel() {
        // must first call attach
        if (!attached) throw new IllegalArgumentException("must first call attach!");
        if (stickerShowing) {
            stickerShowing = false;
            resetLayoutFlags();
            applyWithTransition(baseConstraints);
        }
    }


    private void applyWithTransition(ConstraintSet constraintSet) {
        // The transition must begin before applyTo so it can record the current bounds; applying
        // first would change the layout without animation.
        TransitionManager.beginDelayedTransition(controlPanel, transition);
        constraintSet.applyTo(controlPanel);
    }

    public boolean isFilterShowing() {
        return filterShowing;
    }

    public boolean isBeautyShowing() {
        return beautyShowing;
    }

    public boolean isStickerShowing() {
        return stickerShowing;
    }

    /**
     * Views inside each listed view are kept out of the transition so they don't animate; a null
     * array is ignored.
     */
    public void excludeFromTransition(int[] ids) {
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            transition.excludeChildren(id, true);
        }
    }

    /**
     * After changing the anchor and background, it clears the fit cache and rebuilds whichever
     * panel is showing; with none showing, only the toast is re-anchored.
     */
    public void setAspectRatio(int ratioMode) {
        this.aspectMode = ratioMode;
        if (ratioMode == 1) {
            anchorId = R.id.guide_1to1;
        } else {
            anchorId = R.id.guide_3to4;
        }

        resetLayoutFlags();
        updateBackground(ratioMode);
        if (filterShowing) {
            showFilterPanel();
        } else if (beautyShowing) {
            showBeautyPanel();
        } else if (stickerShowing) {
            showStickerPanel();
        } else {
            applyDefaultLayout();
        }
    }

    private void resetLayoutFlags() {
        layoutCached = false;
        panelFits = false;
    }

    /**
     * The gap is the screen height minus the anchor's height, not the anchor's on-screen position.
     * The result is true, meaning bottom-aligned, when the gap is at most the panel height plus
     * buttonHeight. A missing anchor or panel returns false, which selects the guideline layout.
     */
    private boolean canFitFilter(@IdRes int anchorId) {
        View anchor = controlPanel.findViewById(anchorId);
        if (anchor == null) return false;
        int bottomGap = DensityUtils.getScreenHeight(controlPanel.getContext()) - anchor.getHeight();
        View panel = controlPanel.getPanelFilterView();
        if (panel == null) return false;
        int smallestH = panel.getHeight() + buttonHeight;
        if(StatLog.isDebug()) {
            Log.d("lccc", "getWindowHeight h: " + DensityUtils.getScreenHeight(controlPanel.getContext()));
            Log.d("lccc", "y: " + bottomGap);
            Log.d("lccc", "smallestH: " + smallestH);
        }
        return bottomGap <= smallestH;
    }

    /**
     * Same test as canFitFilter, measured against the beauty panel; showStickerPanel uses it as
     * well.
     */
    private boolean canFitBeauty(@IdRes int anchorId) {
        View anchor = controlPanel.findViewById(anchorId);
        if (anchor == null) return false;
        int bottomGap = DensityUtils.getScreenHeight(controlPanel.getContext()) - anchor.getHeight();
        View panel = controlPanel.getPanelBeautyView();
        if (panel == null) return false;
        int smallestH = panel.getHeight() + buttonHeight;
        if(StatLog.isDebug()) {
            Log.d("lccc", "getWindowHeight h: " + DensityUtils.getScreenHeight(controlPanel.getContext()));
            Log.d("lccc", "y: " + bottomGap);
            Log.d("lccc", "smallestH: " + smallestH);
        }
        return bottomGap <= smallestH;
    }

    /**
     * Starts from the current constraints, not the snapshot, and only moves the toast's bottom to
     * the anchor guideline.
     */
    private void applyDefaultLayout() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(controlPanel);
        // toast
        constraintSet.connect(R.id.txt_filter_toast, BOTTOM, anchorId, BOTTOM);
        applyWithTransition(constraintSet);
    }

    /**
     * Stores the chosen color in backgroundColor: mode 2 gives the scrim and every other mode
     * gives white.
     */
    private void updateBackground(int mode) {
        if (mode == 2) {
            backgroundColor = SCRIM_COLOR;
        } else {
            backgroundColor = Color.WHITE;
        }
        if (backgroundView != null)
            backgroundView.setBackgroundColor(backgroundColor);
    }

    /**
     * Runs a fade-out, a bounds change and a fade-in at the same time, so disappearing views fade
     * while moved views slide.
     */
    static class BoundsFadeTransition extends TransitionSet {

        private Fade fadeIn;
        private Fade fadeOut;
        private ChangeBounds changeBounds;

        public BoundsFadeTransition() {
            fadeOut = new Fade(Fade.OUT);
            fadeIn = new Fade(Fade.IN);
            changeBounds = new ChangeBounds();
            init();
        }

        private void init() {
            setOrdering(ORDERING_TOGETHER);
            addTransition(fadeOut).addTransition(changeBounds).addTransition(fadeIn);
        }
    }
}
