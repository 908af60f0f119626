/*
 * Binds each online user to a row: avatar from its URL, the remark name, an online or offline
 * label and a dot. The call button starts a paid video call with that user.
 */
package vchat.contacts.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.call.CallPresenter;
import vchat.common.entity.OnlineUser;
import vchat.contacts.R;

/**
 * The host's list of users who came online: avatar, name, online state and a call button.
 */
public class HomeListAdapter extends BaseQuickAdapter<OnlineUser, BaseViewHolder> {

    private final CallPresenter callPresenter;

    public HomeListAdapter(CallPresenter callPresenter) {
        super(R.layout.contacts_home_online_item);
        this.callPresenter = callPresenter;
    }

    @Override
    protected void convert(BaseViewHolder helper, OnlineUser item) {
        helper.<FaceImageView>getView(R.id.avatar).loadUrl(item.getAvatar());
        helper.setText(R.id.name, item.getShowRemarkName());
        // The one online flag picks both the label text and the dot's selected state, so the two
        // always agree.
        helper.setText(R.id.state, helper.itemView.getContext().getString(item.isOnline() ? R.string.contacts_user_online : R.string.contacts_user_offline));
        helper.getView(R.id.online_dot).setSelected(item.isOnline());
        // The listener is set on every bind, so a recycled row calls the user it now shows,
        // passing the fixed value "5".
        helper.setOnClickListener(R.id.btn_call, v -> callPresenter.startPaidVideoCall(item, "5"));
    }
}
