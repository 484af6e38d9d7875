/*
 * Shows a captured photo full-size with close, save and edit buttons, and hands the bitmap to a
 * CameraDoneListener when one of them is tapped. showPhoto queues its work with post, so the
 * bitmap, the layout for the current size mode and the button colors are all set before the view
 * turns visible and a PageStayTimer starts. Every layout is rebuilt from a copy of the inflated
 * constraints taken in onFinishInflate, so setScreenMode, updateColors and showPhoto rely on
 * inflation having finished first. hide, pauseTracking and resumeTracking drive that timer.
 */
package com.velvoro.module.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.View;

import com.green.photoview.PhotoView;

import photo.editor.pro.selfie.R;

import unnamed.PageStayTimer;
import unnamed.CameraSettings;

public class CameraDoneView extends ConstraintLayout implements View.OnClickListener,
    PanelActionListener {

  public interface CameraDoneListener {

    void onEdit(Bitmap bitmap);
    void onSave(Bitmap bitmap);
    void onClose(CameraDoneView view);
  }

  /**
   * Snapshot of the constraints as inflated. applyLayout copies it each time, so switching modes
   * never piles one mode's changes on top of another's.
   */
  private ConstraintSet baseConstraints = new ConstraintSet();

  private ControlPanelImgView closeButton;
  private ControlPanelImgView saveButton;
  private PhotoView photoView;
  private View editButton;

  /**
   * The bitmap handed to onEdit and onSave. It is assigned only inside the runnable posted by
   * showPhoto.
   */
  private Bitmap bitmap;

  private CameraDoneListener callback;

  private PageStayTimer tracker;

  public CameraDoneView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public CameraDoneView(Context context) {
    this(context, null);
  }

  public CameraDoneView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // In the layout editor no child lookups or listeners are set up, and baseConstraints stays
    // empty.
    if (isInEditMode()) {
      return;
    }

    closeButton = findViewById(R.id.ibtn_close);
    saveButton = findViewById(R.id.ibtn_save);
    photoView = findViewById(R.id.photo_view);
    editButton = findViewById(R.id.ibtn_edit);

    closeButton.setOnClickListener(this);
    saveButton.setOnClickListener(this);
    editButton.setOnClickListener(this);
    // Cloned after the children are wired, so the base reflects the XML layout before any mode
    // change.
    baseConstraints.clone(this);
  }

  public void showPhoto(final Bitmap photo, final int rotation) {
    // Posting defers the work to the view's message queue. The final parameters are captured for
    // the runnable.
    post(new Runnable() {
      @Override
      public void run() {
        bitmap = photo;
        setScreenMode(CameraSettings.getSizeMode());
        // Runs after setScreenMode and overrides its colors. In mode 2, rotation 0 gives light
        // items and rotation 90 gives dark.
        updateColors(CameraSettings.getSizeMode(), rotation);

        photoView.setImageBitmap(bitmap);

        setVisibility(View.VISIBLE);

        tracker = new PageStayTimer("finish");
        tracker.start();
      }
    });
  }

  public void hide() {
    setVisibility(View.GONE);
    clearImage();

    // tracker is null before the first showPhoto and after hide, so resumeTracking after hide does
    // nothing.
    if (tracker != null) {
      tracker.stop();
      tracker = null;
    }
  }

  private void clearImage() {
  }

  public void resumeTracking() {
    if (tracker != null) {
      tracker.start();
    }
  }

  public void pauseTracking() {
    if (tracker != null) {
      tracker.stop();
    }
  }

  @Override
  public void setScreenMode(int mode) {
    // Only mode 2 gets light items; for example mode 0 gives panel_item_dark.
    int color = mode == 2 ? R.color.panel_item_light : R.color.panel_item_dark;
    closeButton.setColor(color);
    saveButton.setColor(color);
    applyLayout(mode);
  }

  public void updateColors(int mode, int rotation) {
    // Light only when mode is 2 and the photo is not sideways. Mode 2 with 270 gives dark, and
    // mode 0 gives dark at any rotation.
    int color = (mode == 2 && rotation != 90 && rotation != 270)
        ? R.color.panel_item_light : R.color.panel_item_dark;
    closeButton.setColor(color);
    saveButton.setColor(color);
    applyLayout(mode);
  }

  private void applyLayout(int mode) {
    ConstraintSet constraints = new ConstraintSet();
    constraints.clone(baseConstraints);

    // Mode 0 sets a 3:4 window and pins the top bar's bottom to the parent's top. Mode 2 drops all
    // window constraints and moves the panel's top to the parent's bottom. Any other mode applies
    // the base unchanged, with no animated transition.
    switch (mode) {
      case 0:
        constraints.setDimensionRatio(R.id.camera_bg_window, "3:4");
        constraints.connect(R.id.camera_bg_top_bar, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        break;
      case 2:
        constraints.clear(R.id.camera_bg_window);
        constraints.connect(R.id.camera_bg_top_bar, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraints.connect(R.id.camera_bg_panel, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        break;
    }

    constraints.applyTo(this);
  }

  public void setCallback(CameraDoneListener callback) {
    this.callback = callback;
  }

  @Override
  public void onClick(View v) {
    // With no callback set, every tap is ignored, including the hide that follows save.
    if (callback == null) {
      return;
    }

    if (v == closeButton) {
      callback.onClose(this);
    } else if (v == editButton) {
      callback.onEdit(bitmap);
    } else if (v == saveButton) {
      // 点击保存后自动隐藏
      callback.onSave(bitmap);
      hide();
    }
  }

  /**
   * Returns true to say the back press was handled, but the view does not hide itself here;
   * closing is left to onClose.
   */
  public boolean handleBackPress() {
    if (isShown()) {
      callback.onClose(this);
      return true;
    }
    return false;
  }

}
