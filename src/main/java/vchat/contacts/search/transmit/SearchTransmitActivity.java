/*
 * Reads the resource from the intent and picks its handler once, in initView. It then asks the
 * presenter for targets, which arrive through showTargets. Taps toggle targets in and out of the
 * selection, and the send button reflects the selection's size. Send hands a copy of the selection
 * and the resource to the handler. With no resource, or one of no known kind, there is no handler
 * and send stays disabled.
 */
package vchat.contacts.search.transmit;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.SearchTransmitBean;
import vchat.common.entity.TransmitResourceBean;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.provider.userchoose.GroupCardShareHandler;
import vchat.common.provider.userchoose.IUserChooseHandler;
import vchat.common.provider.userchoose.ShareGifHandler;
import vchat.common.provider.userchoose.ShareImageHandler;
import vchat.common.provider.userchoose.ShareTextHandler;
import vchat.common.provider.userchoose.ShareVideoHandler;
import vchat.common.provider.userchoose.TransmitHandler;
import vchat.common.util.AvatarGenerator;
import vchat.common.widget.UserAvatarView;
import vchat.contacts.R;

/**
 * The user-choose screen: pick users and groups of the recent conversations, then the handler of
 * the resource being shared (a chat message, a text, a picture, a video or a group card) delivers
 * it to them.
 */
@Route(path = "/contacts/search/transmit")
public class SearchTransmitActivity extends ForegroundActivity<SearchTransmitPresenter> {
    /**
     * The list backing the adapter. showTargets replaces its contents in place, so the adapter
     * keeps seeing the same list.
     */
    private final List<SearchTransmitBean> targets = new ArrayList<>();
    /**
     * Selected targets in tap order. Membership uses the beans' equals, so a selection survives a
     * reload only if the new beans are equal to the old.
     */
    private final List<SearchTransmitBean> selected = new ArrayList<>();
    private TransmitResourceBean resource;
    private IUserChooseHandler handler;
    private BaseQuickAdapter<SearchTransmitBean, BaseViewHolder> adapter;
    private TextView sendView;

    @Override
    protected int getLayoutId() {
        return R.layout.contacts_activity_search_transmit;
    }

    @Override
    protected SearchTransmitPresenter createPresenter() {
        return new SearchTransmitPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A missing extra leaves resource null, and handlerFor then returns null.
        resource = getIntent().getParcelableExtra("key_resource_bean");
        handler = handlerFor(resource);
        findViewById(R.id.transmit_close).setOnClickListener(v -> finish());
        sendView = findViewById(R.id.transmit_send);
        sendView.setOnClickListener(v -> send());
        RecyclerView list = findViewById(R.id.transmit_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<SearchTransmitBean, BaseViewHolder>(R.layout.contacts_item_transmit_target, targets) {
            @Override
            protected void convert(BaseViewHolder helper, SearchTransmitBean target) {
                UserAvatarView avatar = helper.getView(R.id.transmit_avatar);
                // Source 1 is a contact, shown with its remark name. Every other source is drawn
                // as a group.
                if (target.source == 1) {
                    avatar.setUser(target.contactBean);
                    helper.setText(R.id.transmit_name, target.contactBean.getShowRemarkName());
                } else {
                    AvatarGenerator.showGroupAvatar(SearchTransmitActivity.this, avatar.getmFaceImageView(), target.group);
                    helper.setText(R.id.transmit_name, target.group.getDisplayName());
                }
                ((CheckBox) helper.getView(R.id.transmit_check)).setChecked(selected.contains(target));
            }
        };
        adapter.setOnItemClickListener((a, view, position) -> {
            SearchTransmitBean target = targets.get(position);
            // A single tap toggles: remove returns false when the target was not selected, and
            // then it is added.
            if (!selected.remove(target)) {
                selected.add(target);
            }
            adapter.notifyItemChanged(position);
            updateSendButton();
        });
        list.setAdapter(adapter);
        updateSendButton();
        // Passes whether the handler's share type is 5. With no handler the flag is false.
        presenter.loadTargets(handler != null && handler.getShareType() == 5);
    }

    public void showTargets(List<SearchTransmitBean> found) {
        // Selection is not cleared here, so earlier picks stay counted on the send button.
        targets.clear();
        targets.addAll(found);
        adapter.notifyDataSetChanged();
    }

    private void updateSendButton() {
        // Enabled only with at least one target and a handler. The label carries the count, for
        // example 3 after three taps on different targets.
        sendView.setEnabled(!selected.isEmpty() && handler != null);
        sendView.setText(getString(R.string.contacts_transmit_send, selected.size()));
    }

    private void send() {
        if (handler != null && !selected.isEmpty()) {
            // A copy, so later taps do not change what the handler received.
            handler.shareResource(this, new ArrayList<>(selected), resource);
        }
    }

    /**
     * A chat message is forwarded as it is; a local resource is shared by its kind. Null when
     * there is nothing to share.
     */
    private static IUserChooseHandler handlerFor(TransmitResourceBean resource) {
        if (resource == null) {
            return null;
        }
        // The checks run in priority order: a network resource wins over any local part. Among
        // local parts text beats image, image beats video, and video beats group card.
        if (resource.getResourceNet() != null) {
            return new TransmitHandler();
        }
        TransmitResourceBean.LocalResource local = resource.getResourceLocal();
        if (local == null) {
            return null;
        }
        if (local.getTextLocal() != null) {
            return new ShareTextHandler();
        }
        if (local.getImageLocal() != null) {
            return new ShareImageHandler();
        }
        if (local.getVideoLocal() != null) {
            // A video that carries a gif message bean is shared as a gif.
            return local.getVideoLocal().gifMessageBean != null ? new ShareGifHandler() : new ShareVideoHandler();
        }
        // Only a positive group id counts as a group card, so 0 or a negative id yields no
        // handler.
        if (local.getGroupId() > 0) {
            return new GroupCardShareHandler();
        }
        return null;
    }
}
