/*
 * The candidate list is loaded once in the background and then filtered in memory as the search
 * text changes. Picks live in the contact adapter; showSelected mirrors their count into the
 * selection strip, the counter and the submit button. Submitting runs the chosen provider call in
 * the background, opens the new group only when one was created, and then closes the screen.
 */
package vchat.group.chat.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.brinotia.deercommon.base.BaseActivity;
import com.kevin.core.rxtools.RxTools;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.TransmitResourceBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.UserManager;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.StorageContext;
import vchat.common.provider.ProviderFactory;
import vchat.common.widget.CommonToast;
import vchat.contacts.R;
import vchat.group.chat.view.adapter.GChatContactAdapter;
import vchat.group.chat.view.adapter.GChatContactSelectedAdapter;

/**
 * Picks users for a group chat. "group_chat_option" 1 creates a group with the picked friends and
 * opens it, 2 adds picked friends to group "group_chat_groupid" (its members are shown but can't
 * be picked), 3 removes picked members from it.
 */
@Route(path = "/contacts/group/chat/option")
public class GChatOptionMemActivity extends BaseActivity {
    EditText mSearchView;
    RecyclerView mContactView;
    View mSelectView;
    RecyclerView mSelectMemView;
    TextView mNumView;
    ImageView mCreateView;
    View mClearView;
    TextView mEmptyView;
    View mShareView;

    private int option;
    private long groupId;
    private List<UserBase> users = new ArrayList<>();
    private GChatContactAdapter contactAdapter;
    private GChatContactSelectedAdapter selectedAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.g_chat_option_mem;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Without the extra, the screen behaves as option 1, group creation; a missing group id
        // becomes 0.
        option = getIntent().getIntExtra("group_chat_option", 1);
        groupId = getIntent().getLongExtra("group_chat_groupid", 0);
        mShareView.setVisibility(option == 2 ? View.VISIBLE : View.GONE);
        contactAdapter = new GChatContactAdapter();
        contactAdapter.setOnItemSelectedListener(selected -> showSelected());
        mContactView.setLayoutManager(new LinearLayoutManager(this));
        mContactView.setAdapter(contactAdapter);
        selectedAdapter = new GChatContactSelectedAdapter();
        // showSelected later only notifies this adapter, so it is given the contact adapter's
        // selection list here, once.
        selectedAdapter.setItems(contactAdapter.getSelectedContacts());
        selectedAdapter.setOnItemClickListener(() -> {
            // Removing a pick from the strip has to redraw the contact list's check marks and
            // refresh the count.
            contactAdapter.notifyDataSetChanged();
            showSelected();
        });
        mSelectMemView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSelectMemView.setAdapter(selectedAdapter);
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text, as iv_search_clear does, lands here too and shows every user
                // again.
                showUsers(s.toString().trim());
            }
        });
        showSelected();
        loadUsers();
    }

    private void loadUsers() {
        RxTools.executeInBackground(new RxTools.IRxNewThread<List<UserBase>>() {
            @Override
            public List<UserBase> doInBackground(Object param) {
                long me = UserManager.getInstance().getUserInfo().userId;
                List<UserBase> list = new ArrayList<>();
                // Option 3 offers current group members other than the user; options 1 and 2 offer
                // the user's friends stored in the local database. If the group is not found, the
                // list stays empty.
                if (option == 3) {
                    GroupChatInfo<?> info = ProviderFactory.getInstance().getGroupChatProvider()
                            .findGroupById(null, groupId, null);
                    if (info != null) {
                        for (UserBase member : info.getMembers()) {
                            if (member.getUserId() != me) {
                                list.add(member);
                            }
                        }
                    }
                } else {
                    for (UserBase user : new StorageContext(me).getDatabase().loadAll(UserBase.class)) {
                        if (user.isOwnerFriend() && user.getUserId() != me) {
                            list.add(user);
                        }
                    }
                }
                return list;
            }

            @Override
            public void onResult(List<UserBase> result) {
                users = result;
                // The search text may have changed while loading, so the new list is filtered with
                // whatever is typed now.
                showUsers(mSearchView.getText().toString().trim());
            }
        });
    }

    private void showUsers(String key) {
        List<UserBase> shown = new ArrayList<>();
        for (UserBase user : users) {
            // An empty key keeps everyone; otherwise a case-insensitive match in the nickname or
            // the remark is enough. For example, "an" keeps a user nicknamed "Anna".
            if (TextUtils.isEmpty(key) || contains(user.getNickname(), key) || contains(user.getRemark(), key)) {
                shown.add(user);
            }
        }
        // Only option 2 passes the group id, so the adapter can treat the group's current members
        // differently.
        if (option == 2) {
            contactAdapter.loadContacts(shown, groupId, key);
        } else {
            contactAdapter.setContacts(shown, key);
        }
        mClearView.setVisibility(TextUtils.isEmpty(key) ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static boolean contains(String text, String key) {
        // A null or empty name never matches a non-empty key.
        return !TextUtils.isEmpty(text) && text.toLowerCase().contains(key.toLowerCase());
    }

    private void showSelected() {
        int count = contactAdapter.getSelectedContacts().size();
        selectedAdapter.notifyDataSetChanged();
        mNumView.setText(String.valueOf(count));
        mSelectView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // With nothing picked, the strip is hidden and the button is disabled, which matches the
        // early return in submit.
        mCreateView.setEnabled(count > 0);
    }

    public void onBtnClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_search_clear) {
            mSearchView.setText("");
        } else if (id == R.id.group_chat_option_share) {
            ARouter.getInstance().build("/contacts/search/transmit")
                    .withParcelable("key_resource_bean", new TransmitResourceBean(new TransmitResourceBean.LocalResource(groupId)))
                    .navigation(this);
        } else if (id == R.id.group_chat_add_mem_chat) {
            submit();
        }
    }

    private void submit() {
        List<UserBase> selected = contactAdapter.getSelectedContacts();
        if (selected.isEmpty()) {
            return;
        }
        long[] ids = new long[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selected.get(i).getUserId();
        }
        // Disabled while the request runs, so a second tap cannot send it twice; handleError turns
        // it back on.
        mCreateView.setEnabled(false);
        RxTools.executeInBackground(new RxTools.IRxNewThreadWithError<GroupChatInfo<?>>() {
            @Override
            public GroupChatInfo<?> doInBackground(Object param) {
                try {
                    // Only creation returns a group; adding and removing return null, so onResult
                    // just finishes for them.
                    if (option == 1) {
                        return ProviderFactory.getInstance().getGroupChatProvider().createGroupWith(null, ids);
                    } else if (option == 2) {
                        ProviderFactory.getInstance().getGroupChatProvider().addGroupMembers(null, groupId, ids);
                    } else {
                        ProviderFactory.getInstance().getGroupChatProvider().deleteGroupMembers(null, groupId, ids);
                    }
                    return null;
                } catch (Exception e) {
                    // Checked provider exceptions are wrapped here, which is why handleError
                    // prefers the cause's message.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onResult(GroupChatInfo<?> created) {
                if (created != null) {
                    // The group's name is passed as the conversation's targetId.
                    ARouter.getInstance().build("/message/groupconversation/detail")
                            .withString("targetId", created.getName())
                            .navigation();
                }
                finish();
            }

            @Override
            public void handleError(Throwable throwable) {
                mCreateView.setEnabled(true);
                Throwable cause = throwable.getCause() != null ? throwable.getCause() : throwable;
                CommonToast.show(cause.getMessage());
            }
        });
    }
}
