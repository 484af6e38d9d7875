/*
 * Binds each dynamic sticker bean to its cell, reading the current selection from the callback on
 * every bind. The "none" cell returns early; other cells get their icon first, then their
 * installed and downloading states, taken from the bean, the local store and the download manager,
 * decide which marks show. The selection frame is drawn through setSelected on the cell's root
 * view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.green.download.DLDownLoadManager;
import com.velvoro.module.camera.bean.ImageDynamicStickerBean;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.ResDownloadManager;

import java.util.List;

import photo.editor.pro.selfie.R;

/**
 * The cells of one AI-sticker page: the sticker's icon (from its installed package, else from the
 * catalogue's address), a mark while it is not downloaded, a spinner while it downloads, a badge
 * for a sticker unlocked by a reward, and a frame on the selected one ("none" when nothing is).
 */
public class StickerPageAdapter extends BaseListAdapter<ImageDynamicStickerBean> {

    public interface ItemClickListener extends BaseListAdapter.OnItemClickListener {
    }

    /**
     * The "none" cell is framed only when the callback's selected name equals this value.
     */
    private static final String NONE = "pkg_name_for_unused";

    private final BaseListAdapter.Callback callback;

    public StickerPageAdapter(Context context, List<ImageDynamicStickerBean> items, String groupName,
                              BaseListAdapter.Callback callback) {
        super(context, items);
        this.callback = callback;
    }

    public void setItemClickListener(ItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.item_rv_camera_dynamic_sticker;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, ImageDynamicStickerBean bean) {
        ImageView icon = holder.findView(R.id.dynamic_sticker_icon);
        View downloadMark = holder.findView(R.id.dynamic_sticker_download);
        View loading = holder.findView(R.id.dynamic_sticker_loading);
        View reward = holder.findView(R.id.dynamic_sticker_reward);
        // Read on every bind, so rebinding after a selection change moves the frame.
        String selected = callback.getSelectedPkgName();

        if (bean.style == ImageDynamicStickerBean.STYLE.NOT_USE) {
            // Every mark is hidden here because cells are recycled and may still show marks from a
            // sticker bound before.
            icon.setImageResource(R.drawable.ic_camera_sticker_none);
            downloadMark.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            reward.setVisibility(View.GONE);
            holder.getItemView().setSelected(NONE.equals(selected));
            return;
        }

        if (bean.info instanceof ZipPluginContext) {
            // iconRes belongs to the package's own resource table, so it is looked up through the
            // package's Resources, not the app's.
            icon.setImageDrawable(((ZipPluginContext) bean.info).getResources().getDrawable(bean.iconRes));
        } else {
            // iconUrl holds the catalogue's icon address
            Glide.with(context).load(bean.iconUrl).into(icon);
        }
        // A bean counts as installed if it carries package info or if the local store already has
        // this sticker id, so a sticker the store knows is treated as installed even when the bean
        // has no info.
        boolean installed = bean.info != null || LocalResManager.getInstance().getDynamicSticker(bean.stickerId) != null;
        // Without a download URL there is no task to look up.
        DownloadTask task = bean.downloadUrl == null ? null
                : DLDownLoadManager.getInstance().getTask(ResDownloadManager.toHashedName(bean.downloadUrl));
        // Downloading only counts for a sticker not yet installed, so the spinner never shows
        // beside an installed one.
        boolean downloading = !installed && task != null && task.isRunning();
        // The download mark shows only when the sticker is neither installed nor downloading; e.g.
        // not installed with a running task shows the spinner and hides the mark.
        downloadMark.setVisibility(installed || downloading ? View.GONE : View.VISIBLE);
        loading.setVisibility(downloading ? View.VISIBLE : View.GONE);
        // The reward badge disappears once the sticker is installed.
        reward.setVisibility(bean.rewardRequired && !installed ? View.VISIBLE : View.GONE);
        // A null stickerId is never selected.
        holder.getItemView().setSelected(bean.stickerId != null && bean.stickerId.equals(selected));
    }
}
