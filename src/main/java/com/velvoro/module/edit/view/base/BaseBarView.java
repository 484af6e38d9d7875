/*
 * Base for vertical bottom bars in the edit screen. When setBarType is given EDIT, it appends a
 * divider and a title view. The title view's ok and back clicks come back through the
 * BarActionListener methods and reach the EditFinishListener, together with the subclass's
 * getEditFun code. The bar owns a GuidePopupHelper that is built in the constructor. That helper
 * is shown whenever the bar is made VISIBLE and dismissed on any other visibility or on detach
 * from the window. Subclasses customise it by overriding getEditFun, getBarTitle and getGuideFrom.
 */
package com.velvoro.module.edit.view.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.velvoro.module.edit.view.EditBottomBarTitleView;
import com.velvoro.module.edit.view.EditBottomBarView;
import com.velvoro.module.edit.view.EditFinishListener;

import com.green.utils.DensityUtils;
import unnamed.GuidePopupHelper;

public abstract class BaseBarView extends LinearLayout implements EditBottomBarView.BarActionListener, GuidePopupHelper.GuideListener {


    public BaseBarView(Context context) {
        this(context, null);
    }

    public BaseBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Runs from the three-argument constructor, which the other two chain to, so guideHelper is
     * never null once construction finishes.
     */
    private void initView() {
        setOrientation(VERTICAL);

        guideHelper = new GuidePopupHelper(getContext(), this);

    }

    protected GuidePopupHelper guideHelper;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


    }

    /**
     * Both views are added at getChildCount(), so they follow any inflated children. The title
     * text comes from getBarTitle, which a subclass supplies.
     */
    protected void addDividerAndTitle() {
        View view = new View(getContext());
        view.setBackgroundColor(Color.parseColor("#f2f2f2"));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(1f));
        addView(view, getChildCount(), params);

        EditBottomBarTitleView titleView = new EditBottomBarTitleView(getContext());
        titleView.setCallback(this);
        titleView.setTitle(getBarTitle());
        addView(titleView, getChildCount());
    }

    private EditFinishListener editFinishListener;

    protected BarType barType;

    /**
     * Only EDIT adds the divider and title, and each EDIT call appends another pair. So this
     * should be called once per bar.
     */
    public void setBarType(BarType barType) {
        this.barType = barType;
        if (barType == BarType.EDIT) {
            addDividerAndTitle();
        }
    }


    public void setOnEditFinishListener(EditFinishListener listener) {
        editFinishListener = listener;
    }

    /**
     * Ok passes false as the first argument and back passes true. Both pass the subclass's
     * getEditFun value. With no listener set, the click is dropped.
     */
    @Override
    public void onOkClick() {
        if (editFinishListener != null) {
            editFinishListener.onEditFinish(false, getEditFun());
        }
    }

    @Override
    public void onBackClick() {
        if (editFinishListener != null) {
            editFinishListener.onEditFinish(true, getEditFun());
        }
    }

    /**
     * Default function code, 0, which a subclass overrides to identify itself to the
     * EditFinishListener.
     */
    protected int getEditFun() {
        return 0;
    }

    protected String getBarTitle() {
        return null;
    }

    /**
     * Showing the bar shows its guide. Both INVISIBLE and GONE dismiss it.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == VISIBLE) {
            attachGuide();
        } else {
            releaseGuide();
        }
    }

    /**
     * Dismisses the guide so it does not outlive the bar's window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        releaseGuide();
    }

    protected void releaseGuide() {
        guideHelper.dismiss();
    }

    protected void attachGuide() {
        guideHelper.show(getGuideFrom(), this);
    }

    public void onDetach() {
    }

    public void setEnterFuncData(String data) {

    }

    public int[] getTransitionExcludeId() {
        return null;
    }


    private LoadingListener loadingListener;

    public void setOnLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public enum BarType {
        EDIT, COLLAGE, TEMPLATE
    }

    public enum ChildBarType {
        STICKER, FILTER, OTHER
    }

    @Override
    public void onGuideDismissed() {

    }

    @Override
    public void onShow() {

    }

    /**
     * 主要供{@link GuidePopupHelper#show(int, View)}使用
     */
    protected int getGuideFrom() {
        return -1;
    }

    public interface LoadingListener {
    }
}
