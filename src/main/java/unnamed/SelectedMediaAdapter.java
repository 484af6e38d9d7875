/*
 * Shows each picked item as a centre-cropped thumbnail. The adapter never reads the click flag
 * itself; it only stores it for the gallery to query and set.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velvoro.module.edit.bean.MediaBean;

import java.util.List;

import photo.editor.pro.selfie.R;

/**
 * The strip of picked photos in the gallery's collage and template modes. It works on the
 * gallery's own selection list, so addItem and removeItem change that list. The click flag only
 * records whether the gallery takes taps now (it turns it off while a removal animates).
 */
public class SelectedMediaAdapter extends BaseListAdapter<MediaBean> {

    /**
     * Starts true, so taps work until the gallery first turns them off.
     */
    private boolean clickEnabled = true;

    public SelectedMediaAdapter(Context context, List<MediaBean> items) {
        super(context, items);
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.item_rv_gallery_selected;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, MediaBean item) {
        ImageView image = holder.findView(R.id.item_selected_img);
        // The default photo icon shows until Glide finishes; into(image) replaces any earlier load
        // on a recycled view, so a fast scroll cannot show the wrong thumbnail.
        Glide.with(context).load(item.uri).centerCrop().placeholder(R.drawable.icon_photo_default).into(image);
    }
}
