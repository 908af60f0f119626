/*
 * Renders plain text messages. convert runs the shared row steps (extra views, padding, time,
 * avatar), then binds the text into the receive or send bubble and updates the send state.
 * Received rows also show a translation state, and tapping the failed marker asks
 * MessageTranslator again, refreshing the row when a result comes back. Text gets a colour that
 * depends on direction, and each URLSpan in it is replaced by a span that opens WebActivity.
 * Long-press menus offer copy and delete through the shared selectedIds list, and onPopupAction
 * performs copy only after the parent declines the action.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.NetworkUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.utils.LogUtil;

import vchat.common.greendao.im.ImTextBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.lanunchstarter.TaskDispatcher;
import vchat.common.manager.UserManager;
import vchat.common.util.ResUtil;
import vchat.common.util.translate.IMsgTranslate;
import vchat.common.util.translate.MessageTranslator;
import vchat.common.web.view.WebActivity;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.widget.ConversationActionPopupWindow;

public class TextItemProvider extends BaseMessageItemProvider {


    /**
     * One Animation instance is shared by the loading icon of every row. It is loaded once here
     * with a linear interpolator so it runs at a constant rate.
     */
    private Animation loadingAnimation;

    public TextItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        setDataGet(adapter);
        loadingAnimation = AnimationUtils.loadAnimation(TaskDispatcher.getContext(), R.anim.anim_loading);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
    }

    private void bindTextMessage(BaseViewHolder holder, DisplayMessage message, int position) {
        ImTextBean messageContent = (ImTextBean) message.getContent();
        // The receive side hides every sender view and shows the text and translation state; the
        // send side does the reverse and adds the resend tap.
        if (isReceived(message)) {
            holder.setGone(R.id.layout_sender, Boolean.valueOf(false));
            holder.setVisible(R.id.iv_send, Boolean.valueOf(false));
            TextView receiverTextView = (TextView) holder.getView(R.id.iv_receive);
            holder.setGone(R.id.layout_receiver, Boolean.valueOf(true));
            holder.setVisible(R.id.iv_receive, Boolean.valueOf(true));
            AppCompatImageView loadingProgress = (AppCompatImageView) holder.getView(R.id.iv_loading);
            // Translation views are set before the text so that a recycled row does not keep the
            // previous message's translation state.
            updateTranslateState(message, holder, loadingProgress);
            // Tapping the failed marker retries translation of this message's content.
            holder.getView(R.id.tv_failed).setOnClickListener(v -> translateText(holder, message, loadingProgress, messageContent, position));
            setTextWithColor(receiverTextView, messageContent.content, message.getMessageDirection());
            receiverTextView.setOnLongClickListener(v -> {
                if (dataGet != null) {
                    dataGet.onPageStart();
                }
                // The menu is rebuilt on each long-press with copy at index 0 and delete at index
                // 1, which is how the popup's index maps back to an action.
                selectedIds.clear();
                selectedIds.add(copyText);
                selectedIds.add(deleteText);
                ConversationActionPopupWindow window = new ConversationActionPopupWindow(mContext, selectedIds, Gravity.START);
                window.show(holder.getView(R.id.iv_receive), 0, index -> onPopupAction(selectedIds.get(index), holder, message, position, 4));
                popupWindow = window;
                popupWindow.setOnDismissListener(() -> popupWindow = null);
                return true;
            });
        } else {
            holder.setGone(R.id.layout_sender, Boolean.valueOf(true));
            holder.setVisible(R.id.iv_send, Boolean.valueOf(true));
            holder.setGone(R.id.layout_receiver, Boolean.valueOf(false));
            holder.setVisible(R.id.iv_receive, Boolean.valueOf(false));
            TextView sendTextView = (TextView) holder.getView(R.id.iv_send);
            setTextWithColor(sendTextView, messageContent.content, message.getMessageDirection());
            sendTextView.setOnLongClickListener(v -> {
                if (dataGet != null) {
                    dataGet.onPageStart();
                }
                selectedIds.clear();
                selectedIds.add(copyText);
                selectedIds.add(deleteText);
                ConversationActionPopupWindow window = new ConversationActionPopupWindow(mContext, selectedIds, Gravity.END);
                window.show(holder.getView(R.id.iv_send), 0, index -> onPopupAction(selectedIds.get(index), holder, message, position, 4));
                popupWindow = window;
                popupWindow.setOnDismissListener(() -> popupWindow = null);
                return true;
            });
            // Resend is skipped while there is no network connection.
            holder.setOnClickListener(R.id.send_state, v -> {
                if (!NetworkUtils.isConnected()) {
                    return;
                }
                resend(holder, message, position, null);
            });
        }
    }

    @Override
    public int viewType() {
        return 63;
    }

    @Override
    public int layout() {
        return R.layout.message_item_message_detail_text;
    }

    @Override
    public boolean onPopupAction(String action, BaseViewHolder holder, DisplayMessage message, int position, int itemType) {
        // The parent handles its actions first; copy runs only when the parent returns false. The
        // method returns true in all cases.
        if (!super.onPopupAction(action, holder, message, position, itemType)) {
            if (action.equals(copyText)) {
                ImTextBean textBean = (ImTextBean) message.getContent();
                String textContent = textBean.content;
                copyToClipboard(textContent);
            }
        }
        return true;
    }

    @Override
    public void convert(BaseViewHolder holder, DisplayMessage message, int position) {
        super.convert(holder, message, position);
        LogUtil.debug("dev_conversation", "text item convert");
        // The steps run in this order: base extras, padding, time, avatar, then the text, and send
        // state last.
        onBindExtraViews(holder, holder.getView(R.id.iv_send), holder.getView(R.id.iv_receive), message, position);
        setItemPadding(holder, message, position);
        showTime(holder, message, position);
        bindAvatar(holder, message, position);
        bindTextMessage(holder, message, position);
        updateSendState(holder, message);
    }


    /**
     * Puts the whole message text on the system clipboard, replacing whatever was there.
     */
    private void copyToClipboard(String textContent) {
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(textContent);
    }

    private void linkifyUrlSpans(final TextView textView) {
        // Does nothing unless the text already set on the view is Spannable.
        if (!(textView.getText() instanceof Spannable)) {
            return;
        }
        CharSequence sequence = textView.getText();

        Spannable spannable = (Spannable) sequence;
        int startIndex = spannable.length();
        URLSpan[] urlSpans = spannable.getSpans(0, startIndex, URLSpan.class);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(sequence);
        // The copy keeps the characters but loses every span, so WebClickSpan ends up as the only
        // span type. Start and end offsets are read from the original, which has the same text.
        stringBuilder.clearSpans();

        for (final URLSpan span : urlSpans) {
            WebClickSpan clickableSpan = new WebClickSpan(span.getURL());
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            // SPAN_INCLUSIVE_INCLUSIVE lets text inserted at either edge of a link become part of
            // that link.
            stringBuilder.setSpan(clickableSpan, start, end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        textView.setText(stringBuilder);
    }

    /**
     * Shows the loading icon and hides the failed marker before the request starts. The message
     * id, its text and the user's translation language go to MessageTranslator.
     */
    private void translateText(BaseViewHolder holder, DisplayMessage message, AppCompatImageView loadingProgress, ImTextBean messageContent, int position) {
        //update ui
        holder.setVisible(R.id.iv_loading, true);
        holder.setVisible(R.id.tv_failed, false);
        loadingProgress.setAnimation(loadingAnimation);
        MessageTranslator.getInstance().translate(message.getMessageId(), messageContent.content,
                UserManager.getInstance().getUserInfo().getTransLanguage(),
                new IMsgTranslate() {
                    @Override
                    protected void onTranslatedList(int[] idList,
                                                    String[] translatedList) {
                        // Only the first entry of translatedList is kept. It is stored on the
                        // message and the row is redrawn, and updateTranslateState then shows it.
                        // Removing the listener makes each request's callback run once.
                        message.setTranslateContent(translatedList[0]);
                        notifyRowChanged(message);
                        MessageTranslator.getInstance().removeListener(this);
                    }

                    @Override
                    protected void onTranslated(int[] idList, String translated) {
                        // This path redraws the row and removes the listener, but stores no text
                        // on the message here.
                        notifyRowChanged(message);
                        MessageTranslator.getInstance().removeListener(this);
                    }
                });
    }

    /**
     * Status 0 shows the running loader, 1 shows the stored translation and stops the loader, and
     * 2 shows the failed marker. Any other value leaves the views as they were.
     */
    private void updateTranslateState(DisplayMessage message, BaseViewHolder holder, AppCompatImageView loadingProgress) {
        if (message.getTranslateStatus() == 0) {
            holder.setVisible(R.id.iv_loading, true);
            holder.setVisible(R.id.tv_receive_trans, false);
            holder.setGone(R.id.tv_failed, false);
            loadingProgress.setAnimation(loadingAnimation);
        } else if (message.getTranslateStatus() == 1) {
            holder.setVisible(R.id.tv_receive_trans, true);
            holder.setVisible(R.id.iv_loading, false);
            holder.setGone(R.id.tv_failed, false);
            holder.setText(R.id.tv_receive_trans, message.getTranslateContent());
            loadingProgress.clearAnimation();
        } else if (message.getTranslateStatus() == 2) {
            holder.setVisible(R.id.tv_failed, true);
            holder.setVisible(R.id.tv_receive_trans, false);
            holder.setVisible(R.id.iv_loading, false);
            loadingProgress.clearAnimation();
        }
    }


    /**
     * An inner class, so a click can use the provider's mContext to open the URL in WebActivity.
     */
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
     * Received text is dark and sent text white. Links are converted right after setText, and the
     * view's click listener is cleared so that a recycled view does not keep an old handler.
     */
    public void setTextWithColor(final TextView textView, String textContent, DisplayMessage.DisplayMessageDirection direction) {
        if (direction == DisplayMessage.DisplayMessageDirection.RECEIVE) {
            textView.setTextColor(ResUtil.getColor(mContext, R.color.common_text_dark));
        } else {
            textView.setTextColor(ResUtil.getColor(mContext, R.color.common_white));
        }
        textView.setText(textContent);
        linkifyUrlSpans(textView);
        textView.setOnClickListener(null);
    }
}
