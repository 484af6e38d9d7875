/*
 * An activity that only reports a null page name to its base class.
 */
package com.velvoro.module.edit.activity;

import com.green.base.BaseActivity;

public class EditVideoActivity extends BaseActivity {

    @Override
    public String getPageName() {
        return null;
    }

}
