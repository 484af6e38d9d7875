/*
 * Two-valued tag naming where a request comes from, per its constant comments.
 */
package com.velvoro.module.share.controller;

public enum IntentFrom {
    // 一般场景
    NORMAL,
    // 相机的实时预览
    CAMERA_PREVIEW_EDIT,
}
