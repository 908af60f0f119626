/*
 * Lists contacts in a RecyclerView so the user can tick the ones to add to a group chat.
 * loadContacts fetches the chat's current members on a background thread and records them by user
 * id. Rows for those users are then dimmed and cannot be clicked. When a search key is set, the
 * first case-insensitive match in the remark or nickname is coloured. Tapping any other row
 * toggles that user in the selection and passes the whole selection list to the registered
 * listener.
 */
package vchat.group.chat.view.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.rxtools.RxTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vchat.common.greendao.user.UserBase;
import vchat.common.provider.ProviderFactory;
import vchat.contacts.R;

public class GChatContactAdapter extends RecyclerView.Adapter<GChatContactAdapter.ContactViewHolder> {

    /**
     * Rows shown by the adapter. A non-null list passed to setContacts or loadContacts is stored
     * as the same object, not copied.
     */
    private List<UserBase> contacts = new ArrayList<>();

    /**
     * Users the user has ticked, in tap order. Membership is tested by user id in isSelected.
     */
    private List<UserBase> selectedContacts = new ArrayList<>();

    /**
     * Current members of the chat, keyed by user id and filled by loadContacts. Any id found here
     * is drawn as a locked row.
     */
    private HashMap<Long, UserBase> usersById = new HashMap<>();

    private OnItemSelectedListener selectedListener;
    /**
     * Text to highlight. It is compared in lower case, so a key of "AN" matches "Joanna".
     */
    private String searchKey;

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.g_chat_option_mem_item, parent, false);
        return new ContactViewHolder(itemView);
    }

    /**
     * A null list empties the current rows instead of replacing them. The set of chat members is
     * left unchanged.
     */
    public void setContacts(List<UserBase> contacts, String key) {
        if (contacts == null) {
            this.contacts.clear();
        } else {
            this.contacts = contacts;
        }
        searchKey = key;
        notifyDataSetChanged();
    }

    /**
     * The new rows are stored at once, but the list is redrawn only in onResult, after the chat
     * members have loaded.
     */
    public void loadContacts(List<UserBase> contacts, long chatId, String key) {
        if (contacts == null) {
            this.contacts.clear();
        } else {
            this.contacts = contacts;
        }
        searchKey = key;
        // Loads the users already in the chat so they can be shown as not selectable
        RxTools.executeInBackground(new RxTools.IRxNewThread<List<UserBase>>() {
            @Override
            public List<UserBase> doInBackground(Object obj) {
                // The group lookup and getMembers run off the main thread. The result is cast to a
                // list of UserBase without a check.
                return (List<UserBase>) ProviderFactory.getInstance().getGroupChatProvider()
                    .findGroupById(null, chatId, null)
                    .getMembers();
            }

            @Override
            public void onResult(List<UserBase> users) {
                // Each member is stored by user id, so a user listed twice keeps only the last
                // entry.
                for (UserBase user : users) {
                    usersById.put(user.getUserId(), user);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {

        final UserBase user = contacts.get(position);

        holder.avatarView.load(TextUtils.isEmpty(user.getAvatar()) ? "" : user.getAvatar());
        // The nickname, or an empty string when it is missing. It is the fallback label when there
        // is no remark.
        String showName = "";
        if (!TextUtils.isEmpty(user.getNickname())) {
            showName = user.getNickname();
        }

        String remark = user.getRemark();

        // Users already in the chat are shown dimmed and can't be picked
        if (usersById.containsKey(user.getUserId())) {
            holder.stateView.setBackgroundResource(R.mipmap.group_chat_add_mem_item_un_selected);
            holder.itemView.setAlpha(0.28f);
            holder.itemView.setClickable(false);
            if (!TextUtils.isEmpty(remark)) {
                holder.remarkView.setText(remark);
            } else {
                holder.remarkView.setText(showName);
            }
            // The method returns before the search highlighting, the selection icon and the click
            // listener. The row stays inert because setClickable(false) was called above.
            holder.nameLayout.setVisibility(View.GONE);
            return ;
        }else {
            // Holders are reused, so a row that was dimmed for a member must be reset to full
            // opacity and made clickable.
            holder.itemView.setAlpha(1f);
            holder.itemView.setClickable(true);
        }

        if (!TextUtils.isEmpty(searchKey)) {
            // Example: key "An" and remark "Joanna". indexOf("an") on "joanna" gives 2, so the
            // span covers characters 2 to 4, the "an" in "Joanna".
            String key = searchKey.toLowerCase();
            // A match in the remark takes priority and fills the main line. The nickname line is
            // shown below only if the nickname matches too.
            if (!TextUtils.isEmpty(remark) && remark.toLowerCase().contains(key)) {
                int i = remark.toLowerCase().indexOf(key);
                SpannableString ss = new SpannableString(remark);
                ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#FF6656F5"));
                ss.setSpan(color, i, i + key.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.remarkView.setText(ss);
                if(!TextUtils.isEmpty(showName) && showName.toLowerCase().contains(key)){
                    int j = showName.toLowerCase().indexOf(key);
                    holder.nameLayout.setVisibility(View.VISIBLE);
                    SpannableString s = new SpannableString(showName);
                    ForegroundColorSpan c = new ForegroundColorSpan(Color.parseColor("#FF6656F5"));
                    s.setSpan(c, j, j + key.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.nameView.setText(s);
                }else {
                    holder.nameLayout.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(showName) && showName.toLowerCase().contains(key)) {
                if (TextUtils.isEmpty(remark)) {
                    int i = showName.toLowerCase().indexOf(key);
                    SpannableString ss = new SpannableString(showName);
                    ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#FF6656F5"));
                    ss.setSpan(color, i, i + key.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.remarkView.setText(ss);
                    holder.nameLayout.setVisibility(View.GONE);
                } else {
                    holder.remarkView.setText(remark);
                    int i = showName.toLowerCase().indexOf(key);
                    SpannableString ss = new SpannableString(showName);
                    ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#FF6656F5"));
                    ss.setSpan(color, i, i + key.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.nameView.setText(ss);
                    holder.nameLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no search key, the main line shows the remark, or the nickname if there is no
            // remark, in the default colour.
            holder.remarkView.setText(TextUtils.isEmpty(remark) ? showName : remark);
            holder.nameLayout.setVisibility(View.GONE);
            holder.remarkView.setTextColor(Color.parseColor("#333333"));
        }

        if (isSelected(user.getUserId())) {
            holder.stateView.setBackgroundResource(R.mipmap.group_chat_add_mem_item_selected);
        } else {
            holder.stateView.setBackgroundResource(R.mipmap.group_chat_add_mem_item_un_selected);
        }

        // The click updates the selection icon directly instead of calling notify, so the other
        // rows are not redrawn.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelected(user.getUserId())) {
                    selectedContacts.remove(user);
                    holder.stateView.setBackgroundResource(R.mipmap.group_chat_add_mem_item_un_selected);
                } else {
                    selectedContacts.add(user);
                    holder.stateView.setBackgroundResource(R.mipmap.group_chat_add_mem_item_selected);
                }

                if (selectedListener != null) {
                    // The listener receives the adapter's own selection list, not a copy.
                    selectedListener.onSelectionChanged(selectedContacts);
                }
            }
        });


    }

    /**
     * Linear scan by user id, so every selection check costs time in proportion to the number of
     * ticked users.
     */
    private boolean isSelected(long userId) {
        for (UserBase user : selectedContacts) {
            if (user.getUserId() == userId)
                return true;
        }

        return false;
    }

    /**
     * Returns the live selection list, so changes the caller makes to it change what the rows show
     * as ticked.
     */
    public List<UserBase> getSelectedContacts() {
        return selectedContacts;
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        public FaceImageView avatarView;
        public TextView nameView;
        public ImageView stateView;
        public TextView remarkView;
        public View nameLayout;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.group_chat_add_mem_item_header);
            nameView = itemView.findViewById(R.id.group_chat_add_mem_name);
            stateView = itemView.findViewById(R.id.group_chat_add_mem_state);
            remarkView = itemView.findViewById(R.id.group_chat_add_mem_remark);
            nameLayout = itemView.findViewById(R.id.group_chat_add_mem_name_layout);
        }
    }

    public interface OnItemSelectedListener {
        void onSelectionChanged(List<UserBase> seletedContacts);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        selectedListener = listener;
    }
}
