/*
 * Empty activity that SetDefaultCameraActivity enables only while it fires the camera intent.
 */
package com.velvoro.module.setting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class DefaultCameraActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
