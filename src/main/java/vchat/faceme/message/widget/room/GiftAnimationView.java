/*
 * Hosts one UserJoinAnimationItem stretched across its width. showUserJoin queues a user on that
 * item with this view as its callback, and reset passes straight through to it.
 */
package vchat.faceme.message.widget.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vchat.common.greendao.user.UserBase;

/**
 * The banner layer of a voice room: users joining the room slide through it one after another.
 */
public class GiftAnimationView extends FrameLayout implements AbsRoomAnimationItem.CallBack {

    private final UserJoinAnimationItem joinItem;

    public GiftAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The item is built in code with no attributes rather than from layout XML.
        joinItem = new UserJoinAnimationItem(context, null);
        addView(joinItem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showUserJoin(UserBase user) {
        joinItem.enqueueUser(user, this);
    }

    public void reset() {
        joinItem.reset();
    }

    @Override
    public void onFinish() {
    }
}
