/*
 * Maps each tapped item's value to one call on the linked RotationView; the view itself
 * accumulates the turns and mirrors. initList is given -1, so nothing is highlighted and every
 * item can be tapped again and again.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velvoro.module.edit.adapter.SelectableListAdapter.ListItem;
import com.velvoro.module.edit.view.base.ItemListBarView;

import photo.editor.pro.selfie.R;

/**
 * Rotate bar: turn left, turn right, mirror left to right, mirror top to bottom. The items are
 * actions, so none stays selected.
 */
public class RotateBarView extends ItemListBarView {

    /**
     * The first argument is the action code onItemClick switches on; the order of the array does
     * not matter.
     */
    private final ListItem[] items = new ListItem[]{
            new ListItem(0, R.drawable.icon_rotate_left, R.string.rotate_left),
            new ListItem(1, R.drawable.icon_rotate_right, R.string.rotate_right),
            new ListItem(2, R.drawable.icon_flip_horizontal, R.string.flip_horizontal),
            new ListItem(3, R.drawable.icon_flip_vertical, R.string.flip_vertical),
    };

    /**
     * Set through setRotationView; while it is null every tap is ignored.
     */
    private RotationView rotationView;

    public RotateBarView(Context context) {
        super(context);
    }

    public RotateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // No tap ever sets a selection, so this starting -1 stays.
        initList(R.id.rotate_bar_rv, items, -1);
    }

    public void setRotationView(RotationView view) {
        rotationView = view;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null || rotationView == null) {
            return;
        }
        // Switches on the value, not the position. Two left turns add up to a half turn, and a
        // second flip undoes the first.
        switch (adapter.getItem(position).value) {
            case 0:
                rotationView.rotateLeft();
                break;
            case 1:
                rotationView.rotateRight();
                break;
            case 2:
                rotationView.flipHorizontal();
                break;
            case 3:
                rotationView.flipVertical();
                break;
            // Unknown values do nothing.
            default:
                break;
        }
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.rotate_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.rotate_bar_rv};
    }

    @Override
    protected int getEditFun() {
        return R.id.rotate_bar;
    }
}
