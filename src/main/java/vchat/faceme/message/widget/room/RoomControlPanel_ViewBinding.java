/*
 * Fills RoomControlPanel's annotated fields from the inflated layout and sends clicks from six of
 * its views to onViewClicked, then undoes all of it in unbind. Each clickable view is also kept in
 * a field of its own, so unbind can remove its listener. A required view that is missing, or of
 * the wrong type, makes the constructor throw, and unbind may be called only once.
 */
package vchat.faceme.message.widget.room;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vchat.faceme.message.R;

public class RoomControlPanel_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private RoomControlPanel target;

  private View btnEmojiView;

  private View btnRoomGameView;

  private View btnRoomHeaddrawView;

  private View clGiftView;

  private View btnSendView;

  private View ivVipLogoView;

  /**
   * Every lookup names the field it fills, so the thrown error says which binding failed when an
   * id is missing from source or has the wrong view type.
   */
  @UiThread
  public RoomControlPanel_ViewBinding(final RoomControlPanel target, View source) {
    this.target = target;

    View view;
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", LinearLayout.class);
    target.mEditInput = Utils.findRequiredViewAsType(source, R.id.edit_input, "field 'mEditInput'", AppCompatEditText.class);
    // Lookup and cast are separate steps because the same view also gets a click listener; the
    // description names both the field and the method for the error message.
    view = Utils.findRequiredView(source, R.id.btn_emoji, "field 'btnEmoji' and method 'onViewClicked'");
    target.btnEmoji = Utils.castView(view, R.id.btn_emoji, "field 'btnEmoji'", AppCompatImageView.class);
    btnEmojiView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_room_game, "field 'btnTastCenter' and method 'onViewClicked'");
    target.btnTastCenter = Utils.castView(view, R.id.btn_room_game, "field 'btnTastCenter'", AppCompatImageView.class);
    btnRoomGameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_room_headdraw, "field 'btnWheelGame' and method 'onViewClicked'");
    target.btnWheelGame = Utils.castView(view, R.id.btn_room_headdraw, "field 'btnWheelGame'", AppCompatImageView.class);
    btnRoomHeaddrawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_gift, "field 'btnGift' and method 'onViewClicked'");
    target.btnGift = Utils.castView(view, R.id.cl_gift, "field 'btnGift'", ConstraintLayout.class);
    clGiftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'onViewClicked'");
    target.btnSend = Utils.castView(view, R.id.btn_send, "field 'btnSend'", AppCompatImageView.class);
    btnSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mBottomContainer = Utils.findRequiredViewAsType(source, R.id.bottom_container, "field 'mBottomContainer'", FrameLayout.class);
    target.mEditLayout = Utils.findRequiredViewAsType(source, R.id.edit_layout, "field 'mEditLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_vip_logo, "field 'mVipLogo' and method 'onViewClicked'");
    target.mVipLogo = Utils.castView(view, R.id.iv_vip_logo, "field 'mVipLogo'", AppCompatImageView.class);
    ivVipLogoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mRedDot = Utils.findRequiredViewAsType(source, R.id.red_dot, "field 'mRedDot'", ImageView.class);
    // viewLine is declared as a plain View, so it needs no cast.
    target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomControlPanel target = this.target;
    // Only the first call finds a target; a second call throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the panel's view fields releases its references; afterwards appendText's null check
    // on mEditInput is what keeps it from failing.
    target.mRootLayout = null;
    target.mEditInput = null;
    target.btnEmoji = null;
    target.btnTastCenter = null;
    target.btnWheelGame = null;
    target.btnGift = null;
    target.btnSend = null;
    target.mBottomContainer = null;
    target.mEditLayout = null;
    target.mVipLogo = null;
    target.mRedDot = null;
    target.viewLine = null;

    // Removing the listeners stops these views from holding the anonymous listeners, which
    // reference target.
    btnEmojiView.setOnClickListener(null);
    btnEmojiView = null;
    btnRoomGameView.setOnClickListener(null);
    btnRoomGameView = null;
    btnRoomHeaddrawView.setOnClickListener(null);
    btnRoomHeaddrawView = null;
    clGiftView.setOnClickListener(null);
    clGiftView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;
    ivVipLogoView.setOnClickListener(null);
    ivVipLogoView = null;
  }
}
