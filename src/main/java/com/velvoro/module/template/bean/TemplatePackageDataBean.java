/*
 * Describes one template in the chooser: either a locally available one built from its
 * LayoutMetrics, or a store entry with download details and a TYPE that tracks its state.
 */
package com.velvoro.module.template.bean;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import unnamed.LayoutMetrics;

/**
 * 模板数据
 */
public class TemplatePackageDataBean {

    /**
     * 是否需要免费领取
     */
    public boolean rewardRequired;

    /**
     * Stays null for store entries, which use the second constructor.
     */
    public LayoutMetrics packageData;

    /**
     * 图标资源id
     */
    @DrawableRes
    public int iconRes;

    /**
     * 模板名称
     */
    public String name;

    /**
     * 模板包名
     */
    public String packageId;
    public String downloadUrl;
    public int resourceVersion;
    public String coverUrl;

    @NonNull
    public TYPE type = TYPE.NO_READY;

    /**
     * For a template already available locally, so type is READY. iconRes and packageId keep 0 and
     * null when metrics is null.
     */
    public TemplatePackageDataBean(LayoutMetrics metrics, String name) {
        this.type = TYPE.READY;
        this.packageData = metrics;
        if (metrics != null) {
            this.iconRes = metrics.getIconRes();
        }
        this.name = name;
        if (metrics != null) {
            this.packageId = metrics.getId();
        }
    }

    /**
     * For store entries; the caller supplies type, so it can be any of the three states.
     */
    public TemplatePackageDataBean(boolean rewardRequired, String coverUrl, String name, String downloadUrl, String packageId,
                                   int resourceVersion, @NonNull TYPE type) {
        this.rewardRequired = rewardRequired;
        this.type = type;
        this.coverUrl = coverUrl;
        this.name = name;
        this.downloadUrl = downloadUrl;
        this.packageId = packageId;
        this.resourceVersion = resourceVersion;
    }

    /**
     * Equality rests only on packageId, so two entries with the same id but different states
     * compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        TemplatePackageDataBean info = (TemplatePackageDataBean) obj;
        return packageId.equals(info.packageId);
    }

    /**
     * Drives the chooser's click handling: NO_READY and DOWNLOADING open the download dialog,
     * while READY selects the template.
     */
    public enum TYPE {
        NO_READY, DOWNLOADING, READY
    }
}
