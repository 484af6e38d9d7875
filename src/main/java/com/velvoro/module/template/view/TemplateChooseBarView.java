/*
 * Shows the templates for the current photo count in a horizontal list and turns each click into
 * either a selection or a download dialog. showTemplates builds a new adapter on the list from
 * TemplateRepository. It then selects the entry whose packageId matches the given id, or the first
 * one, through the same path a click takes. handleTemplateClick opens a StoreDownloadDialog for
 * templates that are not yet READY; otherwise it highlights the item and notifies the
 * OnTemplateSelectedListener. The last opened dialog is kept in templateDialog and dismissed on a
 * new click, on new entry data and on detach.
 */
package com.velvoro.module.template.view;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.velvoro.module.db.ResourceRecord;
import com.velvoro.module.edit.view.base.BaseBarView;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.view.StoreDownloadDialog;
import com.velvoro.module.template.bean.TemplatePackageDataBean;

import java.util.List;

import photo.editor.pro.selfie.R;

import unnamed.BaseListAdapter;
import unnamed.TemplateAdapter;
import unnamed.TemplateInfo;
import unnamed.TemplateRepository;

/**
 * 模板选择总View
 */
public class TemplateChooseBarView extends BaseBarView implements BaseListAdapter.OnItemClickListener {

    public interface OnTemplateSelectedListener {
        void onTemplateSelected(TemplatePackageDataBean bean);
    }

    private RecyclerView recyclerView;
    private TemplateAdapter adapter;
    /**
     * The same list the adapter shows, so adapter positions index it directly.
     */
    private List<TemplatePackageDataBean> templates;

    private StoreDownloadDialog templateDialog;



    private TemplateChooseBarView.OnTemplateSelectedListener templateListener;

    public TemplateChooseBarView(Context context) {
        super(context);
    }


    public TemplateChooseBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateChooseBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * recyclerView is only found after inflation, so loadTemplates and setEnterFuncData must run
     * after this.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        recyclerView = findViewById(R.id.template_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * photoCount must be at least 1.
     */
    public void loadTemplates(@IntRange(from = 1) int photoCount, String selectedTemplateId) {
        showTemplates(TemplateRepository.getInstance().getTemplates(photoCount, true),
                selectedTemplateId);
    }

    /**
     * Replaces any previous adapter on every call; an empty list selects nothing.
     */
    private void showTemplates(List<TemplatePackageDataBean> data, String selectedTemplateId) {
        this.templates = data;

        adapter = new TemplateAdapter(getContext(), templates);
        adapter.setOnItemClickListener(this);

        recyclerView.setAdapter(adapter);

        if (adapter.getItemCount() > 0) {
            int selectPos = 0;
            // Example: ids a, b, c with selected id "b" give position 1; an id that matches
            // nothing, or an empty id, gives 0.
            if (!TextUtils.isEmpty(selectedTemplateId)) {
                // 在有模板的情况下，如果传入的id不为空则选择指定的，否则默认选择第一个
                for (int i = 0; i < templates.size(); i++) {
                    TemplatePackageDataBean template = templates.get(i);
                    if (TextUtils.equals(template.packageId, selectedTemplateId)) {
                        selectPos = i;
                        break;
                    }
                }
            }

            // If the chosen entry is not READY, its download dialog opens here without any click.
            handleTemplateClick((TemplatePackageDataBean) adapter.getItem(selectPos),
                    selectPos);
        }
    }

    /**
     * Closes any open dialog first. It then reloads the list only when enterFuncData names a
     * stored template whose TemplateInfo is valid, using that template's picture count and
     * preselecting its id. Null or unknown data leave the current list as it is.
     */
    @Override
    public void setEnterFuncData(String enterFuncData) {
        super.setEnterFuncData(enterFuncData);
        if (templateDialog != null && templateDialog.isShowing()) {
            templateDialog.dismiss();
        }

        if (enterFuncData == null) {
            return;
        }

        ResourceRecord template = LocalResManager.getInstance().getTemplate(enterFuncData);
        if (template != null) {
            TemplateInfo info = new TemplateInfo(template.getPath());
            if (info.isValid()) {
                showTemplates(TemplateRepository.getInstance().getTemplates(
                        info.getPictureCount(), true), info.getTemplateId());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (templateDialog != null && templateDialog.isShowing()) {
            templateDialog.dismiss();
        }
        // Clearing the reference means the next non-ready click builds a fresh dialog.
        templateDialog = null;
    }

    @Override
    public void onItemClick(View v, int pos) {
        // pos comes from the adapter built over this same list.
        TemplatePackageDataBean bean = templates.get(pos);

        if (templateDialog != null && templateDialog.isShowing()) {
            templateDialog.dismiss();
        }
        handleTemplateClick(bean, pos);
    }

    public void handleTemplateClick(TemplatePackageDataBean bean, int pos) {
        if (bean == null) {
            return;
        }
        if (bean.type == TemplatePackageDataBean.TYPE.NO_READY) {
            // Mode 3 lets the dialog choose between unlock and download from rewardRequired; no
            // listener is set, so its close view dismisses it directly.
            templateDialog = new StoreDownloadDialog.StoreDownloadDialogBuilder()
                    .setPageName("Edit")
                    .setCoverUrl(bean.coverUrl)
                    .setRewardRequired(bean.rewardRequired)
                    .setApplyButtonText(getResources().getString(R.string.store_download_btn_4))
                    .setResource(LocalResManager.ResType.TEMPLATE,
                            bean.downloadUrl,
                            bean.packageId,
                            bean.resourceVersion)
                    .build(getContext(), 3, 2);
            templateDialog.show();
        } else if (bean.type == TemplatePackageDataBean.TYPE.DOWNLOADING) {
            // Same dialog as above but without custom apply text, so the button keeps its own
            // label.
            templateDialog = new StoreDownloadDialog.StoreDownloadDialogBuilder()
                    .setPageName("Edit")
                    .setCoverUrl(bean.coverUrl)
                    .setRewardRequired(bean.rewardRequired)
                    .setResource(LocalResManager.ResType.TEMPLATE,
                            bean.downloadUrl,
                            bean.packageId,
                            bean.resourceVersion)
                    .build(getContext(), 3, 2);
            templateDialog.show();
        } else {
            // With three TYPE values, only READY templates reach this branch; the highlight is set
            // before the listener is told.
            adapter.setSelection(pos);
            if (templateListener != null) {
                templateListener.onTemplateSelected(bean);
            }
        }
    }

    /**
     * 设置模版选中事件监听
     */
    public void setOnTemplateSelectedListener(TemplateChooseBarView.OnTemplateSelectedListener listener) {
        this.templateListener = listener;
    }
}
