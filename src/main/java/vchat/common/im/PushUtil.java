/*
 * Turns an IM message into the text of its push notification and the extra data sent along with
 * it. getPushContent is the base method. The group and type variants wrap it: the group variant
 * adds the group name in front, and a recall replaces the text. getPushData reads the MessageTag
 * annotation on the message's class.
 */
package vchat.common.im;

import android.text.TextUtils;

import com.kevin.core.app.KlCore;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.R;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImStickerPngBean;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.greendao.im.ImVoiceBean;
import vchat.common.model.GroupChatInfo;

/**
 * What the IM service's push shows a receiver who is offline (the text, or a label for a media
 * message), and the data it hands back when that notification is opened (the message type).
 */
final class PushUtil {

    enum PushMessageType {
        RECALL
    }

    private PushUtil() {
    }

    static String getPushContent(MessageContent content) {
        if (content instanceof ImTextBean) {
            // Text messages show their own text, returned as stored and without a label.
            return ((ImTextBean) content).content;
        }
        // 0 stands for no label, since Android resource ids are never 0; a message type not listed
        // below ends as an empty string.
        int label = 0;
        if (content instanceof ImImageBean) {
            label = R.string.push_image;
        } else if (content instanceof ImVoiceBean) {
            label = R.string.push_voice;
        } else if (content instanceof ImVideoBean) {
            label = R.string.push_video;
        } else if (content instanceof ImGiftBean) {
            label = R.string.push_gift;
        } else if (content instanceof ImGifBean || content instanceof ImStickerPngBean) {
            label = R.string.push_sticker;
        } else if (content instanceof ImCallMessageBean) {
            label = R.string.push_call;
        }
        return label == 0 ? "" : KlCore.getContext().getString(label);
    }

    /**
     * The group's name before the message's push text.
     */
    static String getGroupPushContent(MessageContent content, GroupChatInfo group) {
        String text = getPushContent(content);
        if (group == null || TextUtils.isEmpty(group.getName())) {
            return text;
        }
        // For example group "Team" with an image message gives "Team: " followed by the image
        // label.
        return group.getName() + ": " + text;
    }

    static String getPushContentByType(MessageContent content, PushMessageType type) {
        // A recall shows the fixed recall text, whatever the content was.
        if (type == PushMessageType.RECALL) {
            return KlCore.getContext().getString(R.string.push_recall);
        }
        return getPushContent(content);
    }

    static String getPushData(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        if (tag == null) {
            return "";
        }
        try {
            // Yields a JSON object with one key, such as {"object_name":"<tag value>"}; a null
            // content, or a class without the annotation, gives "".
            return new JSONObject().put("object_name", tag.value()).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
