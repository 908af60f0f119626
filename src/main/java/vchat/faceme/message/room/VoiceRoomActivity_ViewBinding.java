/*
 * Connects a VoiceRoomActivity to the views under a root view. The constructor looks up each
 * required view by id, stores typed references in the activity's fields, and routes five clickable
 * views to the activity's onViewClicked through debouncing listeners. It also keeps those
 * clickable views so that unbind can detach their listeners. unbind is meant to run once at
 * teardown: it clears the activity fields and the kept views, and a second call throws.
 */
package vchat.faceme.message.room;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kevin.core.imageloader.FaceImageView;

import vchat.common.widget.room.RoomCoinView;
import vchat.faceme.message.R;
import vchat.faceme.message.widget.room.GiftAnimationView;
import vchat.faceme.message.widget.room.RoomControlPanel;
import vchat.faceme.message.widget.room.RoomGameCenterView;
import vchat.faceme.message.widget.room.RoomMessageView;
import vchat.faceme.message.widget.room.SeatPanelView;

public class VoiceRoomActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which also marks this object as already unbound.
   */
  private VoiceRoomActivity target;

  private View ivBackView;

  private View ivNoticeView;

  private View ivQuitView;

  private View onlineNumbersClickView;

  @UiThread
  public VoiceRoomActivity_ViewBinding(final VoiceRoomActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", AppCompatImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener ignores a tap that arrives right after another debounced tap, so a
    // quick double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvRoomname = Utils.findRequiredViewAsType(source, R.id.tv_roomname, "field 'tvRoomname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_notice, "field 'ivNotice' and method 'onViewClicked'");
    target.ivNotice = Utils.castView(view, R.id.iv_notice, "field 'ivNotice'", AppCompatImageView.class);
    ivNoticeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_quit, "field 'ivQuit' and method 'onViewClicked'");
    target.ivQuit = Utils.castView(view, R.id.iv_quit, "field 'ivQuit'", AppCompatImageView.class);
    ivQuitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.chatting = Utils.findRequiredViewAsType(source, R.id.chatting, "field 'chatting'", TextView.class);
    target.onlineNumbers = Utils.findRequiredViewAsType(source, R.id.online_numbers, "field 'onlineNumbers'", TextView.class);
    target.seatPanel = Utils.findRequiredViewAsType(source, R.id.seat_panel, "field 'seatPanel'", SeatPanelView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message_recyclerview, "field 'messageView'", RecyclerView.class);
    target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RoomControlPanel.class);
    target.mBg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'mBg'", ScrollView.class);
    target.roomBg = Utils.findRequiredViewAsType(source, R.id.room_bg, "field 'roomBg'", FaceImageView.class);
    target.roomCoinView = Utils.findRequiredViewAsType(source, R.id.room_coin, "field 'roomCoinView'", RoomCoinView.class);
    target.roomGameCenter = Utils.findRequiredViewAsType(source, R.id.room_game_center, "field 'roomGameCenter'", RoomGameCenterView.class);
    target.roomNotificationView = Utils.findRequiredViewAsType(source, R.id.notification_view, "field 'roomNotificationView'", RoomMessageView.class);
    // roomToolbar is taken as a plain View with no cast, so any widget type with this id fits.
    target.roomToolbar = Utils.findRequiredView(source, R.id.room_toolbar, "field 'roomToolbar'");
    target.mGameContainer = Utils.findRequiredViewAsType(source, R.id.game_container, "field 'mGameContainer'", FrameLayout.class);
    target.mGiftAnimationView = Utils.findRequiredViewAsType(source, R.id.giftanimation_view, "field 'mGiftAnimationView'", GiftAnimationView.class);
    // These two views get only click listeners and no activity field; onViewClicked receives the
    // view itself, which is all that separates these taps from the others.
    view = Utils.findRequiredView(source, R.id.online_numbers_click, "method 'onViewClicked'");
    onlineNumbersClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.room_coin_click, "method 'onViewClicked'");
    roomCoinClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Field order in a class does not matter, so the constructor above can assign this field even
   * though it is declared after it.
   */
  private View roomCoinClickView;

  @Override
  @CallSuper
  public void unbind() {
    // Copies target to a local and nulls the field before clearing, so a repeated unbind reaches
    // the exception instead of clearing twice.
    VoiceRoomActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvRoomname = null;
    target.ivNotice = null;
    target.ivQuit = null;
    target.chatting = null;
    target.onlineNumbers = null;
    target.seatPanel = null;
    target.messageView = null;
    target.bottomPanel = null;
    target.mBg = null;
    target.roomBg = null;
    target.roomCoinView = null;
    target.roomGameCenter = null;
    target.roomNotificationView = null;
    target.roomToolbar = null;
    target.mGameContainer = null;
    target.mGiftAnimationView = null;

    // Detaching the listeners drops their references to the activity; the kept views are non-null
    // here because the constructor assigned all five.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivNoticeView.setOnClickListener(null);
    ivNoticeView = null;
    ivQuitView.setOnClickListener(null);
    ivQuitView = null;
    onlineNumbersClickView.setOnClickListener(null);
    onlineNumbersClickView = null;
    roomCoinClickView.setOnClickListener(null);
    roomCoinClickView = null;
  }
}
