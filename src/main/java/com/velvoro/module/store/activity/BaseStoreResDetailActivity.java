package com.velvoro.module.store.activity;

import com.green.base.BaseActivity;

/**
 * Base activity for displaying a store resource detail.
 */
public abstract class BaseStoreResDetailActivity extends BaseActivity {

}
