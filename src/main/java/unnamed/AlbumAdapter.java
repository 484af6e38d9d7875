/*
 * Binds each MediaItem into a row of the gallery album layout. Glide loads the item's media uri
 * into the cover, centre-cropped and showing a default photo icon while it loads, and the item's
 * name fills the label.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvoro.module.edit.bean.MediaItem;

import java.util.List;

import photo.editor.pro.selfie.R;

/**
 * The album grid of the gallery: each album's newest photo as cover, and its name.
 */
public class AlbumAdapter extends BaseListAdapter<MediaItem> {

    public AlbumAdapter(Context context, List<MediaItem> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.item_rv_gallery_album;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, MediaItem item) {
        ImageView cover = holder.findView(R.id.item_album_cover);
        // Loading into the view makes Glide replace the view's earlier request, so a recycled row
        // does not show an old cover.
        Glide.with(context).load(item.getMedia().uri).centerCrop().placeholder(R.drawable.icon_photo_default).into(cover);
        TextView name = holder.findView(R.id.item_album_name);
        name.setText(item.getName());
    }
}
