/*
 * Shows one room user's profile from a SeatInfo in a bottom dialog and decides which seat controls
 * to offer. The choice rests on two checks: whether the current account owns the room
 * (RoomManager) and whether the shown user is the current account (UserManager). initView binds
 * and fills every view once, from the constructor, so the dialog reflects the seat state at
 * creation time. Taps become IUserDetail callbacks. The handlers read the listener field when
 * tapped, so setListener may be called after construction.
 */
package vchat.faceme.message.room;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.entity.RoomUser;
import vchat.common.manager.UserManager;
import vchat.common.voice.SeatInfo;
import vchat.common.voice.manager.RoomManager;
import vchat.faceme.message.R;

public class RoomUserDetailDialog extends AppCompatDialog {
    AppCompatImageView closeBtn;
    AppCompatTextView  userIdText;
    FaceImageView      avatar;
    AppCompatTextView  nameText;
    AppCompatImageView vipIcon;
    AppCompatImageView sexIcon;
    AppCompatTextView  ageText;
    LinearLayout       attrLayout;
    AppCompatTextView  signText;
    AppCompatButton    sendGiftButton;
    LinearLayout       controlLayout;
    LinearLayout       micLayout;
    LinearLayout       leaveLayout;
    LinearLayout       inviteLayout;
    AppCompatImageView micTurnLogo;
    AppCompatTextView  micTurnText;
    /**
     * Receives every action the dialog reports; while it is null, taps on invite, mic, leave and
     * gift do nothing.
     */
    IUserDetail        listener;
    SeatInfo           seatInfo;

    public void setListener(IUserDetail listener) {
        this.listener = listener;
    }

    /**
     * Protected, so instances come from this package or a subclass; seat and seat.getUser() must
     * be non-null because initView dereferences both while the constructor runs.
     */
    protected RoomUserDetailDialog(Context context, SeatInfo seat) {
        super(context, R.style.CommonBottomDialogTheme);
        this.seatInfo = seat;
        initView(context);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_roomuserdetail);
        closeBtn = findViewById(R.id.close_btn);
        AppCompatImageView closeView = findViewById(R.id.close_btn);
        userIdText = findViewById(R.id.user_id);
        avatar = findViewById(R.id.user_avatar);
        nameText = findViewById(R.id.user_name);
        vipIcon = findViewById(R.id.user_vip);
        sexIcon = findViewById(R.id.user_sex_icon);
        ageText = findViewById(R.id.user_age);
        attrLayout = findViewById(R.id.user_attr_layout);
        signText = findViewById(R.id.user_sign);
        sendGiftButton = findViewById(R.id.send_gift);
        controlLayout = findViewById(R.id.control_layout);
        micLayout = findViewById(R.id.mic_layout);
        leaveLayout = findViewById(R.id.leave_layout);
        inviteLayout = findViewById(R.id.invite_layout);
        micTurnLogo = findViewById(R.id.mic_turn_logo);
        micTurnText = findViewById(R.id.mic_turn_text);

        // Anchors the window to the bottom edge at full screen width, with height fitted to
        // content; on API 26 and above the window type is also set to TYPE_APPLICATION.
        Window          window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // This local is captured by every click handler below, so later taps act on this same
        // RoomUser object.
        RoomUser user = this.seatInfo.getUser();
        userIdText.setText("ID:" + user.getNick_id());
        avatar.loader().placeholder(R.drawable.default_avatar).load(user.getThumbnailAvatar());
        // Opens the contact detail route through ARouter, passing the user id as the long extra
        // user_id.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Postcard postcard = ARouter.getInstance().build("/contacts/detail");
                postcard.withLong("user_id", user.getUserId());
                postcard.navigation();
            }
        });
        nameText.setText(user.getNickname());
        // vip 0 keeps the plain name colour and hides the badge; any other vip value uses the
        // highlight colour and shows the badge.
        if (user.getVip() == 0) {
            nameText.setTextColor(0xff131415);
            vipIcon.setVisibility(View.GONE);
        } else {
            nameText.setTextColor(0xfffd4109);
            vipIcon.setVisibility(View.VISIBLE);
        }

        // TextUtils.isEmpty covers both null and "", so either hides the signature row instead of
        // leaving a blank line.
        if (!TextUtils.isEmpty(user.getSign())) {
            signText.setVisibility(View.VISIBLE);
            signText.setText(user.getSign());
        } else {
            signText.setVisibility(View.GONE);
        }

        // Only sex 1 selects the male styling; every other value, including 0, falls through to
        // the female styling.
        if (user.getSex() == 1) {
            attrLayout.setBackgroundResource(R.drawable.recommend_user_attr_male_bg);
            sexIcon.setImageResource(R.mipmap.ic_male);
        } else {
            attrLayout.setBackgroundResource(R.drawable.recommend_user_attr_female_bg);
            sexIcon.setImageResource(R.mipmap.ic_female);
        }

        // The null test runs first, so the == 0 comparison never unboxes a null; both null and 0
        // display "0", whereas String.valueOf on null would print "null".
        if (user.getAge() == null || user.getAge() == 0) {
            ageText.setText("0");
        } else {
            ageText.setText(String.valueOf(user.getAge()));
        }

        if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
            // myself: hide sendgift button
            sendGiftButton.setVisibility(View.GONE);
            sendGiftButton.setOnClickListener(null);
        } else {
            // seat id -1: user is not on a seat
            if (seatInfo.getSeatId() == -1) {
                sendGiftButton.setVisibility(View.GONE);
            } else {
                // The gift handler hands over the whole SeatInfo, so the callback knows the seat
                // as well as its user.
                sendGiftButton.setVisibility(View.VISIBLE);
                sendGiftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onSendGift(seatInfo);
                    }
                });
            }
        }

        // Visibility rules: off a seat (-1), only the owner viewing someone else gets the invite
        // row; on a seat, the owner always gets controls and a regular user gets them only for
        // themself. INVISIBLE rather than GONE keeps the control area's space, so the dialog
        // height does not change between cases.
        if (seatInfo.getSeatId() == -1) {
            if (RoomManager.getInstance().isRoomOwner() && user.getUserId() != UserManager.getInstance()
                                                                                          .getUserInfo().userId) {
                // owner: show invite
                controlLayout.setVisibility(View.VISIBLE);
                inviteLayout.setVisibility(View.VISIBLE);
                leaveLayout.setVisibility(View.GONE);
                // Off a seat there is no mic to toggle and no seat to vacate, so only the invite
                // row stays.
                micLayout.setVisibility(View.GONE);
            } else {
                controlLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (RoomManager.getInstance().isRoomOwner()) {
                // owner: show controls
                controlLayout.setVisibility(View.VISIBLE);

                if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                    // if myself, hide leave button
                    leaveLayout.setVisibility(View.GONE);
                }
                // The mic label depends on live seat state, so it is set only on the branches that
                // show the control area.
                updateMicTurnButton();
            } else {
                if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                    // normal user: show controls only for myself
                    controlLayout.setVisibility(View.VISIBLE);
                    updateMicTurnButton();
                } else {
                    controlLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The invite handler is attached in every case, but this code makes the row visible only
        // in the off-seat owner branch.
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInvite(user);
                }
            }
        });

        // Owner and self status are re-checked at tap time. The owner can toggle any seat's mic,
        // with their own seat and other seats split into two callbacks. A non-owner tapping
        // another user's seat triggers nothing.
        micLayout.setOnClickListener(view -> {
            if (RoomManager.getInstance().isRoomOwner()) {
                if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                    // myself
                    if (listener != null) listener.onToggleOwnMic(seatInfo);
                } else {
                    if (listener != null) listener.onToggleOtherMic(seatInfo);
                }
            } else {
                if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                    // myself
                    if (listener != null) listener.onToggleOwnMic(seatInfo);
                }
            }
        });

        // Same rules as the mic row: leaving one's own seat calls onLeaveSeat, the owner acting on
        // another user's seat calls onRemoveFromSeat, and a non-owner tapping another user does
        // nothing.
        leaveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RoomManager.getInstance().isRoomOwner()) {
                    if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                        // myself
                        if (listener != null) listener.onLeaveSeat();
                    } else {
                        if (listener != null) listener.onRemoveFromSeat();
                    }
                } else {
                    if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                        // myself
                        if (listener != null) listener.onLeaveSeat();
                    }
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Asks RoomManager whether the shown seat id is taken: taken shows the turn-off icon and text,
     * otherwise turn-on. The strings come from the application context via KlCore rather than the
     * dialog context.
     */
    private void updateMicTurnButton() {
        if (RoomManager.getInstance().isSeatTaken(this.seatInfo.getSeatId())) {
            micTurnLogo.setImageResource(R.mipmap.room_userdetail_turnoff);
            micTurnText.setText(KlCore.getContext().getString(R.string.turn_off));
        } else {
            micTurnLogo.setImageResource(R.mipmap.room_userdetail_turnon);
            micTurnText.setText(KlCore.getContext().getString(R.string.turn_on));
        }
    }

    /**
     * Lets the host perform room actions; the dialog only reports which action was chosen and for
     * which seat or user, and changes no room state itself.
     */
    public interface IUserDetail {
        void onRemoveFromSeat();

        void onInvite(RoomUser user);

        void onToggleOtherMic(SeatInfo seat);

        void onLeaveSeat();

        void onSendGift(SeatInfo seat);

        void onToggleOwnMic(SeatInfo seat);
    }
}
