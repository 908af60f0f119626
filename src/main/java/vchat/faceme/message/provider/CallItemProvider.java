/*
 * Binds a call-record item. The sender or receiver side is shown by direction, and the side's text
 * gets a one-line summary from describe. A tap asks the adapter's callback to place a call of the
 * recorded kind. For a received record the callback gets the message's sender, and for a sent one
 * it gets the current user.
 */
package vchat.faceme.message.provider;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Locale;

import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A call record: voice or video, and how it ended (its length, cancelled, no answer or busy). A tap
 * calls the user back in the same way.
 */
public class CallItemProvider extends BaseMessageItemProvider {

    public CallItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        setDataGet(adapter);
    }

    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public int layout() {
        return R.layout.message_item_message_detail_call;
    }

    @Override
    public void convert(BaseViewHolder holder, DisplayMessage message, int position) {
        super.convert(holder, message, position);
        setItemPadding(holder, message, position);
        showTime(holder, message, position);
        bindAvatar(holder, message, position);
        ImCallMessageBean call = (ImCallMessageBean) message.getContent();
        boolean received = isReceived(message);
        holder.setGone(R.id.layout_sender, !received);
        holder.setGone(R.id.layout_receiver, received);
        int contentId = received ? R.id.tv_receive_call : R.id.tv_send_call;
        holder.setText(contentId, describe(call));
        // Any start type other than video is passed on as voice, so a tap always asks for either a
        // video or a voice call.
        ImCallMessageBean.CallType type = call.start_call_type == ImCallMessageBean.CallType.CALL_VIDEO
                ? ImCallMessageBean.CallType.CALL_VIDEO : ImCallMessageBean.CallType.CALL_VOICE;
        holder.setOnClickListener(contentId, v -> {
            if (dataGet != null) {
                dataGet.onCallUser(received ? getSender(message) : dataGet.getCurrentUser(), type);
            }
        });
    }

    /**
     * The checks run in order of priority. Busy comes before a duration, a duration before a
     * time-out, and anything left reads as cancelled. Example: contact_time 125 gives the kind
     * label followed by 02:05.
     */
    private String describe(ImCallMessageBean call) {
        String kind = mContext.getString(call.start_call_type == ImCallMessageBean.CallType.CALL_VIDEO
                ? R.string.message_call_video : R.string.message_call_voice);
        if (call.callType == ImCallMessageBean.CallType.CALL_BUSY) {
            return kind + " " + mContext.getString(R.string.message_call_busy);
        }
        if (call.contact_time > 0) {
            long seconds = call.contact_time;
            // Minutes are not capped at 59, so a 3725-second call reads 62:05. Locale.US keeps the
            // digits in ASCII whatever the device locale is.
            return kind + " " + String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        }
        if (call.hang_up_type == ImCallMessageBean.HangUpType.TIME_OUT_CLOSE) {
            return kind + " " + mContext.getString(R.string.message_call_no_answer);
        }
        return kind + " " + mContext.getString(R.string.message_call_cancelled);
    }
}
