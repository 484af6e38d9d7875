/*
 * One null-tolerant check compares the child's immediate parent with the given group, so a
 * grandchild counts as not attached.
 */
package com.green.utils;

import android.view.View;
import android.view.ViewGroup;

/** View tree checks. */
public class ViewUtils {

    /** True when child is not null and is a direct child of parent. */
    public static boolean isAttached(ViewGroup parent, View child) {
        return parent != null && child != null && child.getParent() == parent;
    }
}
