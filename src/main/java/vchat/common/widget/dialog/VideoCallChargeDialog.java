/*
 * Shows a confirmation before a paid video call: the other user's circular avatar, the current
 * diamond balance and the per-call charge. The constructor stores the user and amounts, then
 * builds the views from them. Neither button closes the dialog itself; the OK and close taps are
 * only passed to an IVideoCallCharge listener, and back press and outside touches are off, so the
 * caller must dismiss it.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.R;
import vchat.common.greendao.user.UserBase;
import vchat.common.widget.ShadowLayout;

public class VideoCallChargeDialog extends BaseDialog {

    UserBase user;
    long callCharge;
    long diamonds;

    /**
     * Fields are assigned before initView() because it reads user, diamonds and callCharge; user
     * must be non-null, since its avatar is read without a check.
     */
    public VideoCallChargeDialog(Context context, UserBase user, long callCharge, long diamonds) {
        super(context);
        this.user = user;
        this.callCharge = callCharge;
        this.diamonds = diamonds;
        initView();
    }

    public interface IVideoCallCharge {
        void onConfirm();
        void onClose();
    }

    /**
     * May be set after construction because the click lambdas read it at tap time; without a
     * listener taps do nothing and the dialog stays open.
     */
    IVideoCallCharge listener;
    public void setListener(IVideoCallCharge listener) {
        this.listener = listener;
    }

    private void initView() {
        setContentView(R.layout.dialog_videocallcharge);
        FaceImageView userAvatar = (FaceImageView) findViewById(R.id.user_avatar);
        TextView title = (TextView) findViewById(R.id.dialog_title);
        TextView content = (TextView) findViewById(R.id.content);
        RelativeLayout btn_ok = (ShadowLayout) findViewById(R.id.btn_ok);
        ImageView btn_close = (AppCompatImageView) findViewById(R.id.iv_close);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        userAvatar.circle().placeholder(R.drawable.default_avatar).load(user.getThumbnailAvatar());
        // Each string resource receives a single long, for example diamonds 120 in the balance
        // line and callCharge 30 in the charge line.
        title.setText(String.format(KlCore.getContext().getString(R.string.you_have_diamonds), diamonds));
        content.setText(String.format(KlCore.getContext().getString(R.string.privat_call_charge), callCharge));

        btn_ok.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
        btn_close.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
    }


}
