/*
 * Contract between the reshape screen and one tool. The tool gets the photo and listens to the
 * seek bar itself. It exposes the result and its history position, so the screen can offer undo
 * and redo.
 */
package com.velvoro.module.edit.view.beauty;

import android.graphics.Bitmap;
import android.widget.SeekBar;

/**
 * One body reshape tool. The seek bar's drag previews a step and its release applies it; the
 * applied steps form a history that confirm (redo) and cancel (undo) walk.
 */
public interface BeautyAdjustable extends SeekBar.OnSeekBarChangeListener {

    void setBitmap(Bitmap bitmap);

    /**
     * The photo with the steps up to the shown history index.
     */
    Bitmap getResultBitmap();

    /**
     * Redo.
     */
    void confirm();

    /**
     * Undo.
     */
    void cancel();

    /**
     * The index of the last step shown, -1 for none.
     */
    int getShowingHistoryIndex();

    int getHistoryCount();

    void showOriginal(boolean show);

    /**
     * True when at least one step is shown.
     */
    boolean isModified();
}
