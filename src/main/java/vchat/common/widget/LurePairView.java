/*
 * Holds its own copy of the users and the index of the one on screen. setData shows the first
 * user, onShow starts a runnable that reposts itself to step through the users, and onHide,
 * onLeave and detaching from the window remove it.
 */
package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import vchat.common.R;
import vchat.common.entity.LureInfo;

/**
 * Shows the users a lure offer could be paired with, one after another: while shown, the next
 * user comes every two seconds.
 */
public class LurePairView extends FrameLayout {
    private static final long INTERVAL = 2000L;

    private final UserAvatarView avatarView;
    private final UserNameView nameView;
    private final List<LureInfo.OnlineUser> users = new ArrayList<>();
    private int index;
    /**
     * Each run shows the next user and posts itself again, so one run keeps the cycle going; with
     * three users, index 2 wraps to 0. On an empty list it does not post again, so the cycle stops
     * there.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!users.isEmpty()) {
                showUser((index + 1) % users.size());
                postDelayed(this, INTERVAL);
            }
        }
    };

    public LurePairView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_lure_pair_view, this);
        avatarView = findViewById(R.id.pair_avatar);
        nameView = findViewById(R.id.pair_name);
    }

    public void setData(List<LureInfo.OnlineUser> users) {
        this.users.clear();
        this.users.addAll(users);
        if (!this.users.isEmpty()) {
            showUser(0);
        }
    }

    public void onShow() {
        // Removing the pending run first keeps only one run queued, so repeated onShow calls do
        // not make the users change faster.
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    public void onHide() {
        removeCallbacks(next);
    }

    /**
     * Stops and goes back to the first user.
     */
    public void onLeave() {
        removeCallbacks(next);
        if (!users.isEmpty()) {
            showUser(0);
        }
    }

    private void showUser(int position) {
        index = position;
        LureInfo.OnlineUser user = users.get(position);
        avatarView.setUser(user);
        nameView.setText(user.getNickname());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the runnable would keep reposting itself after the view has left the
        // window.
        removeCallbacks(next);
    }
}
