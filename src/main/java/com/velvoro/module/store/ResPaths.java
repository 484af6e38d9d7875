/*
 * Four cache directory paths exposed as interface constants, one per resource kind, each created
 * under the application's external cache through FileUtils. As interface fields they are
 * initialized when the interface is first used, so AppApplication.getInstance() must already
 * return the application at that point.
 */
package com.velvoro.module.store;

import com.green.utils.FileUtils;
import com.velvoro.module.AppApplication;

public interface ResPaths {
    /** 贴纸文件存储的地址 */
    String stickerDir = FileUtils.createExternalCacheDir(AppApplication.getInstance(), ".sticker");
    /** 滤镜文件存储的地址 */
    String filterDir = FileUtils.createExternalCacheDir(AppApplication.getInstance(), ".filter");
    /** 模板文件存储的地址 */
    String templateDir = FileUtils.createExternalCacheDir(AppApplication.getInstance(), ".template");
    /** 动态贴纸文件存储目录 */
    String dynamicStickerDir = FileUtils.createExternalCacheDir(AppApplication.getInstance(), ".dynamic_sticker");
}
