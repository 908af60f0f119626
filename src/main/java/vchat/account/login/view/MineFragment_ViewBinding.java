/*
 * Connects MineFragment's annotated fields and its click handler to views in the inflated layout.
 * The constructor looks up each id under the source view and casts it to the field's type. When an
 * id is absent, Butter Knife throws, with the given description naming the field or method. Each
 * clickable view gets a DebouncingOnClickListener forwarding to onViewClicked and is kept in a
 * private field. unbind reverses all of this and can succeed only once per binding.
 */
package vchat.account.login.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vchat.account.R;
import vchat.common.widget.UserAvatarView;
import vchat.common.widget.UserNameView;
import vchat.common.widget.main.UserAgeView;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, and that null is how a second unbind is
   * detected.
   */
  private MineFragment target;

  /**
   * Views that carry a click listener, kept so unbind can detach each one. Four of them, for
   * profile, wallet, invite and setting, have no matching fragment field.
   */
  private View remainingDiamondsView;
  private View recommendView;
  private View visitorView;
  private View taskCenterView;
  private View freeDiamondsView;
  private View setMyCostView;
  private View anchorCenterView;
  private View userProfileView;
  private View walletView;
  private View inviteView;
  private View settingView;

  /**
   * Must run on the UI thread. source is the inflated root that every id is looked up under.
   */
  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", UserAvatarView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", UserNameView.class);
    target.ID = Utils.findRequiredViewAsType(source, R.id.ID, "field 'ID'", TextView.class);
    target.user_age_view= Utils.findRequiredViewAsType(source, R.id.user_age_view, "field 'user_age_view'", UserAgeView.class);
    target.signature = Utils.findRequiredViewAsType(source, R.id.signature, "field 'signature'", TextView.class);
    target.constellation = Utils.findRequiredViewAsType(source, R.id.constellation, "field 'constellation'", TextView.class);
    target.itemVip = Utils.findRequiredViewAsType(source, R.id.item_vip, "field 'itemVip'", ItemVip.class);
    // A view that is both a field and a click target is found once and then cast, so the field and
    // the listener share the same instance.
    View remainingDiamondsClick = Utils.findRequiredView(source, R.id.remaining_diamond, "field 'remainingDiamonds' and method 'onViewClicked'");
    target.remainingDiamonds = Utils.castView(remainingDiamondsClick, R.id.remaining_diamond, "field 'remainingDiamonds'", AppCompatTextView.class);
    remainingDiamondsView = remainingDiamondsClick;
    // The debouncing listener ignores further clicks until the main thread runs its posted reset,
    // so a rapid double tap makes one onViewClicked call.
    remainingDiamondsClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    View recommendClick = Utils.findRequiredView(source, R.id.recommend, "field 'mRecommend' and method 'onViewClicked'");
    target.mRecommend = Utils.castView(recommendClick, R.id.recommend, "field 'mRecommend'", ItemMine.class);
    recommendView = recommendClick;
    recommendClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Separator views are bound without listeners; only the fragment toggles their visibility.
    target.viewRecommend = Utils.findRequiredView(source, R.id.view_recommend, "field 'viewRecommend'");
    View visitorClick = Utils.findRequiredView(source, R.id.visitor, "field 'itemVisitor' and method 'onViewClicked'");
    target.itemVisitor = Utils.castView(visitorClick, R.id.visitor, "field 'itemVisitor'", ItemMine.class);
    visitorView = visitorClick;
    visitorClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    View taskCenterClick = Utils.findRequiredView(source, R.id.task_center, "field 'taskCenter' and method 'onViewClicked'");
    target.taskCenter = Utils.castView(taskCenterClick, R.id.task_center, "field 'taskCenter'", ItemMine.class);
    taskCenterView = taskCenterClick;
    taskCenterClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.viewTaskCenter = Utils.findRequiredView(source, R.id.view_task_center, "field 'viewTaskCenter'");
    View freeDiamondsClick = Utils.findRequiredView(source, R.id.free_diamonds, "field 'freediamonds' and method 'onViewClicked'");
    target.freediamonds = Utils.castView(freeDiamondsClick, R.id.free_diamonds, "field 'freediamonds'", ItemMine.class);
    freeDiamondsView = freeDiamondsClick;
    freeDiamondsClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.viewFreeDiamonds = Utils.findRequiredView(source, R.id.view_free_diamonds, "field 'viewFreeDiamonds'");
    View setMyCostClick = Utils.findRequiredView(source, R.id.set_my_cost, "field 'setMyCost' and method 'onViewClicked'");
    target.setMyCost = Utils.castView(setMyCostClick, R.id.set_my_cost, "field 'setMyCost'", ItemMine.class);
    setMyCostView = setMyCostClick;
    setMyCostClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.viewSetMyCost = Utils.findRequiredView(source, R.id.view_set_my_cost, "field 'viewSetMyCost'");
    View anchorCenterClick = Utils.findRequiredView(source, R.id.anchor_center, "field 'anchorCenter' and method 'onViewClicked'");
    target.anchorCenter = Utils.castView(anchorCenterClick, R.id.anchor_center, "field 'anchorCenter'", ItemMine.class);
    anchorCenterView = anchorCenterClick;
    anchorCenterClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.viewAnchorCenter = Utils.findRequiredView(source, R.id.view_anchor_center, "field 'viewAnchorCenter'");
    target.viewTop = Utils.findRequiredView(source, R.id.view_top, "field 'viewTop'");
    target.viewVip = Utils.findRequiredViewAsType(source, R.id.view_vip, "field 'viewVip'", LinearLayout.class);
    // Click-only ids: no fragment field is set, only the stored view used later for unbinding.
    View userProfileClick = Utils.findRequiredView(source, R.id.user_profile, "method 'onViewClicked'");
    userProfileView = userProfileClick;
    userProfileClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    View walletClick = Utils.findRequiredView(source, R.id.wallet, "method 'onViewClicked'");
    walletView = walletClick;
    walletClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    View inviteClick = Utils.findRequiredView(source, R.id.invite, "method 'onViewClicked'");
    inviteView = inviteClick;
    inviteClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    View settingClick = Utils.findRequiredView(source, R.id.setting, "method 'onViewClicked'");
    settingView = settingClick;
    settingClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Must be called at most once. It clears the target, the fragment fields and the click listeners
   * in that order.
   */
  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes any later unbind fail at the check above.
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view tree.
    target.avatar = null;
    target.name = null;
    target.ID = null;
    target.user_age_view= null;
    target.signature = null;
    target.constellation = null;
    target.itemVip = null;
    target.remainingDiamonds = null;
    target.mRecommend = null;
    target.viewRecommend = null;
    target.itemVisitor = null;
    target.taskCenter = null;
    target.viewTaskCenter = null;
    target.freediamonds = null;
    target.viewFreeDiamonds = null;
    target.setMyCost = null;
    target.viewSetMyCost = null;
    target.anchorCenter = null;
    target.viewAnchorCenter = null;
    target.viewTop = null;
    target.viewVip = null;

    // Each anonymous listener captured target, so removing them stops the detached views from
    // keeping the fragment reachable.
    remainingDiamondsView.setOnClickListener(null);
    remainingDiamondsView = null;
    recommendView.setOnClickListener(null);
    recommendView = null;
    visitorView.setOnClickListener(null);
    visitorView = null;
    taskCenterView.setOnClickListener(null);
    taskCenterView = null;
    freeDiamondsView.setOnClickListener(null);
    freeDiamondsView = null;
    setMyCostView.setOnClickListener(null);
    setMyCostView = null;
    anchorCenterView.setOnClickListener(null);
    anchorCenterView = null;
    userProfileView.setOnClickListener(null);
    userProfileView = null;
    walletView.setOnClickListener(null);
    walletView = null;
    inviteView.setOnClickListener(null);
    inviteView = null;
    settingView.setOnClickListener(null);
    settingView = null;
  }
}
