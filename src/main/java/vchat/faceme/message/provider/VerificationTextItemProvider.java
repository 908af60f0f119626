/*
 * Shows a verification-notification message as a chat text bubble, using the receiver or the
 * sender view depending on the message direction. convert runs the shared base binding steps, then
 * bindTextContent, which writes the text through setMessageText. setMessageText colors and sets
 * the text, then replaces its URL spans with WebClickSpan so a tapped link opens WebActivity. A
 * long press opens a copy/delete popup kept in the shared popupWindow field until it is dismissed;
 * the chosen entry goes to onPopupAction, which handles copy here when the base class returns
 * false.
 */
package vchat.faceme.message.provider;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.NetworkUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.utils.LogUtil;

import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.im.ImVerificationNtfMessage;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.util.ResUtil;
import vchat.common.web.view.WebActivity;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.widget.ConversationActionPopupWindow;

public class VerificationTextItemProvider extends BaseMessageItemProvider {
    public VerificationTextItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        setDataGet(adapter);
    }

    @Override
    public int viewType() {
        return 132;
    }

    @Override
    public int layout() {
        return R.layout.message_item_message_detail_text;
    }

    @Override
    public void convert( BaseViewHolder holder, DisplayMessage data, int position) {
        super.convert(holder, data, position);
        LogUtil.d("kevin_conversation", "text item convert");
        onBindExtraViews(holder, holder.getView(R.id.iv_send), holder.getView(R.id.iv_receive), data, position);
        setItemPadding(holder, data, position);
        showTime(holder, data, position);
        bindAvatar(holder, data, position);
        bindTextContent(holder, data, position);
        updateSendState(holder, data);
    }

    private void bindTextContent(BaseViewHolder baseViewHolder, DisplayMessage data, int position) {
        // The cast assumes this provider only gets ImVerificationNtfMessage content; any other
        // content type throws ClassCastException.
        ImVerificationNtfMessage content = (ImVerificationNtfMessage) data.getContent();
        if (isReceived(data)) {
            // setGone(id, false) removes the view from layout, while setVisible(id, false) only
            // hides it. Both sides are set on every bind because a recycled holder may still show
            // the other direction's bubble.
            baseViewHolder.setGone(R.id.layout_sender, false);
            baseViewHolder.setVisible(R.id.iv_send, false);
            TextView tv = baseViewHolder.getView(R.id.iv_receive);
            baseViewHolder.setGone(R.id.layout_receiver, true);
            baseViewHolder.setVisible(R.id.iv_receive, true);

            setMessageText(tv, content.getContent(), data.getMessageDirection());

            tv.setOnLongClickListener(v -> {
                if (dataGet != null) {
                    dataGet.onPageStart();
                }
                // selectedIds is shared and rebuilt on each long press. The popup callback reads
                // selectedIds.get(index) when an entry is picked, so index 0 is copy and index 1
                // is delete.
                selectedIds.clear();
                selectedIds.add(copyText);
                selectedIds.add(deleteText);

                ConversationActionPopupWindow conversationActionPopupWindow = new ConversationActionPopupWindow(mContext, selectedIds, Gravity.START);
                conversationActionPopupWindow.show(baseViewHolder.getView(R.id.iv_receive), 0, index -> onPopupAction(selectedIds.get(index), baseViewHolder, data, position, 4));
                popupWindow = conversationActionPopupWindow;
                // Clearing the field on dismiss means a non-null popupWindow always refers to a
                // popup that is still showing.
                popupWindow.setOnDismissListener(() -> popupWindow = null);
                // Returning true consumes the long press, so the view's click handling does not
                // also run.
                return true;
            });

        } else {
            baseViewHolder.setGone(R.id.layout_sender, true);
            baseViewHolder.setVisible(R.id.iv_send, true);
            baseViewHolder.setGone(R.id.layout_receiver, false);
            baseViewHolder.setVisible(R.id.iv_receive, false);
            TextView tv = baseViewHolder.getView(R.id.iv_send);
            setMessageText(tv, content.getContent(), data.getMessageDirection());
            tv.setOnLongClickListener(v -> {
                if (dataGet != null) {
                    dataGet.onPageStart();
                }
                selectedIds.clear();
                selectedIds.add(copyText);
                selectedIds.add(deleteText);

                ConversationActionPopupWindow conversationActionPopupWindow = new ConversationActionPopupWindow(mContext, selectedIds, Gravity.END);
                conversationActionPopupWindow.show(baseViewHolder.getView(R.id.iv_send), 0, index -> onPopupAction(selectedIds.get(index), baseViewHolder, data, position, 4));
                popupWindow = conversationActionPopupWindow;
                popupWindow.setOnDismissListener(() -> popupWindow = null);
                return true;
            });

            // Only sent bubbles get a resend action. Taps while offline are ignored without any
            // feedback.
            baseViewHolder.setOnClickListener(R.id.send_state, v -> {
                if (!NetworkUtils.isConnected()) {
                    return;
                }
                resend(baseViewHolder, data, position, null);
            });
        }
    }

    @Override
    public boolean onPopupAction(String type, BaseViewHolder holder, DisplayMessage data, int position, int itemType) {
        // Copy is handled here only if the base class reports that it did not handle the type. The
        // method returns true for every type, handled or not.
        boolean handle = super.onPopupAction(type, holder, data, position, itemType);
        if (!handle) {
            if (type.equals(copyText)) {
                ImVerificationNtfMessage ntfMessage = (ImVerificationNtfMessage) data.getContent();
                copyToClipboard(ntfMessage.getContent());
            }
        }
        return true;
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(text);
    }


    // Replaces the URL spans with spans that open the link in the in-app web page.
    private void replaceUrlSpans(TextView textView) {
        // Text stored without spans is left as it is; only Spannable text can carry URLSpans to
        // replace.
        if (textView.getText() instanceof Spannable) {
            CharSequence text = textView.getText();
            int end = text.length();
            Spannable spannable = (Spannable) textView.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            // The copy is stripped of every span, not only URL spans, and then gets one
            // WebClickSpan at each former URLSpan's start and end. EXCLUSIVE_INCLUSIVE lets a span
            // grow with text inserted at its end.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            spannableStringBuilder.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                WebClickSpan clickableSpan = new WebClickSpan(urlSpan.getURL());
                spannableStringBuilder.setSpan(clickableSpan, spannable.getSpanStart(urlSpan),
                        spannable.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(spannableStringBuilder);
        }
    }

    public class WebClickSpan extends ClickableSpan {
        String url;

        public WebClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(@NonNull View widget) {
            WebActivity.start(mContext, url);
        }
    }

    /**
     * Receiver text uses the dark text color and sender text uses white. Link rewriting must run
     * after setText, because it reads the spans of the text just set.
     */
    public void setMessageText(TextView textView, String content, DisplayMessage.DisplayMessageDirection messageDirection) {
        if (messageDirection == DisplayMessage.DisplayMessageDirection.RECEIVE) {
            textView.setTextColor(ResUtil.getColor(mContext, R.color.common_text_dark));
        } else {
            textView.setTextColor(ResUtil.getColor(mContext, R.color.common_white));
        }
        textView.setText(content);

        replaceUrlSpans(textView);

        // Clears any click listener left on this recycled TextView, so only the link spans react
        // to taps.
        textView.setOnClickListener(null);
    }
}
