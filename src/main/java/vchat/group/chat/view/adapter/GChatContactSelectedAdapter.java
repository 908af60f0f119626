/*
 * Shows the avatars of the currently selected users. Tapping an avatar removes that user from the
 * list, redraws the strip and calls the listener's onItemRemoved. The list given to setItems is
 * used directly, so each removal also changes the caller's list.
 */
package vchat.group.chat.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.imageloader.FaceImageView;

import java.util.ArrayList;
import java.util.List;

import vchat.common.greendao.user.UserBase;
import vchat.contacts.R;

public class GChatContactSelectedAdapter extends RecyclerView.Adapter<GChatContactSelectedAdapter.SelectedViewHolder> {

    private List<UserBase> items = new ArrayList<>();
    private OnItemClickListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<UserBase> items) {
        // The caller's list is kept as is, so the removals in onBindViewHolder also change it.
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SelectedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.g_chat_add_mem_selected_item, null);
        return new SelectedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedViewHolder holder, final int position) {
        String avatar = items.get(position).getAvatar();
        holder.avatarView.load(TextUtils.isEmpty(avatar) ? "" : avatar);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the entry at the position recorded when the row was bound.
                // notifyDataSetChanged then rebinds every row, so each click listener gets an
                // updated position.
                items.remove(position);
                notifyDataSetChanged();
                if(listener != null) {
                    // The callback does not say which user was removed. The listener has to read
                    // the list again to find the new selection.
                    listener.onItemRemoved();
                }
            }
        });
    }

    class SelectedViewHolder extends RecyclerView.ViewHolder {

        public FaceImageView avatarView;

        public SelectedViewHolder(@NonNull View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.group_chat_add_mem_selected_item_header);

        }
    }

    public interface OnItemClickListener {
        void onItemRemoved();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
