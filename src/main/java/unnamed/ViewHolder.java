/*
 * Wraps a row view for RecyclerView, so adapters bind rows through getItemView and findView.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of a {@link BaseListAdapter}: gives the row view and looks up its children by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Returns null when the row has no child with this id.
     */
    public <V extends View> V findView(int id) {
        // The generic result is cast at the caller's assignment, so asking for the wrong view type
        // fails there.
        return itemView.findViewById(id);
    }
}
