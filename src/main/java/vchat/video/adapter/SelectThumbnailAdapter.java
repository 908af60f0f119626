/*
 * Shows bitmaps as thumbnails and marks the selected one. With no setter, callers fill the list
 * through getBitmaps. A click stores the position, reports the bitmap to the listener given to the
 * constructor, and rebinds every row so only one mark shows.
 */
package vchat.video.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vchat.video.R;

public class SelectThumbnailAdapter extends RecyclerView.Adapter<SelectThumbnailAdapter.ViewHolder> {
    private List<Bitmap> bitmaps = new ArrayList<>();
    private OnClickListener clickListener;

    /**
     * Starts at 0, so the first thumbnail is marked before any click.
     */
    private int selectedPosition = 0;

    public SelectThumbnailAdapter(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Returns the live list, so changes made through it change what is shown once the caller
     * notifies the adapter.
     */
    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Bitmap bitmap = bitmaps.get(position);
        holder.image.setImageBitmap(bitmap);
        // Set on every bind because recycled holders would otherwise keep another row's mark.
        holder.selectedMark.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(view -> {
            selectedPosition = position;
            // Called on every click, including a click on the row that is already selected.
            clickListener.onThumbnailClick(bitmap);
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_select_thumbnail, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView selectedMark;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view);
            selectedMark = itemView.findViewById(R.id.rect);
        }
    }

    public interface OnClickListener {
        void onThumbnailClick(Bitmap bitmap);
    }
}
