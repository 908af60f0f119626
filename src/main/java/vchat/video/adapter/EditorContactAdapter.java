/*
 * Shows a row of contact avatars followed by one trailing "plus" cell. The item count is the
 * contact count plus one, and the last position gets view type 1, which onCreateViewHolder
 * inflates as the plus layout and onBindViewHolder wires to the plus listener. Every other
 * position is an avatar cell drawn from the contact at the same index. The same contacts list is
 * read by binding, replaced by setSingleContact and handed to the plus callback.
 */
package vchat.video.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.imageloader.FaceImageView;

import java.util.ArrayList;
import java.util.List;

import vchat.common.greendao.user.UserBase;
import vchat.common.util.ImageLoaderUtil;
import vchat.common.widget.textdrawable.TextDrawable;
import vchat.video.R;

public class EditorContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Never null; the plus cell always sits at index contacts.size().
     */
    private List<UserBase> contacts = new ArrayList<>();
    private OnPlusClickListener plusClickListener;

    public void setOnPlusClickListener(OnPlusClickListener listener) {
        this.plusClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The extra item is the plus cell: with two contacts the count is 3, positions 0 and 1
        // show avatars and position 2 shows the plus.
        return contacts.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With no contacts the count is 1, so position 0 is the plus cell and no contact is ever
        // read.
        return position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Only type 0 positions get an ItemViewHolder, so position is always below
            // contacts.size() here.
            UserBase user = contacts.get(position);
            String firstName = user.getFirstName();
            // The remark name must be non-empty, since its first character is taken.
            String name = user.getShowRemarkName().substring(0, 1);
            // A leading digit in the remark name is shown as is, otherwise the first name is used
            String text = name.matches("[0-9]") ? user.getShowRemarkName().substring(0, 1)
                    : firstName;
            // The initial drawn on the primary blue colour is the placeholder while the avatar
            // loads, or the whole image when there is no avatar.
            TextDrawable drawable = TextDrawable.builder().build(text,
                    ContextCompat.getColor(holder.itemView.getContext(), R.color.common_color_primary_blue));
            if (!TextUtils.isEmpty(user.getThumbnailAvatar())) {
                // The cast relies on the root view of item_editor_contact being a FaceImageView.
                ImageLoaderUtil.getInstance().loadWithPlaceholder(user.getThumbnailAvatar(), (FaceImageView) viewHolder.itemView, drawable);
            } else {
                ((FaceImageView) viewHolder.itemView).setImageDrawable(drawable);
            }
        } else {
            PlusViewHolder viewHolder = (PlusViewHolder) holder;
            // The listener gets the adapter's own list, not a copy, so it sees any later change to
            // it.
            viewHolder.itemView.setOnClickListener(view -> plusClickListener.onPlusClick(contacts));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 0 comes from getItemViewType; any other type falls through to the plus layout.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_editor_contact, parent, false);
            return new ItemViewHolder(view);
        }
        View view = inflater.inflate(R.layout.item_plus, parent, false);
        return new PlusViewHolder(view);
    }

    /**
     * Leaves one avatar plus the plus cell, and rebinds every row.
     */
    public void setSingleContact(UserBase contact) {
        contacts.clear();
        contacts.add(contact);
        notifyDataSetChanged();
    }

    public interface OnPlusClickListener {
        void onPlusClick(List<UserBase> contacts);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class PlusViewHolder extends RecyclerView.ViewHolder {
        public PlusViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
