/*
 * Draws the camera backdrop: top bar, bottom panel, preview window and a toast label. It moves
 * them per screen mode with an animated constraint change. The mode steps through ModeValues.modes
 * in order and wraps at the end. When each transition ends, the PanelActionListener receives
 * setScreenMode with the mode now in force, so other panels restyle after the animation rather
 * than during it.
 */
package com.velvoro.module.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velvoro.module.camera.bean.ModeValues;

import photo.editor.pro.selfie.R;

public class ControlPanelBgView extends ConstraintLayout implements Transition.TransitionListener {

  /**
   * Inflated constraints. Each applyMode starts from a copy, so modes don't build on each other.
   */
  private ConstraintSet baseConstraints = new ConstraintSet();
  /**
   * The same transition is reused for every mode change. Its listener is added once in
   * onFinishInflate.
   */
  private AutoTransition transition = new AutoTransition();

  private View topBarView;
  private TextView toastView;
  private View panelView;
  private View windowView;

  /**
   * Holds a value as stored in ModeValues.modes; nextMode searches the array for it.
   */
  private int currentMode;

  private PanelActionListener modeListener;

  public ControlPanelBgView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public ControlPanelBgView(Context context) {
    this(context, null);
  }

  public ControlPanelBgView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    topBarView = findViewById(R.id.camera_bg_top_bar);
    panelView = findViewById(R.id.camera_bg_panel);
    windowView = findViewById(R.id.camera_bg_window);
    toastView = findViewById(R.id.camera_bg_toast);

    baseConstraints.clone(this);

    transition.addListener(this);

    if (isInEditMode()) {
      // 这里我们只关心顶部条和底部栏的颜色
      topBarView.setBackgroundColor(Color.GRAY);
      panelView.setBackgroundColor(Color.GRAY);
    } else {
      // Starts from the first entry of ModeValues.modes. Even this first apply animates, so a
      // listener set before the transition ends will receive the mode.
      currentMode = getLastMode();
      setModeIndex(currentMode);
      hideToast();
    }
  }

  public void nextMode() {
    int currentIndex = 0;
    // Linear search for the current mode. If it isn't found, currentIndex stays 0 and the next
    // mode is the second entry.
    for (int i = 0, size = ModeValues.modes.length; i < size; i++) {
      if (ModeValues.modes[i] == currentMode) {
        currentIndex = i;
        break;
      }
    }

    int newIndex = ++currentIndex;
    // Wraps at the end. With three entries and the current mode last, newIndex is 3, equals the
    // length and becomes 0.
    if (newIndex == ModeValues.modes.length) {
      newIndex = 0;
    }
    setModeIndex(ModeValues.modes[newIndex]);
  }

  public void setModeIndex(int modeIndex) {
    applyMode(modeIndex);
    // Assigned right after applyMode. The transition ends later, so onTransitionEnd already reads
    // the new value.
    currentMode = modeIndex;
  }

  public int getMode() {
    return currentMode;
  }

  private void applyMode(int mode) {
    ConstraintSet constraints = new ConstraintSet();
    constraints.clone(baseConstraints);

    // Mode 0 uses a 3:4 window under a hidden top bar. Mode 2 also pushes the panel below the
    // parent and, unlike CameraDoneView, keeps the window constraints.
    switch (mode) {
      case 0:
        constraints.setDimensionRatio(R.id.camera_bg_window, "3:4");
        constraints.connect(R.id.camera_bg_top_bar, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        break;
      case 2:
        constraints.connect(R.id.camera_bg_top_bar, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraints.connect(R.id.camera_bg_panel, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        break;
    }

    // Must come before applyTo so the constraint change is captured and animated rather than
    // applied instantly.
    TransitionManager.beginDelayedTransition(this, transition);
    constraints.applyTo(this);
  }

  public void setCallback(PanelActionListener panelActionListener) {
    this.modeListener = panelActionListener;
  }

  public void showToast(String str) {
    toastView.setText(str);
    toastView.setVisibility(View.VISIBLE);
  }

  public void hideToast() {
    toastView.setVisibility(View.GONE);
  }

  private int getLastMode() {
    return ModeValues.modes[0];
  }

  // 模式改变后触发动画，等待动画结束之后，发起Listener
  @Override
  public void onTransitionStart(Transition transition) {

  }

  @Override
  public void onTransitionEnd(Transition transition) {
    // Fires only when a transition ends; a cancelled transition leaves the listener uninformed.
    if (modeListener != null) {
      modeListener.setScreenMode(currentMode);
    }
  }

  @Override
  public void onTransitionCancel(Transition transition) {

  }

  @Override
  public void onTransitionPause(Transition transition) {

  }

  @Override
  public void onTransitionResume(Transition transition) {

  }

}
