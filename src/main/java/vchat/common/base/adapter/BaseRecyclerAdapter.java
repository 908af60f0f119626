/*
 * Base RecyclerView adapter that wraps an item list with an optional header view before it and an
 * optional footer view after it. View type 0 marks the header, 2 the footer and 1 a data row.
 * getItemViewType, onCreateViewHolder, onBindViewHolder and the grid span lookup all branch on
 * these codes. getDataPosition shifts a row's position back by one when a header exists.
 * Subclasses inflate data rows in createItemHolder and fill them in bindItem.
 */
package vchat.common.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public View headerView;
    public View footerView;
    public LayoutInflater layoutInflater = null;
    public ArrayList<T> data = new ArrayList<>();
    public int layoutId;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public BaseRecyclerAdapter(Context context, int layoutId) {
        this.layoutId = layoutId;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Example: three items plus a header and a footer give a count of 5.
        return (data == null ? 0 : data.size()) + (headerView == null ? 0 : 1) + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Example with header, footer and three items: position 0 is type 0, position 4 (size + 1)
        // is type 2, and positions 1 to 3 are type 1. With only a footer, position 3 is the
        // footer. Everything not matched falls through to type 1.
        if (headerView == null) {
            if (footerView != null && position == data.size()) {
                return 2;
            }
        } else {
            if (footerView == null) {
                if (position == 0) {
                    return 0;
                }
            } else if (position == 0) {
                return 0;
            } else {
                if (position == data.size() + 1) {
                    return 2;
                }
            }
        }
        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only grid layouts need a span lookup. Data rows take one span, while the header and
        // footer fill the whole row width.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == 1) {
                        return 1;
                    }
                    return gridLayoutManager.getSpanCount();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // Header and footer views are fixed and need no binding.
        if (getItemViewType(position) == 0) {
            return;
        }
        if (getItemViewType(position) == 2) {
            return;
        }
        // Uses the holder's layout position rather than the bind argument, so the item index
        // follows the header offset from getDataPosition.
        final int dataPosition = getDataPosition(viewHolder);
        final T data = this.data.get(dataPosition);
        bindItem(viewHolder, dataPosition, data);
        if (onItemClickListener != null) {
            // Listeners are set again on every bind so each closure captures the current index and
            // item of the recycled view.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, dataPosition, data);
                }
            });
        }
        if (onItemLongClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClickListener.onItemLongClick(dataPosition, v, data);
                }
            });
        }

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type codes alone are not enough: a header or footer holder is created only when that
        // view exists, otherwise the subclass creates the holder.
        if ((headerView != null) && (viewType == 0)) {
            return new Holder(headerView);
        } else if ((footerView != null) && (viewType == 2)) {
            return new Holder(footerView);
        } else {
            return createItemHolder(parent, viewType);
        }
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here. Every row is
     * then redrawn.
     */
    public void setData(ArrayList<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public int getDataPosition(RecyclerView.ViewHolder viewHolder) {
        // Example: with a header, layout position 3 maps to data index 2.
        int pos = viewHolder.getLayoutPosition();
        if (headerView != null) {
            pos -= 1;
        }
        return pos;
    }

    public abstract void bindItem(RecyclerView.ViewHolder viewHolder, int position, T data);

    public abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(int position, View view, T model);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View v, int position, T model);
    }
}
