/*
 * Shows a voice message that also carries a tip and an accept button, reusing the voice playback
 * binding it inherits. The tip comes from the tips key of the content's JSON extra. Pressing
 * accept posts a random auto-reply and stores a type-1 MessageExtra, which isCommonContent reads
 * on later binds to keep the button hidden.
 */
package vchat.faceme.message.provider;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.utils.GsonUtil;

import io.rong.imlib.RongIMClient;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.analytics.Analytics;
import vchat.common.entity.ChatTag;
import vchat.common.event.ConversationMsgEvent;
import vchat.common.greendao.im.MessageExtra;
import vchat.common.greendao.im.base.BaseVoiceMessageBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.ConfigManager;
import vchat.common.util.StringUtil;
import vchat.faceme.message.R;
import vchat.faceme.message.view.adapter.ConversationAdapter;

public class VoiceRemindProvider extends VoiceItemProvider {

    public VoiceRemindProvider(ConversationAdapter conversationAdapter) {
        super(conversationAdapter);
    }

    private boolean isCommonContent(DisplayMessage message) {
        MessageExtra messageExtra = message.getMessageExtra();
        // Type 1 is the value the accept handler writes, and a missing extra counts as not
        // accepted.
        return null != messageExtra && messageExtra.getType() == 1;
    }

    @Override
    public void convert(BaseViewHolder helper, DisplayMessage data, int position) {
        super.convert(helper, data, position);
        BaseVoiceMessageBean voiceMessage = (BaseVoiceMessageBean) data.getContent();
        helper.setText(R.id.tv_content, extractTips(voiceMessage.extra));
        // Replaces the text the parent bind set with the raw seconds; for example, a duration of
        // 12 shows 12''.
        helper.setText(R.id.tv_content_receive, voiceMessage.duration + "''");
        setAcceptVisible(helper, isCommonContent(data));
        helper.getView(R.id.tv_accept).setOnClickListener(v -> {
            Analytics.getInstance().trackEvent("311");
            sendAutoReply();
            setAcceptVisible(helper, true);
            MessageExtra messageExtra = new MessageExtra(1, "");
            data.setMessageExtra(messageExtra);
            // Stored through RongIMClient so the hidden state survives reloading the message.
            RongIMClient.getInstance().setMessageExtra(data.getMessageId(), GsonUtil.toJson(messageExtra), null);
        });
    }

    @Override
    public int layout() {
        return R.layout.item_message_voice_remind;
    }

    @Override
    public int viewType() {
        return 5;
    }

    /**
     * Returns empty text for an empty extra, invalid JSON or a missing tips key, because getString
     * throws JSONException in that last case.
     */
    private String extractTips(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(extra);
            return jsonObject.getString("tips");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each chat tag whose id equals the adapter's scene type posts one random entry of its auto
     * list; null tags send nothing.
     */
    private void sendAutoReply() {
        ConversationMsgEvent event = new ConversationMsgEvent();
        List<ChatTag> tags = ConfigManager.getInstance().getConfigInfo().chatTags;
        if (null != tags) {
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).getId() == adapter.getSceneType()) {
                    int index = StringUtil.randomInt(tags.get(i).getAuto_list().size());
                    event.setMessage(tags.get(i).getAuto_list().get(index));
                    EventBus.getDefault().post(event);
                }
            }
        }

    }

    private void setAcceptVisible(BaseViewHolder helper, boolean show) {
        // Inverted: passing true, meaning accepted, hides the button.
        helper.getView(R.id.tv_accept).setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
