/*
 * Hosts one body-adjust view at a time, chosen by BeautyType, on top of a source bitmap. It
 * forwards seek bar events and history actions (confirm, cancel, undo/redo checks) to that view.
 * setSource stores the bitmap and then calls setBeautyType. Switching type builds a fresh adjust
 * view and removes the old one later. The result, modified state and original-image toggle are all
 * read from or sent to the current adjust view.
 */
package com.velvoro.module.edit.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.velvoro.module.edit.view.HistoryView;

public class BeautyView extends FrameLayout implements SeekBar.OnSeekBarChangeListener, HistoryView.HistoryListener {


    /**
     * A single params instance is shared by every adjust view added, each filling this frame.
     */
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);

    public enum BeautyType {
        BUSTY, REFINE, BUTTOCKS, LEGGY
    }

    private Bitmap sourceBitmap;

    private BeautyAdjustable adjustView;


    private HistoryView historyView;

    private BeautyType beautyType;

    public BeautyView(@NonNull Context context) {
        this(context, null);
    }

    public BeautyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * setBeautyType returns early for an unchanged type, so the current view is handed the new
     * bitmap here instead. For a new type, setBeautyType builds the view from sourceBitmap.
     */
    public void setSource(Bitmap bitmap, BeautyType type) {
        sourceBitmap = bitmap;
        if (type == beautyType && adjustView != null) {
            adjustView.setBitmap(bitmap);
        }
        setBeautyType(type);
    }

    /**
     * With no source yet, the type is not even recorded. A later setSource with the same type will
     * then build the view.
     */
    public void setBeautyType(final BeautyType beautyType) {
        if (sourceBitmap == null) {
            return;
        }
        // The same type again keeps the current adjust view and its edits. setSource has already
        // handed that view its new bitmap.
        if (beautyType == this.beautyType) {
            return;
        }

        // The old view is kept here so it can be removed after the new one is in place.
        final BeautyAdjustable previous = adjustView;
        if (beautyType == BeautyType.BUSTY) {
            BustyAdjustView v = new BustyAdjustView(getContext());
            addView(v, layoutParams);
            adjustView = v;
        }

        if (beautyType == BeautyType.REFINE) {
            RefineAdjustView v = new RefineAdjustView(getContext());
            addView(v, layoutParams);
            adjustView = v;
        }

        if (beautyType == BeautyType.BUTTOCKS) {
            ButtockAdjustView v = new ButtockAdjustView(getContext());
            addView(v, layoutParams);
            adjustView = v;
        }

        if (beautyType == BeautyType.LEGGY) {
            LeggyAdjustView v = new LeggyAdjustView(getContext());
            addView(v, layoutParams);
            adjustView = v;
        }

        // The new view is added after the old one, so it draws on top of it until the posted
        // removal runs.
        this.beautyType = beautyType;

        adjustView.setBitmap(sourceBitmap);

        // The old view is removed on a later message-loop pass rather than in the middle of this
        // switch. Until then, both are children.
        if (previous instanceof View) {
            post(new Runnable() {
                @Override
                public void run() {
                    removeView((View) previous);
                }
            });
        }

    }

    /**
     * All three seek bar callbacks go to the current adjust view and are ignored before a source
     * has been set.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (adjustView != null) {
            adjustView.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (adjustView != null) {
            adjustView.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (adjustView != null) {
            adjustView.onStopTrackingTouch(seekBar);
        }
        // A released drag is a new history step.
        if (historyView != null) {
            historyView.refresh();
        }
    }

    /**
     * False before any adjust view exists.
     */
    public boolean isModified() {
        return adjustView != null && adjustView.isModified();
    }

    public Bitmap getBeautyBitmap() {
        if (adjustView != null) {
            return adjustView.getResultBitmap();
        } else {
            return null;
        }
    }

    /**
     * The argument must not be null, since this view registers itself on it straight away.
     */
    public void setHistoryView(HistoryView historyView) {
        this.historyView = historyView;
        this.historyView.setOnHistoryViewListener(this);
    }

    @Override
    public void onConfirm() {
        if (adjustView != null) {
            adjustView.confirm();
        }

    }

    @Override
    public void onCancel() {
        if (adjustView != null) {
            adjustView.cancel();
        }

    }

    /**
     * An index of -1 means no history step is showing, so there is nothing to undo.
     */
    @Override
    public boolean canUndo() {
        int historyIndex = adjustView != null ? adjustView.getShowingHistoryIndex() : -1;
        return historyIndex > -1;
    }

    /**
     * Example: with 3 steps and index 1, 1 < 2 allows redo; at index 2 it does not. With 0 steps
     * it is always false.
     */
    @Override
    public boolean canRedo() {
        if (adjustView != null) {
            int historyIndex = adjustView.getShowingHistoryIndex();
            int historySize = adjustView.getHistoryCount();
            return historySize >= 1 && historyIndex < historySize - 1;
        } else {
            return false;
        }
    }

    /**
     * 是否显示原始图片
     */
    public void setShowOriginal(boolean show) {
        if (adjustView != null) {
            adjustView.showOriginal(show);
        }
    }

    /**
     * With no type set yet, the BUSTY name is returned as the default.
     */
    public String getCurrentPageName(){
        String pageName = "brest";
        if(beautyType == BeautyType.BUSTY ){
            pageName = "brest";
        }else if(beautyType == BeautyType.REFINE){
            pageName = "slim";
        }else if(beautyType == BeautyType.BUTTOCKS){
            pageName = "waist";
        }else if(beautyType == BeautyType.LEGGY){
            pageName = "taller";
        }
        return pageName;

    }

}
