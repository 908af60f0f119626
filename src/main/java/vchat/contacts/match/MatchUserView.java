/*
 * Renders one recommended-user card in the match list: a background video or thumbnail, the user's
 * profile text, a slide-in tag banner, and call pricing with invite buttons. Taps go back through
 * a MatchAdapter.IMatchUser listener together with the card's list position. setUser is the entry
 * point: it rebinds media and profile text only when the user id changes, then always calls
 * refresh, which rebuilds the banner and every call control from the current RecommendUser. That
 * RecommendUser is shared state: the video-ready callback sets its videoPlayed flag, and refresh
 * reads that flag to keep the banner shown on later rebinds.
 */
package vchat.contacts.match;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.StatusBarUtil;
import com.opensource.svgaplayer.SVGAImageView;

import java.math.BigDecimal;
import java.util.HashMap;

import vchat.common.analytics.Analytics;
import vchat.common.constant.Values;
import vchat.common.entity.ChatTag;
import vchat.common.entity.RecommendUser;
import vchat.common.greendao.user.UserBg;
import vchat.common.manager.MatchManager;
import vchat.common.manager.UserManager;
import vchat.common.widget.MatchFaceVideoView;
import vchat.common.widget.UserAvatarView;
import vchat.common.widget.UserNameView;
import vchat.common.widget.main.UserAgeView;
import vchat.contacts.R;

public class MatchUserView extends FrameLayout {
    /**
     * Set only through setUser; pauseVideo, resumeVideo, refresh and the callbacks all read it
     * without a null check, so setUser must run first.
     */
    RecommendUser user;
    /**
     * May be null; every place that calls it checks for null before use.
     */
    MatchAdapter.IMatchUser listener;
    //这是view在list中出现的位置
    int position;

    MatchFaceVideoView videoView;
    UserAvatarView avatarView;
    UserNameView nameView;
    AppCompatTextView signatureView;
    UserAgeView ageView;
    ConstraintLayout chatLayout;

    LinearLayout recommendationLayout;

    ConstraintLayout tagLayout;
    UserAvatarView tagAvatarView;
    TextView tagContentView;
    TextView tagIgnoreView;

    AppCompatImageView likeIcon;
    AppCompatImageView videoCallIcon;
    AppCompatImageView freeChanceIcon;
    ConstraintLayout callLayout;
    LinearLayout onlineLayout;
    AppCompatTextView videoCostView;
    AppCompatTextView costUnitView;
    AppCompatTextView videoCostDollarsView;

    SVGAImageView videoCallAnimation;

    public MatchUserView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MatchUserView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Pushes the chat layout below the status bar: the top margin is 12dp in pixels plus the
     * status bar height, e.g. 36px + 72px = 108px on a 3x screen with a 72px bar. The cast needs
     * chat_layout to sit inside a RelativeLayout in the inflated layout; any other parent throws
     * ClassCastException.
     */
    public void adjustChatLayoutTop() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatLayout.getLayoutParams();
        layoutParams.topMargin = DensityUtil.dpToPx(KlCore.getContext(), 12.0F) + StatusBarUtil.getStatusBarHeight(KlCore.getContext());
        chatLayout.setLayoutParams(layoutParams);
    }

    /**
     * Same as adjustChatLayoutTop but for the tag banner, with an 8dp gap added to the status bar
     * height; it too needs a RelativeLayout parent.
     */
    public void adjustTagLayoutTop() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tagLayout.getLayoutParams();
        layoutParams.topMargin = DensityUtil.dpToPx(KlCore.getContext(), 8.0F) + StatusBarUtil.getStatusBarHeight(KlCore.getContext());
        tagLayout.setLayoutParams(layoutParams);
    }

    /**
     * Animated form of the banner branch in refresh, reached only from onVideoReady: it binds the
     * tag, wires both click targets, then slides the banner down from 92dp above its resting place
     * to 0 over 500 ms. Does nothing when the user has no tag.
     */
    private void showTag() {
        LogUtil.log("dev_match", "开始显示tag消息，做动画");

        ChatTag tag = user.getTag();
        if (tag != null) {
            tagLayout.setVisibility(View.VISIBLE);
            tagAvatarView.setUser(user);
            tagContentView.setText(user.getShowNickname() + " " + tag.getListTips());
            // Tapping the banner body reports acceptance and opens the chat; the ignore button
            // only hides the banner and reports, through the same onUserAccept callback.
            tagLayout.setOnClickListener(v -> {
                tagLayout.setVisibility(View.GONE);

                if (listener != null) {
                    listener.onUserAccept(user, position);
                }

                openConversation(user, false);
            });
            tagIgnoreView.setOnClickListener(v -> {
                tagLayout.setVisibility(View.GONE);

                if (listener != null) {
                    listener.onUserAccept(user, position);
                }
            });
            ObjectAnimator.ofFloat(tagLayout, View.TRANSLATION_Y, -DensityUtil.dpToPx(getContext(), 92.0F), 0.0F).setDuration(500L).start();
        }
    }

    /**
     * Acts only when the first background entry has type 1, the video case. A card with no
     * background is skipped, and so is one whose first entry has type 0, which bindUserInfo shows
     * as a still thumbnail.
     */
    public void pauseVideo() {
        if (user.getBackground_img() != null && user.getBackground_img().length > 0 && user.getBackground_img()[0].getType() == 1) {
            videoView.onPause();
        }
    }

    /**
     * Mirror of pauseVideo with the same type 1 check.
     */
    public void resumeVideo() {
        if (user.getBackground_img() != null && user.getBackground_img().length > 0 && user.getBackground_img()[0].getType() == 1) {
            videoView.onResume();
        }
    }

    private void initViews() {

        // Passing this as the root attaches the inflated layout straight to this FrameLayout, so
        // view is this card itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_matchuser, this);
        videoView = (MatchFaceVideoView) view.findViewById(R.id.video_view);

        avatarView = (UserAvatarView) view.findViewById(R.id.user_avatar);
        chatLayout = (ConstraintLayout) view.findViewById(R.id.chat_layout);
        nameView = (UserNameView) view.findViewById(R.id.user_name);
        signatureView = (AppCompatTextView) view.findViewById(R.id.user_signature);
        ConstraintLayout bottomLayout = (ConstraintLayout) view.findViewById(R.id.bottom_layout);

        recommendationLayout = (LinearLayout) view.findViewById(R.id.recommendation_layout);

        tagLayout = (ConstraintLayout) view.findViewById(R.id.tag_layout);
        tagAvatarView = (UserAvatarView) view.findViewById(R.id.tag_user_avatar);
        tagContentView = (TextView) view.findViewById(R.id.tag_content);
        tagIgnoreView = (TextView) view.findViewById(R.id.tag_ignore);
        TextView tagAcceptView = (TextView) view.findViewById(R.id.tag_accept);

        likeIcon = (AppCompatImageView) view.findViewById(R.id.like_heart_img);
        videoCallIcon = (AppCompatImageView) view.findViewById(R.id.match_videocall_img);
        freeChanceIcon = view.findViewById(R.id.freechance_image);

        ageView = (UserAgeView) view.findViewById(R.id.user_age_view);
        callLayout = (ConstraintLayout) view.findViewById(R.id.call_layout);
        onlineLayout = (LinearLayout) view.findViewById(R.id.user_online_layout);
        LinearLayout userCostLayout = (LinearLayout) view.findViewById(R.id.user_cost_layout);
        videoCostView = (AppCompatTextView) view.findViewById(R.id.video_cost);
        costUnitView = (AppCompatTextView) view.findViewById(R.id.cost_unit);

        videoCallAnimation = (SVGAImageView) view.findViewById(R.id.match_videocall_animation);
        videoCostDollarsView = (AppCompatTextView) view.findViewById(R.id.video_cost_dollars);

        // Player callbacks drive the first-time tag reveal and report playback to the listener.
        videoView.setListener(new MatchFaceVideoView.IMatchVideoActon() {
            @Override
            public void onVideoReady() {
                //当前卡片准备ok了，并且带有tag，展示tag消息
                if (listener != null && user.getTag() != null && !user.isVideoPlayed() && !user.isTagIgnore() && position == MatchManager.getInstance().getFreeChance()) {
                    // Set before showTag so this branch cannot fire twice for the same user
                    // object, and so a later refresh redraws the banner without animating it
                    // again.
                    user.setVideoPlayed(true);
                    showTag();
                    listener.onUserSkip(user, position);
                }
            }

            @Override
            public void onPlayStarted() {
                // Forwarded on every call, with no once-only flag like the one onVideoReady uses.
                if (listener != null) {
                    listener.onUserMore(user, position);
                }
            }
        });

        //注册到mgr统一管理
        MatchManager.getInstance().registerVideo(videoView);
    }

    /**
     * Opens the user detail screen through the ARouter path, keyed by user id.
     */
    private void openProfile(RecommendUser user) {
        Postcard postcard = ARouter.getInstance().build("/contacts/detail");
        postcard.withLong("user_id", user.getUserId());
        postcard.navigation(getContext());
    }

    /**
     * Logs analytics event 208 with the user id, clears the chat-pop flag, then routes to the
     * conversation screen with the user's ry id as target. The flag is cleared on the field user;
     * the callers here pass that same field.
     */
    private void openConversation(RecommendUser user, boolean showPop) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(user.getUserId()));
        Analytics.getInstance().trackEventWithParams("208", params);
        this.user.setShowChatPop(false);
        Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
        postcard.withString("targetId", user.getRyId());
        postcard.withInt("type", Values.CONVERSATION_TYPE);
        postcard.navigation(getContext());
    }

    private void updateFreeChanceIcon() {
        //只有在swipe enabled状态下才可以显示freechance
        if (listener != null && listener.isSwipeEnabled()) {
            freeChanceIcon.setVisibility(VISIBLE);
        }
        else {
            freeChanceIcon.setVisibility(GONE);
        }
    }

    /**
     * Rebuilds every state-dependent control from user and can run repeatedly. Each branch sets
     * visibility both ways and reassigns click handlers, so a card rebound to another user shows
     * no stale banner or button. Here the banner appears only after onVideoReady has marked the
     * video played, and it appears without the slide animation.
     */
    public void refresh() {
        ChatTag tag = user.getTag();

        LogUtil.log("dev_match", "tag:" + tag + " isIgnore:" + user.isTagIgnore() + " isPlayed:" + user.isVideoPlayed());

        if (tag != null && !user.isTagIgnore() && user.isVideoPlayed()) {
            tagLayout.setVisibility(View.VISIBLE);
            tagAvatarView.setUser(user);

            tagContentView.setText(user.getShowNickname() + " " + tag.getListTips());

            tagLayout.setOnClickListener(v -> {
                tagLayout.setVisibility(View.GONE);

                if (listener != null) {
                    listener.onUserAccept(user, position);
                }

                openConversation(user, false);
            });
            tagIgnoreView.setOnClickListener(v -> {
                tagLayout.setVisibility(View.GONE);

                if (listener != null) {
                    listener.onUserAccept(user, position);
                }
            });
        }
        else {
            tagLayout.setVisibility(View.GONE);
        }

        //当前登录用户为女性时，隐藏通话相关的控件
        int sex = UserManager.getInstance().getUserInfo().getSex();
        // Returning early skips all pricing and button wiring; anything not hidden here keeps
        // whatever the last refresh set.
        if (sex == 2) {
            callLayout.setVisibility(View.GONE);
            videoCallAnimation.setVisibility(GONE);
            likeIcon.setVisibility(GONE);
            videoCallIcon.setVisibility(GONE);
            freeChanceIcon.setVisibility(GONE);

            recommendationLayout.setVisibility(GONE);
            return;
        }
        else {
            callLayout.setVisibility(View.VISIBLE);

            if (user.isOnline) {
                onlineLayout.setVisibility(View.VISIBLE);
            }
            else {
                onlineLayout.setVisibility(View.GONE);
            }

            LogUtil.log("dev_match_test", "user:" + user.getNickname() + " cost:" + user.getCallCost());

            // A cost of 0 shows the free label instead of a number and hides both the unit and the
            // dollar line.
            if (user.getCallCost() == 0) {
                videoCostView.setText(KlCore.getContext().getString(R.string.free));
                costUnitView.setVisibility(View.GONE);
                videoCostDollarsView.setVisibility(GONE);
            }
            else {
                videoCostView.setText(user.getCallCost() + "");

                videoCostDollarsView.setVisibility(View.VISIBLE);
                int freq = MatchManager.getInstance().getCurrentPos();
                // With zero, the BigDecimal division would throw, so the dollar text is hidden
                // instead.
                if (freq == 0) {
                    videoCostDollarsView.setVisibility(View.GONE);
                }
                else {
                    // Rounds up to cents: cost 100 with freq 3 shows 33.34;
                    // cost 60 with freq 10 shows 6.0, since doubleValue drops the trailing zero.
                    BigDecimal bigDecimal = BigDecimal.valueOf(user.getCallCost()).divide(BigDecimal.valueOf(freq), 2, BigDecimal.ROUND_UP);
                    double money = bigDecimal.doubleValue();

                    videoCostDollarsView.setVisibility(View.VISIBLE);
                    // The resource string is a format whose placeholder receives the rounded
                    // amount as text.
                    String text =
                            String.format(KlCore.getContext().getString(R.string.video_cost_dollars), String.valueOf(money));
                    videoCostDollarsView.setText(text);
                }


                costUnitView.setVisibility(View.VISIBLE);
            }

            // The like button stays hidden on this path; its image and click handler are still
            // prepared from isLiked.
            likeIcon.setVisibility(GONE);
            if (user.isLiked()) {
                likeIcon.setImageResource(R.mipmap.match_liked_icon);
            }
            else {
                likeIcon.setImageResource(R.mipmap.match_like_icon);
            }

            // The tap switches the heart to the liked image at once, without waiting on the
            // listener, which is told through onUserReject.
            likeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //需要做成已经点赞过的状态
                    likeIcon.setImageResource(R.mipmap.match_liked_icon);

                    if (listener != null) {
                        listener.onUserReject(user, position);
                    }
                }
            });
            LogUtil.log("dev_freechance", "看看是不是要显示");
            // Visibility here depends only on the listener's swipe state, not on this user.
            updateFreeChanceIcon();
            // Online users get the animated call button, started here; offline users get the
            // static icon. Both get the same click handler below.
            if (user.isOnline) {
                videoCallAnimation.setVisibility(View.VISIBLE);
                videoCallAnimation.startAnimation();
                videoCallIcon.setVisibility(View.GONE);
            }
            else {
                videoCallAnimation.setVisibility(View.GONE);
                videoCallIcon.setVisibility(View.VISIBLE);
            }
            recommendationLayout.setVisibility(GONE);
            // Both invite targets log analytics event 209 with the user id and call onUserInvite;
            // nothing is logged when no listener is set.
            videoCallIcon.setOnClickListener(v -> {
                if (listener != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", String.valueOf(user.getUserId()));
                    Analytics.getInstance().trackEventWithParams("209", params);
                    listener.onUserInvite(user, position);
                }

            });
            videoCallAnimation.setOnClickListener(v -> {
                if (listener != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", String.valueOf(user.getUserId()));
                    Analytics.getInstance().trackEventWithParams("209", params);
                    listener.onUserInvite(user, position);
                }

            });
        }
    }

    public RecommendUser getUser() {
        return user;
    }

    /**
     * Not applied to what is already drawn: refresh must run again, through setUser, for
     * listener-dependent state such as the free-chance icon to update.
     */
    public void setListener(MatchAdapter.IMatchUser listener) {
        this.listener = listener;
    }

    /**
     * Passes the position to the player too; onVideoReady compares this field with
     * MatchManager.getFreeChance().
     */
    public void setPosition(int position) {
        this.position = position;
        if (videoView != null) {
            videoView.setPos(position);
        }

    }

    /**
     * Runs only when the card switches to a different user id. A type 0 first background shows the
     * thumbnail avatar, and any other type loads the file as a video, stopping the old playback
     * before prepare(true). With no backgrounds the player is just stopped. Every profile field
     * taps through to the detail screen.
     */
    private void bindUserInfo() {

        if (user.getBackground_img() != null && user.getBackground_img().length > 0) {
            UserBg bg = user.getBackground_img()[0];
            if (bg.getType() == 0) {
                videoView.setThumbnail(user.getThumbnailAvatar());
                videoView.onStop();
            }
            else {
                videoView.setVideoUrl(bg.getFile());
                videoView.onStop();
                videoView.prepare(true);
            }
        }
        else {
            videoView.onStop();
        }

        avatarView.setUser(user);
        nameView.setText(user.getNickname());
        avatarView.setVipLogoSize(15, 15);

        nameView.setVipUserColor(user, ContextCompat.getColor(KlCore.getContext(), R.color.white));

        // TextUtils.isEmpty also covers null, so a missing signature hides the line instead of
        // leaving a blank row.
        if (TextUtils.isEmpty(user.getSign())) {
            signatureView.setVisibility(View.GONE);
        }
        else {
            signatureView.setVisibility(View.VISIBLE);
            signatureView.setText(user.getSign());
        }

        ageView.bindGenderAge(user.getSex(), user.getAge());

        avatarView.setOnClickListener(v -> openProfile(user));
        nameView.setOnClickListener(v -> openProfile(user));
        ageView.setOnClickListener(v -> openProfile(user));
        signatureView.setOnClickListener(v -> openProfile(user));
    }

    /**
     * newuser must not be null, since its id is read first. With the same id the media keeps
     * playing and only the state-dependent controls are redrawn; a first call or a different id
     * binds everything.
     */
    public void setUser(RecommendUser newuser) {
        //如果已经有数据了，则只更新和加个相关的状态
        boolean hasset = user != null && user.getUserId() == newuser.getUserId();
        user = newuser;

        if (!hasset) {
            //如果是新的用户，则元数据-头像，昵称等初始化
            bindUserInfo();
        }

        //每次数据set - tag消息的展示等数据 - 初始化
        refresh();
    }
}
