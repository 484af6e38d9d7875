/*
 * Binds locally installed stickers, filters and templates into list rows. Each row has an icon, a
 * title, a tap that opens the matching detail screen, and a delete button. bindItem first resets
 * the row, then branches on the entity type; built-in stickers and two built-in filters get a
 * dimmed, disabled delete button. Deleting asks for confirmation, then removes the row, the file
 * on disk and the database record. It then posts a ResChangeEvent on the EventBus and sends a
 * tracking event.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvoro.module.db.AppDatabase;
import com.velvoro.module.db.FilterEntity;
import com.velvoro.module.db.StickerEntity;
import com.velvoro.module.db.ResourceRecord;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.activity.FilterDetailActivity;
import com.velvoro.module.store.activity.StickerDetailActivity;
import com.velvoro.module.store.activity.TemplateDetailActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import photo.editor.pro.selfie.R;

public class LocalResAdapter extends BaseListAdapter {

    /**
     * Passed on to every detail screen opened from a row.
     */
    private boolean editable;

    public LocalResAdapter(Context context, List items, boolean editable) {
        super(context, items);
        this.editable = editable;
    }

    @Override
    public void bindItem(final ViewHolder holder, final int position, final Object item) {
        final ImageView img = holder.findView(R.id.res_img);
        final TextView txtTitle = holder.findView(R.id.res_title);
        final View delete = holder.findView(R.id.delete_img);
        // Rows are reused, so the state a previous item may have left is reset before binding. An
        // invalid item therefore shows as an empty row with no click handlers.
        delete.setAlpha(1.0f);
        delete.setEnabled(true);
        img.setImageDrawable(null);
        txtTitle.setText(null);
        holder.getItemView().setOnClickListener(null);
        delete.setOnClickListener(null);
        // Stays null for an item of any other type, which leaves that row's delete button without
        // a handler.
        OnClickListener onDelete = null;
        if (item instanceof StickerEntity) {
            StickerConfig config;
            StickerEntity stickerEntity = (StickerEntity) item;
            config = (StickerConfig) stickerEntity.getResource();
            // A missing or invalid config returns early, and the row stays as blank as the reset
            // above left it.
            if (config == null || !config.isValid()) {
                return;
            }
            // Stickers whose id appears in PresetResources.ids can't be deleted: their button is
            // dimmed to 30% opacity and disabled.
            if (PresetResources.ids != null && PresetResources.ids.length > 0) {
                for (String id : PresetResources.ids) {
                    if (TextUtils.equals(id, config.getId())) {
                        delete.setAlpha(0.3f);
                        delete.setEnabled(false);
                    }
                }
            }
            img.setImageDrawable(config.getResources().getDrawable(config.getIconRes()));
            txtTitle.setText(config.getTitle());
            holder.getItemView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the sticker detail screen by file path and passes on whether editing
                    // is allowed.
                    StickerDetailActivity.startWithPath(holder.getItemView().getContext(),
                            ((StickerEntity) item).getPath(), editable);
                }
            });
            onDelete = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(img.getContext());
                    builder.setTitle(R.string.dialog_title);
                    builder.setMessage(R.string.local_delete_tips);
                    builder.setNegativeButton(R.string.dialog_btn_no, null);
                    builder.setPositiveButton(R.string.dialog_btn_yes, new ButtonCallback() {
                        // The positive-button callback receives the clicked view as an Object and
                        // returns confirmDelete's Unit result, which is null here.
                        @Override
                        public Object invoke(Object o) {
                            return confirmDelete((View) o);
                        }

                        public Unit confirmDelete(View view) {
                            // position is the one captured when this row was bound, so if the list
                            // has since shrunk past it nothing is deleted. Example: with 3 items,
                            // position 3 fails because 3 > 2.
                            if (position > items.size() - 1) {
                                return null;
                            }
                            // The list row is removed and the adapter refreshed before the file,
                            // the database record and the other listeners are updated.
                            LocalResAdapter.this.removeItem(position);
                            notifyDataSetChanged();
                            File file = new File(((StickerEntity) item).getPath());
                            // The database record is deleted whatever File.delete returns.
                            file.delete();
                            AppDatabase.getInstance().getDaoSession().getStickerDao().delete((StickerEntity) item);
                            // Other screens learn of the removal through a ResChangeEvent holding
                            // the resource type and name; the same name is sent as the tracking
                            // value.
                            EventBus.getDefault().post(new ResChangeEvent(LocalResManager.ResType.STICKER, ((StickerEntity) item).getName()));
                            String targetId = ((StickerEntity) item).getName();
                            EventTracker.event("shop_manage_delete_c").put("eb_key1", "stickers").put("eb_key2", targetId).send();
                            return null;
                        }
                    });
                    builder.show();
                }
            };
        } else if (item instanceof FilterEntity) {
            FilterConfig config;
            FilterEntity filterItem = (FilterEntity) item;
            config = (FilterConfig) filterItem.getResource();
            if (config == null || !config.isValid()) {
                return;
            }
            // Exactly these two built-in filter ids, matched in full, keep their delete button
            // dimmed and disabled.
            if (TextUtils.equals(config.getId(), "editor.beauty.photo.res.filter.portrait") || TextUtils
                    .equals(config.getId(), "editor.beauty.photo.res.filter.sweet")) {
                delete.setEnabled(false);
                delete.setAlpha(0.3f);
            }
            img.setImageDrawable(config.getResources().getDrawable(config.getIconRes()));
            txtTitle.setText(config.getTitle());
            holder.getItemView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterDetailActivity.startWithPath(holder.getItemView().getContext(),
                            ((FilterEntity) item).getPath(), editable);
                }
            });
            onDelete = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(img.getContext());
                    builder.setTitle(R.string.dialog_title);
                    builder.setMessage(R.string.local_delete_tips);
                    builder.setNegativeButton(R.string.dialog_btn_no, null);
                    builder.setPositiveButton(R.string.dialog_btn_yes, new ButtonCallback() {
                        @Override
                        public Object invoke(Object o) {
                            return confirmDelete((View) o);
                        }

                        public Unit confirmDelete(View view) {
                            if (position > items.size() - 1) {
                                return null;
                            }
                            LocalResAdapter.this.removeItem(position);
                            notifyDataSetChanged();
                            File file = new File(((FilterEntity) item).getPath());
                            file.delete();
                            // Same steps as for stickers, but through the filter DAO and with the
                            // FILTER type.
                            AppDatabase.getInstance().getDaoSession().getFilterDao().delete((FilterEntity) item);
                            EventBus.getDefault().post(new ResChangeEvent(LocalResManager.ResType.FILTER, ((FilterEntity) item).getName()));
                            String targetId = ((FilterEntity) item).getName();
                            EventTracker.event("shop_manage_delete_c").put("eb_key1", "filters").put("eb_key2", targetId).send();
                            return null;
                        }
                    });
                    builder.show();
                }
            };
        } else if (item instanceof ResourceRecord) {
            // Templates have no protected ids, so their delete button stays enabled from the
            // reset.
            final ResourceRecord resourceRecord = (ResourceRecord) item;
            PluginContext config;
            config = (PluginContext) resourceRecord.getResource();
            if (config == null || !config.isValid()) {
                return;
            }
            img.setImageDrawable(config.getResources().getDrawable(config.getIconRes()));
            txtTitle.setText(config.getTitle());
            holder.getItemView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TemplateDetailActivity.startFromPath(holder.getItemView().getContext(),
                            resourceRecord.getPath(), editable);
                }
            });
            onDelete = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(img.getContext());
                    builder.setTitle(R.string.dialog_title);
                    builder.setMessage(R.string.local_delete_tips);
                    builder.setNegativeButton(R.string.dialog_btn_no, null);
                    builder.setPositiveButton(R.string.dialog_btn_yes, new ButtonCallback() {
                        @Override
                        public Object invoke(Object o) {
                            return confirmDelete((View) o);
                        }

                        public Unit confirmDelete(View view) {
                            if (position > items.size() - 1) {
                                return null;
                            }
                            LocalResAdapter.this.removeItem(position);
                            notifyDataSetChanged();
                            File file = new File(((ResourceRecord) item).getPath());
                            file.delete();
                            // Template records are removed through the template DAO.
                            AppDatabase.getInstance().getDaoSession().getTemplateDao().delete((ResourceRecord) item);
                            EventBus.getDefault().post(new ResChangeEvent(LocalResManager.ResType.TEMPLATE, ((ResourceRecord) item)
                                    .getName()));
                            String targetId = ((ResourceRecord) item).getName();
                            EventTracker.event("shop_manage_delete_c").put("eb_key1", "templates").put("eb_key2", targetId).send();
                            return null;
                        }
                    });
                    builder.show();
                }
            };
        }
        // Set after the branches, so only a valid item of a known type gets a delete handler. The
        // early returns skip this line, which leaves the null set during the reset.
        delete.setOnClickListener(onDelete);
    }

    @Override
    protected int getLayoutRes(int type) {
        // Every view type uses the same row layout.
        return R.layout.item_view_local_res_item;
    }
}
