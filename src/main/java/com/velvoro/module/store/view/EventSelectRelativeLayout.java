/*
 * Layout whose selected state follows PackageEvents posted on the default EventBus. It is
 * subscribed only while attached, and events are handled on the main thread. ViewGroup passes
 * setSelected down to its children, so the whole subtree changes selection.
 */
package com.velvoro.module.store.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.PackageEvent;

/**
 * The layout selects itself when a PackageEvent names its own package and deselects otherwise.
 */
public class EventSelectRelativeLayout extends RelativeLayout {
    private String pkgName;

    public EventSelectRelativeLayout(Context context) {
        super(context);
    }

    public EventSelectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventSelectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus rejects a second registration of the same subscriber; attach and detach
        // alternate, which keeps the register and unregister calls paired.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PackageEvent event) {
        // Null events and events with an empty package name are ignored and leave the selection
        // unchanged.
        if (event == null || TextUtils.isEmpty(event.getPackageName())) {
            return;
        }

        // With a null pkgName the comparison is false, so every named event deselects the layout.
        if (event.getPackageName().equals(getPkgName())) {
            setSelected(true);
        } else {
            setSelected(false);
        }
    }
}
