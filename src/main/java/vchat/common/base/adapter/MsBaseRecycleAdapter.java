/*
 * Adapter layer that inflates layoutId for every data row and splits binding into a prepare step
 * followed by a bind step. BaseHolder's constructor takes no view. So createItemHolder stores the
 * inflated view in pendingItemView just before calling createBaseHolder, and a BaseHolder
 * constructed during that call picks it up.
 */
package vchat.common.base.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MsBaseRecycleAdapter<T> extends BaseRecyclerAdapter {
    public class BaseHolder extends RecyclerView.ViewHolder {
        protected BaseHolder() {
            // Reads whatever view createItemHolder stored last. A BaseHolder built outside
            // createBaseHolder gets a stale or null view.
            super(pendingItemView);
        }

    }

    private View pendingItemView;

    protected MsBaseRecycleAdapter() {
        super(null, 0);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so root layout params from the row XML are not applied.
        View view = layoutInflater.inflate(layoutId, null, false);
        pendingItemView = view;
        return createBaseHolder(view, viewType);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int position, Object data) {
        // onPrepareItem always runs before onBindItem for the same row.
        onPrepareItem(viewHolder, position, data);
        onBindItem(viewHolder, position, data);
    }

    public abstract BaseHolder createBaseHolder(View view, int viewType);

    public abstract void onBindItem(RecyclerView.ViewHolder viewHolder, int position, Object data);

    public abstract void onPrepareItem(RecyclerView.ViewHolder viewHolder, int position, Object data);
}
