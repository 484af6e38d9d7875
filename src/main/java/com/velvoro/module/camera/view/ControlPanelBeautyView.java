/*
 * Offers four beauty levels as tappable views, highlights the chosen one and reports it through
 * BeautyLevelListener. The layout is inflated in the constructor and the children are looked up in
 * onFinishInflate, so setScreenMode and clicks depend on that having run. updateLevelViews redraws
 * every level from selectedLevel and fullScreen, and setScreenMode, clicks and onFinishInflate all
 * call it.
 */
package com.velvoro.module.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import photo.editor.pro.selfie.R;

public class ControlPanelBeautyView extends LinearLayout implements View.OnClickListener {

  public interface BeautyLevelListener {

    void onLevelSelected(int level);
  }

  private View level0, level1, level2, level3;
  private TextView tipsText;

  /**
   * Starts at 0, so level 0 is highlighted before any tap.
   */
  private int selectedLevel = 0;

  private BeautyLevelListener levelListener;

  private boolean fullScreen = false;

  public ControlPanelBeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    LayoutInflater.from(getContext()).inflate(R.layout.view_camera_panel_beauty_view, this);
  }

  public ControlPanelBeautyView(Context context) {
    this(context, null);
  }

  public ControlPanelBeautyView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    level0 = findViewById(R.id.level_0);
    level1 = findViewById(R.id.level_1);
    level2 = findViewById(R.id.level_2);
    level3 = findViewById(R.id.level_3);
    tipsText = findViewById(R.id.beauty_tips);

    // 事件处理
    level0.setOnClickListener(this);
    level1.setOnClickListener(this);
    level2.setOnClickListener(this);
    level3.setOnClickListener(this);

    updateLevelViews();
  }

  @Override
  public void onClick(View v) {
    onLevelClicked(v);
  }

  private void onLevelClicked(View v) {
    // Without a listener a tap changes neither the selection nor the highlight.
    if (levelListener == null) {
      return;
    }
    if (v == level0) {
      selectedLevel = 0;
      levelListener.onLevelSelected(0);
    } else if (v == level1) {
      selectedLevel = 1;
      levelListener.onLevelSelected(1);
    } else if (v == level2) {
      selectedLevel = 2;
      levelListener.onLevelSelected(2);
    } else if (v == level3) {
      selectedLevel = 3;
      levelListener.onLevelSelected(3);
    }
    updateLevelViews();
  }

  private void updateLevelViews() {
    int normal = fullScreen ? R.drawable.bg_beauty_level_full_screen : R.drawable.bg_beauty_level;
    // Every level is first reset to the normal background. Only then is the selected one overlaid,
    // so the previous highlight disappears.
    level0.setBackgroundResource(normal);
    level1.setBackgroundResource(normal);
    level2.setBackgroundResource(normal);
    level3.setBackgroundResource(normal);

    // The selected drawable is the same in both modes. A selectedLevel outside 0 to 3 would leave
    // nothing highlighted.
    if (selectedLevel == 0) {
      level0.setBackgroundResource(R.drawable.bg_beauty_level_selected);
    } else if (selectedLevel == 1) {
      level1.setBackgroundResource(R.drawable.bg_beauty_level_selected);
    } else if (selectedLevel == 2) {
      level2.setBackgroundResource(R.drawable.bg_beauty_level_selected);
    } else if (selectedLevel == 3) {
      level3.setBackgroundResource(R.drawable.bg_beauty_level_selected);
    }

    // ARGB values with alpha 0xB3, about 70 percent: white in full screen and dark grey otherwise.
    int textColor = fullScreen ? 0xB3FFFFFF : 0xB3333333;
    tipsText.setTextColor(textColor);
  }

  public void setOnBeautyLevelSelectedListener(BeautyLevelListener listener) {
    this.levelListener = listener;
  }

  public void setScreenMode(int screenMode) {
    // Only mode 2 counts as full screen; every other value selects the normal style.
    if (screenMode == 2) {
      fullScreen = true;
    } else {
      fullScreen = false;
    }
    updateLevelViews();
  }

}
