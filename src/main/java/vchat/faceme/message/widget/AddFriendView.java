/*
 * Bar with a tip text and an action button; clicks on the button go to an IButtonAction set by the
 * caller. Both constructors end in init, which inflates the layout and binds the two TextViews, so
 * the setters can be used right after construction.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import vchat.common.util.DisplayUtil;
import vchat.faceme.message.R;
import vchat.faceme.message.utily.TextCaculateUtil;

public class AddFriendView extends LinearLayout {

    @BindView(2131428415)
    TextView tvAddfriendDesc;
    @BindView(2131427528)
    TextView btnAddfriend;

    IButtonAction actionListener = null;

    public AddFriendView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init() {
        View view = LinearLayout.inflate(getContext(), R.layout.view_conversation_addfriend, this);
        ButterKnife.bind(view, this);
    }

    public TextView getActionButton() {
        return btnAddfriend;
    }

    public AddFriendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Does nothing while no listener has been set.
     */
    @OnClick(2131427528)
    public void onViewClicked() {
        if (actionListener != null) {
            actionListener.onAction();
        }
    }

    public void setActionText(String buttonText) {
        btnAddfriend.setText(buttonText);
    }

    /**
     * Takes a color resource id, which ContextCompat resolves against the view's context, not a
     * color value.
     */
    public void setActionTextColor(int colorId) {
        btnAddfriend.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    public void setAddFriendListener(IButtonAction listener) {
        this.actionListener = listener;
    }

    /**
     * Formats the tip string with the nickname, passes the view, the nickname and the tip to
     * TextCaculateUtil.fitTextWidth with a width of 95 dp converted to pixels, and only then sets
     * the text.
     */
    public void setTipContent(String nickname) {

        String tips = String.format(getContext().getString(R.string.message_add_friend_tip),
                nickname);
        TextCaculateUtil
                .fitTextWidth(tvAddfriendDesc, nickname, tips, DisplayUtil.dip2px(getContext(), 95));
        tvAddfriendDesc.setText(tips);
    }

    public interface IButtonAction {
        void onAction();
    }

}
