/*
 * Inflates a header that has an unread counter and an invite area, and forwards invite clicks to
 * an optional IConversationTop listener set after construction. The only public constructor passes
 * -1 as the default style to the three-argument one, which inflates the layout and keeps
 * references to both views.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import vchat.common.widget.UnreadTextView;
import vchat.faceme.message.R;

public class ConversationTopBar extends RelativeLayout {
    public ConversationTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.conversation_header, this, true);
        unreadText = (UnreadTextView) v.findViewById(R.id.unread_tv);
        inviteLayout = (RelativeLayout) v.findViewById(R.id.invite_layout);
        inviteLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Clicks that arrive before setListener, or after it is given null, are ignored.
                if (listener != null) {
                    listener.onInviteClicked();
                }
            }
        });
    }

    public void setListener(IConversationTop listener) {
        this.listener = listener;
    }

    public void setUnreadCount(long count) {
        // The long is narrowed with an int cast, so counts above Integer.MAX_VALUE wrap around.
        unreadText.setNumber((int) count);
    }

    public ConversationTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The listener is cleared here, so the invite area does nothing until setListener is
        // called.
        this.listener = null;
        initView(context);
    }

    IConversationTop listener;
    RelativeLayout inviteLayout;
    UnreadTextView unreadText;

    public interface IConversationTop {
        void onInviteClicked();
    }
}
