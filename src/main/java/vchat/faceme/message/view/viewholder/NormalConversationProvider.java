/*
 * Draws a normal conversation row for view type 0. convert shows a group avatar and group name for
 * group conversations that carry their group, and the user avatar and name otherwise. The preview
 * line shows a saved draft when one exists for the target id; otherwise it shows a short summary
 * of the last message from summary, which maps each known message class to a fixed string.
 */
package vchat.faceme.message.view.viewholder;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.kevin.core.imageloader.FaceImageView;

import io.rong.imlib.model.MessageContent;

import vchat.common.constant.CommonConstants;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImRecallNtfMessageBean;
import vchat.common.greendao.im.ImStickerPngBean;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.greendao.im.ImVoiceBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.model.GroupChatInfo;
import vchat.common.util.AvatarGenerator;
import vchat.common.util.ChatDateUtils;
import vchat.common.widget.UnreadTextView;
import vchat.common.widget.UserAvatarView;
import vchat.faceme.message.R;

/**
 * A private, system or group conversation: avatar, name, the draft or the last message, its time
 * and the unread count.
 */
public class NormalConversationProvider extends BaseItemProvider<DisplayConversation, BaseViewHolder> {

    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public int layout() {
        return R.layout.message_item_conversation;
    }

    @Override
    public void convert(BaseViewHolder helper, DisplayConversation conversation, int position) {
        // Every row holds both avatar views and shows only one, and each branch sets the
        // visibility of both because rows are reused between group and private conversations.
        UserAvatarView avatar = helper.getView(R.id.conversation_avatar);
        FaceImageView groupAvatar = helper.getView(R.id.conversation_group_avatar);
        // A group conversation without loaded group info falls through to the user branch, where
        // its name is the user's name or else its target id.
        if (conversation.getConversationType() == DisplayConversation.DisplayConversationType.GROUP
                && conversation.getGroup() != null) {
            GroupChatInfo group = conversation.getGroup();
            avatar.setVisibility(View.GONE);
            groupAvatar.setVisibility(View.VISIBLE);
            AvatarGenerator.showGroupAvatar(mContext, groupAvatar, group);
            helper.setText(R.id.conversation_name, group.getDisplayName());
        } else {
            groupAvatar.setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            UserBase user = conversation.getConversationUser();
            if (user != null) {
                avatar.setUser(user);
                helper.setText(R.id.conversation_name, user.getShowRemarkName());
            } else {
                // With no user, the raw target id is shown as the name.
                helper.setText(R.id.conversation_name, conversation.getTargetId());
            }
        }

        // Drafts are keyed by target id in the shared CommonConstants.DRAFT_MAP; a null or empty
        // entry counts as no draft.
        String draft = CommonConstants.DRAFT_MAP.get(conversation.getTargetId());
        DisplayMessage message = conversation.getMessage();
        if (!TextUtils.isEmpty(draft)) {
            // The draft replaces the last message in the preview, wrapped by the
            // message_draft_prefix format string.
            helper.setText(R.id.conversation_content, mContext.getString(R.string.message_draft_prefix, draft));
        } else {
            helper.setText(R.id.conversation_content, message == null ? "" : summary(message.getContent()));
        }
        // The time always comes from the last message, even when a draft fills the preview; with
        // no message the time is empty.
        helper.setText(R.id.conversation_time, message == null ? "" : ChatDateUtils.formatChatTime(message.getSentTime(), mContext));

        UnreadTextView unread = helper.getView(R.id.conversation_unread);
        unread.setNumber(conversation.getUnreadMessageCount());
        // A count of zero or less hides the badge.
        unread.setVisibility(conversation.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private String summary(MessageContent content) {
        // Text messages show their own content; every other listed type shows a fixed digest
        // string, and GIFs and PNG stickers share one string.
        if (content instanceof ImTextBean) {
            return ((ImTextBean) content).content;
        } else if (content instanceof ImVoiceBean) {
            return mContext.getString(R.string.message_digest_voice);
        } else if (content instanceof ImImageBean) {
            return mContext.getString(R.string.message_digest_image);
        } else if (content instanceof ImVideoBean) {
            return mContext.getString(R.string.message_digest_video);
        } else if (content instanceof ImGifBean || content instanceof ImStickerPngBean) {
            return mContext.getString(R.string.message_digest_sticker);
        } else if (content instanceof ImGiftBean) {
            return mContext.getString(R.string.message_digest_gift);
        } else if (content instanceof ImCallMessageBean) {
            return mContext.getString(R.string.message_digest_call);
        } else if (content instanceof ImCardInfoBean) {
            return mContext.getString(R.string.message_digest_card);
        } else if (content instanceof ImRecallNtfMessageBean) {
            return mContext.getString(R.string.message_digest_recall);
        }
        // Null content and unlisted message types give an empty preview.
        return "";
    }
}
