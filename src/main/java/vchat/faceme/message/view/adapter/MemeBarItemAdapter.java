/*
 * Shows a list of meme catalog icons and tracks which catalog is selected. updateCatalog copies
 * the caller's entries into the adapter's own bean, and getItemCount and onBindViewHolder read
 * from that copy. Each row draws the selected or the plain icon depending on the entry's selected
 * flag. A tap moves the selection to the tapped entry, then passes that catalog and its position
 * to the click listener if one is set.
 */
package vchat.faceme.message.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.imageloader.FaceImageView;

import vchat.faceme.message.R;
import vchat.faceme.message.model.MemeCatalogItemBean;

/**
 * meme bar item 适配器
 */
public class MemeBarItemAdapter extends RecyclerView.Adapter<MemeBarItemAdapter.BarViewHolder> {

    /**
     * Receives the catalog that was tapped together with its adapter position.
     */
    public interface OnItemClickedListener {
        void onItemClicked(MemeCatalogItemBean.Catalog catalog, int position);
    }

    /**
     * Entries are copied into this adapter-owned bean by updateCatalog, so the caller's bean
     * object is never kept here.
     */
    private MemeCatalogItemBean catalogBean = new MemeCatalogItemBean();

    private OnItemClickedListener itemClickedListener;

    @Override
    public int getItemCount() {
        // Both the bean and its list are null-checked, so a missing list reports zero rows instead
        // of failing.
        if (catalogBean != null && catalogBean.cateList != null) {
            return catalogBean.cateList.size();
        } else {
            return 0;
        }
    }

    /**
     * Clears the current entries and copies in the new ones; a null cateList leaves the current
     * entries unchanged. The argument itself must not be null.
     */
    public void updateCatalog(MemeCatalogItemBean catalog) {
        if (catalog.cateList != null) {
            catalogBean.cateList.clear();
            catalogBean.cateList.addAll(catalog.cateList);
        }
    }


    @NonNull
    @Override
    public BarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_meme_bar_item_view, parent, false);

        BarViewHolder holder = new BarViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BarViewHolder holder, int position) {

        final MemeCatalogItemBean.Catalog catalog = catalogBean.cateList.get(position);
        // The flag set by the click handler decides whether iconSelected or icon is loaded.
        if (catalog.selected) {
            holder.image.loadImage(catalog.iconSelected);
        } else {
            holder.image.loadImage(catalog.icon);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every flag is cleared first, so only the tapped entry is left selected.
                for (MemeCatalogItemBean.Catalog bean : catalogBean.cateList) {
                    bean.selected = false;
                }
                catalogBean.cateList.get(position).selected = true;

                // The listener runs after the flags change, so it already sees the new selection.
                if (itemClickedListener != null) {
                    itemClickedListener.onItemClicked(catalog, position);
                }
            }
        });

    }

    public class BarViewHolder extends RecyclerView.ViewHolder {
        public FaceImageView image;

        public BarViewHolder(@NonNull View view) {
            super(view);
            image = view.findViewById(R.id.meme_bar_item_view);
        }
    }
}
