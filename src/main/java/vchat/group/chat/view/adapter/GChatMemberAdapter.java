/*
 * Shows chat members in a RecyclerView and adds two fixed cells after them, an add button and a
 * delete button. Each bind first sets the cell width from itemWidth. It then decides from the
 * position whether the cell is the add button, the delete button or a member. Member cells show
 * the avatar and the nickname, or an empty name when there is no nickname.
 */
package vchat.group.chat.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.imageloader.FaceImageView;

import java.util.ArrayList;
import java.util.List;

import vchat.common.greendao.user.UserBase;
import vchat.contacts.R;

public class GChatMemberAdapter extends RecyclerView.Adapter<GChatMemberAdapter.MemberViewHolder> {

    private List<UserBase> members = new ArrayList<>();

    /**
     * Cell width in pixels, applied on every bind. It is package-private and stays 0 until code in
     * this package sets it.
     */
    int itemWidth;

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        // The cast requires the layout parent of the item's layout view to be a LinearLayout.
        // Otherwise binding throws a ClassCastException.
        LinearLayout.LayoutParams lp =  (LinearLayout.LayoutParams)holder.layoutView.getLayoutParams();
        lp.width = itemWidth;
        holder.layoutView.setLayoutParams(lp);
        // The two items after the members are the add and delete buttons
        if(members.size() == position) {
            holder.nameView.setText("");
            holder.avatarView.setImageResource(R.mipmap.group_chat_member_add_btn);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }else if (members.size() + 1 == position){
            holder.nameView.setText("");
            holder.avatarView.setImageResource(R.mipmap.group_chat_member_delete_btn);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }else {
            // This is reached only when the position is less than members.size(), so get cannot go
            // out of range.
            UserBase user = members.get(position);
            holder.avatarView.load(TextUtils.isEmpty(user.getAvatar()) ? "" : user.getAvatar());
            String showName = "";
            if (!TextUtils.isEmpty(user.getNickname())) {
                showName = user.getNickname();
            }
            holder.nameView.setText(showName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Two more than the member count for the add and delete cells, so an empty member list
        // still shows both buttons.
        return members.size() + 2;
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.g_chat_member_item, null);
        return new MemberViewHolder(itemView);

    }

    class MemberViewHolder extends RecyclerView.ViewHolder {

        public View layoutView;
        public FaceImageView avatarView;
        public TextView nameView;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);

            layoutView = itemView.findViewById(R.id.group_chat_mem_item_layout);
            avatarView = itemView.findViewById(R.id.group_chat_mem_header);
            nameView = itemView.findViewById(R.id.group_chat_mem_name);

        }
    }
}
