/*
 * Binds a mixed list of CollageTemplate and TemplatePackageDataBean items to three row layouts.
 * getItemViewType picks the type from the item's class and, for layouts, from its path count, and
 * getLayoutRes maps that type to a layout. bindItem marks the selected row and fills the row for
 * its type. setSelection keeps one selected position and redraws every row, so the old row loses
 * its mark.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.green.utils.DensityUtils;
import com.velvoro.module.collage.bean.CollageTemplate;
import com.velvoro.module.collage.view.CollagePreviewView;
import com.velvoro.module.template.bean.TemplatePackageDataBean;

import java.util.List;

import photo.editor.pro.selfie.R;

/**
 * The list of the layout and template bars. Its items are collage layouts (drawn as outlines; an
 * empty layout is the store entry, TYPE_MORE) or template packages (icon, name and, when not
 * downloaded, a download mark). One item is selected.
 */
public class TemplateAdapter extends BaseListAdapter<Object> {

    public static final int TYPE_TEMPLATE = 0;
    public static final int TYPE_MORE = 1;
    public static final int TYPE_PACKAGE = 2;

    /**
     * Outline color of the selected layout preview; unselected previews are drawn white.
     */
    private static final int SELECTED_COLOR = 0xFFFF6671;

    /**
     * -1 matches no position, so nothing is selected until setSelection is called.
     */
    private int selection = -1;

    /**
     * The list is cast unchecked; every entry must be a TemplatePackageDataBean or a
     * CollageTemplate, because getItemViewType casts anything else to CollageTemplate.
     */
    @SuppressWarnings("unchecked")
    public TemplateAdapter(Context context, List<?> items) {
        super(context, (List<Object>) items);
    }

    public void setSelection(int position) {
        selection = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof TemplatePackageDataBean) {
            return TYPE_PACKAGE;
        }
        return ((CollageTemplate) item).getPathCount() == 0 ? TYPE_MORE : TYPE_TEMPLATE;
    }

    @Override
    protected int getLayoutRes(int viewType) {
        if (viewType == TYPE_PACKAGE) {
            return R.layout.item_rv_template_package;
        }
        return viewType == TYPE_MORE ? R.layout.item_rv_collage_template_more : R.layout.item_rv_collage_template;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, Object item) {
        boolean selected = position == selection;
        holder.getItemView().setSelected(selected);
        if (item instanceof TemplatePackageDataBean) {
            bindPackage(holder, (TemplatePackageDataBean) item);
        } else if (getItemViewType(position) == TYPE_TEMPLATE) {
            CollagePreviewView preview = holder.findView(R.id.item_preview);
            preview.setTemplate((CollageTemplate) item);
            preview.setColor(selected ? SELECTED_COLOR : Color.WHITE);
        }
    }

    private void bindPackage(ViewHolder holder, TemplatePackageDataBean bean) {
        ImageView icon = holder.findView(R.id.item_img);
        icon.setImageResource(R.drawable.icon_photo_default);
        // A ready package whose data is a PluginContext loads its icon from the plugin's own
        // resources at 56 dp square, converted to pixels. Other packages use the cover URL through
        // Glide, and with neither the default photo icon set above stays.
        if (bean.type == TemplatePackageDataBean.TYPE.READY && bean.packageData instanceof PluginContext) {
            int size = DensityUtils.dpToPx(context, 56f);
            BitmapLoader.loadPluginImage(icon, ((PluginContext) bean.packageData).getResources(), bean.iconRes, size, size);
        } else if (bean.coverUrl != null) {
            Glide.with(context).load(bean.coverUrl).placeholder(R.drawable.icon_photo_default).into(icon);
        }
        TextView name = holder.findView(R.id.item_txt);
        name.setText(bean.name);
        holder.findView(R.id.item_download).setVisibility(
                bean.type == TemplatePackageDataBean.TYPE.READY ? View.GONE : View.VISIBLE);
    }
}
