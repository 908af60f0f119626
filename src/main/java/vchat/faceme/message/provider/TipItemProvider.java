/*
 * Renders system tip rows and their time. bindTipContent picks the text by tip type. Friend tips
 * format the current user's remark name into an accept or add message, depending on the tip's
 * data. A stranger tip shows the message-limit notice, and a failed stranger tip adds a coloured
 * send-request prompt and makes the text clickable. A click on that prompt tells dataGet
 * onPageEnd.
 */
package vchat.faceme.message.provider;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.utils.LogUtil;

import vchat.common.greendao.im.ImTipBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.IMConstants;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

public class TipItemProvider extends BaseMessageItemProvider {
    public TipItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        setDataGet(adapter);
    }

    /**
     * One listener serves all rows but is attached only to failed-stranger tips. It does nothing
     * when dataGet is null.
     */
    View.OnClickListener sendRequestClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.info("dev_tipitemprovider", "click Send request");
            if (dataGet != null) {
                dataGet.onPageEnd();
            }
        }
    };

    @Override
    public int viewType() {
        return 127;
    }

    @Override
    public int layout() {
        return R.layout.message_item_tips;
    }

    @Override
    public void convert(BaseViewHolder holder, DisplayMessage item, int position) {
        super.convert(holder, item, position);
        LogUtil.debug("dev_conversation", "tip item convert");
        bindTipContent(holder, item);
        showTime(holder, item, position);
    }

    private void bindTipContent(BaseViewHolder holder, DisplayMessage message) {
        TextView tipContent = (TextView) holder.getView(R.id.tip_content);
        // Clearing first stops a recycled row from keeping the failed-tip click handler under a
        // different tip type.
        tipContent.setOnClickListener(null);
        ImTipBean tipBean = (ImTipBean) message.getContent();
        if (tipBean.tipType == ImTipBean.ImTipType.IS_FRIEND) {
            String action = tipBean.data;
            UserBase user = dataGet.getCurrentUser();
            // Data matching neither action constant leaves the text unchanged.
            if (action.equals(IMConstants.acceptOtherAction)) {
                tipContent.setText(String.format(mContext.getString(R.string.message_accept_other_tip), user.getShowRemarkName()));
            } else if (action.equals(IMConstants.addOtherAction)) {
                tipContent.setText(String.format(mContext.getString(R.string.message_add_other_tip), user.getShowRemarkName()));
            }
        } else if (tipBean.tipType == ImTipBean.ImTipType.IS_STRANGER_TIP) {
            tipContent.setText(mContext.getResources().getString(R.string.stranger_messge_limit_add_friend_tip));
        } else if (tipBean.tipType == ImTipBean.ImTipType.IS_STRANGER_FAILED_TIP) {
            tipContent.setText(postDeleteEvent());
            // LinkMovementMethod lets the TextView deliver taps on its text.
            tipContent.setMovementMethod(LinkMovementMethod.getInstance());
            tipContent.setOnClickListener(sendRequestClickListener);
        }
    }

    /**
     * Joins the two strings with a space and colours everything from the end of the first string
     * to the end. For example, 10 characters plus 1 plus 5 gives 16, and the colour covers offsets
     * 10 to 16, including the space.
     */
    private SpannableString postDeleteEvent() {
        String stringBefor = mContext.getResources().getString(R.string.stranger_messge_limit_add_friend_tip);
        String stringAfter = mContext.getResources().getString(R.string.stranger_addfriend_sendrequest);
        SpannableString completedString = new SpannableString(stringBefor + " " + stringAfter);
        int length1 = stringBefor.length();
        int length2 = completedString.length();
        completedString.setSpan(new ForegroundColorSpan(ContextCompat
                .getColor(mContext, R.color.common_color_primary)), length1, length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return completedString;
    }
}
