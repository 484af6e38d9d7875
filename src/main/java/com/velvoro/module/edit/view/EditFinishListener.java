/*
 * Single callback a tool bar fires when its editing ends.
 */
package com.velvoro.module.edit.view;

/**
 * Told when a tool bar's OK (cancel false) or Back (cancel true) is pressed; barId is the bar's
 * R.id.
 */
public interface EditFinishListener {
    void onEditFinish(boolean cancel, int barId);
}
