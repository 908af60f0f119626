/*
 * A compact badge that inflates view_rank and rotates one image view between a fixed rank icon and
 * the thumbnail avatars of the given users. setUser stores the user list and starts or stops an
 * RxTools interval subscription. Each tick flips between the icon and the next user's avatar. The
 * subscription is stopped on detach. On reattach it is restarted only if users are set and a
 * previous subscription exists.
 */
package vchat.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.rxtools.RxTools;

import java.util.List;

import rx.Subscriber;

import vchat.common.entity.RecommendUser;
import vchat.contacts.R;

public class RankView extends LinearLayout {

    public RankView(Context context, @Nullable AttributeSet attrs) {
        // Delegates with a defStyleAttr of -1.
        this(context, attrs, -1);
    }

    private void initView(){
         // The icon is shown before any users are set, and it stays shown if none ever are.
         avatarView = (FaceImageView) LayoutInflater.from(getContext()).inflate(R.layout.view_rank,this).findViewById(R.id.rank_headview);
         avatarView.loadImageResource(R.mipmap.rank_view_rank_icon);
    }

    public RankView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    Subscriber subscription;

    FaceImageView avatarView;

    int currentIndex = 0;
    boolean showAvatar = false;

    // alternates between the rank icon and the users' avatars every 5 ticks
    private void startRotation(){
       // Any running interval is stopped first, so calling this repeatedly never leaves two
       // rotations driving the same view.
       if (subscription != null) subscription.unsubscribe();
       subscription =  RxTools.startInterval(5, new RxTools.IRxInterval() {
            @Override
            public void onTick() {
                // Odd ticks show an avatar and even ticks show the icon. For example, with two
                // users: avatar 0, icon, avatar 1, icon, avatar 0.
                showAvatar = !showAvatar;
                if (showAvatar) {
                    // setUser can shrink the list without resetting currentIndex. This guard skips
                    // the load in that case, and the wrap below brings the index back to 0.
                    if ( currentIndex <= userCount-1) {
                        RecommendUser one = users.get(currentIndex);
                        avatarView.loader().load(one.getThumbnailAvatar());
                    }
                    currentIndex ++;
                    if (currentIndex > userCount-1){
                        currentIndex = 0;
                    }
                } else{
                    avatarView.loadImageResource(R.mipmap.rank_view_rank_icon);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError() {

            }

        });

    }

    int userCount = 0;
    List<RecommendUser> users;

    /**
     * The list reference is kept, not copied. Null or empty stops the rotation, and the image
     * stays on whatever it showed last.
     */
    public void setUser(List<RecommendUser> users){
        this.users = users;
        if (this.users != null && this.users.size() > 0) {
            userCount = this.users.size();
            startRotation();
        } else {
            userCount = 0;
            if (subscription != null) subscription.unsubscribe();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isUnsubscribed check limits the restart to a rotation that detaching stopped. A view
        // that never had users does not start one here.
        if (users != null && users.size() > 0 && subscription != null && subscription.isUnsubscribed()) {
            startRotation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (subscription != null) subscription.unsubscribe();
        super.onDetachedFromWindow();
    }

}
