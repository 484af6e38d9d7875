/*
 * A generic RecyclerView adapter whose subclasses supply only the row view or layout and bindItem.
 * onCreateViewHolder builds the view, wraps it in a ViewHolder and attaches one click listener
 * that looks up the holder's adapter position at click time, so rows shifted by addItem or
 * removeItem report their current index. Items live in the caller's list, so a caller that changes
 * that list directly must notify the adapter itself.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base list adapter of the app. It keeps the caller's list (no copy), builds each row from
 * {@link #onCreateView(int)} or else from the layout of {@link #getLayoutRes(int)}, binds it
 * through {@link #bindItem(ViewHolder, int, Object)} and reports row clicks to the
 * {@link OnItemClickListener}.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Tells a list cell which package is selected.
     */
    public interface Callback {
        String getSelectedPkgName();
    }

    protected Context context;
    protected List<T> items;
    private OnItemClickListener onItemClickListener;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The row layout for a view type; used when {@link #onCreateView(int)} returns null.
     */
    @LayoutRes
    protected int getLayoutRes(int viewType) {
        // A subclass must override this or onCreateView, because inflating resource 0 throws.
        return 0;
    }

    /**
     * Builds the row view in code. Returning null (the default) inflates getLayoutRes instead.
     */
    protected View onCreateView(int viewType) {
        return null;
    }

    public abstract void bindItem(ViewHolder holder, int position, T item);

    public T getItem(int position) {
        return items.get(position);
    }

    public void addItem(int position, T item) {
        // position must lie between 0 and the list size, and the list must accept changes: a
        // fixed-size list throws here and in removeItem.
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = onCreateView(viewType);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(getLayoutRes(viewType), parent, false);
        }
        final ViewHolder holder = new ViewHolder(view);
        // Subclasses that set their own click listener on the row in bindItem replace this one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the row has been removed but the click arrived before the next
                // layout; such clicks are dropped.
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads the shared list at the position RecyclerView asks for, so a list changed without
        // notifying the adapter can throw here.
        bindItem(holder, position, getItem(position));
    }
}
