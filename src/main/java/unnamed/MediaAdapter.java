/*
 * Grid adapter that loads each photo's thumbnail and overlays a count badge taken from the owning
 * GalleryFragment's current selection. The selection lives in the fragment, so after it changes
 * updateMedia must be called to rebind the cells that show that photo.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.gallery.view.GalleryFragment;

import java.util.List;

import photo.editor.pro.selfie.R;

/**
 * The photo grid of a gallery page. A photo that is in the gallery's selection (collage or
 * template picking) shows how many times it was picked.
 */
public class MediaAdapter extends BaseListAdapter<MediaBean> {

    private final GalleryFragment fragment;

    public MediaAdapter(GalleryFragment fragment, Context context, List<MediaBean> items) {
        super(context, items);
        this.fragment = fragment;
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.item_rv_gallery_media;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, MediaBean item) {
        ImageView image = holder.findView(R.id.item_media_img);
        // Glide is tied to the fragment, so pending loads follow its lifecycle.
        Glide.with(fragment).load(item.uri).centerCrop().placeholder(R.drawable.icon_photo_default).into(image);

        int count = 0;
        List<MediaBean> selected = fragment.getSelectedMedia();
        if (selected != null) {
            for (MediaBean bean : selected) {
                // Counts by equals, so picking a photo twice counts twice: selection [A, B, A]
                // shows 2 on A. The scan runs over the whole selection for each bound cell.
                if (item.equals(bean)) {
                    count++;
                }
            }
        }
        TextView mark = holder.findView(R.id.item_media_mark);
        // Hidden at zero; the text is set either way, so a recycled cell never keeps an old
        // number.
        mark.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mark.setText(String.valueOf(count));
    }

    /**
     * Rebinds the rows showing this photo (its selection mark changed).
     */
    public void updateMedia(MediaBean bean) {
        // Every matching position is refreshed, since equal beans may appear more than once.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(bean)) {
                notifyItemChanged(i);
            }
        }
    }
}
