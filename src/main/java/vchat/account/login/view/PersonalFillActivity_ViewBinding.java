/*
 * Binds PersonalFillActivity's annotated fields to views found in the source view, and sends
 * clicks on tv_next, iv_avatar and bt_finish to its single onViewClicked through debouncing
 * listeners. unbind reverses the binding by nulling the activity's fields and removing those
 * listeners.
 */
package vchat.account.login.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kevin.core.imageloader.FaceImageView;

import vchat.account.R;

public class PersonalFillActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the binding as cleared.
   */
  private PersonalFillActivity target;

  /**
   * The three clickable views are kept so that unbind can detach their listeners.
   */
  private View ivAvatarView;

  private View tvNextView;

  private View btFinishView;

  @UiThread
  public PersonalFillActivity_ViewBinding(final PersonalFillActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description string is used in that
    // error message.
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'mTvNext' and method 'onViewClicked'");
    target.mTvNext = Utils.castView(view, R.id.tv_next, "field 'mTvNext'", TextView.class);
    tvNextView = view;
    // DebouncingOnClickListener suppresses a click that follows another bound click too closely,
    // so a rapid double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar' and method 'onViewClicked'");
    target.mIvAvatar = Utils.castView(view, R.id.iv_avatar, "field 'mIvAvatar'", FaceImageView.class);
    ivAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views without click handlers are found and cast in one step.
    target.mEtNickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'mEtNickname'", EditText.class);
    target.mRbMale = Utils.findRequiredViewAsType(source, R.id.rb_male, "field 'mRbMale'", RadioButton.class);
    target.mRbFemale = Utils.findRequiredViewAsType(source, R.id.rb_female, "field 'mRbFemale'", RadioButton.class);
    target.mRg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'mRg'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.bt_finish, "field 'mBtFinish' and method 'onViewClicked'");
    target.mBtFinish = Utils.castView(view, R.id.bt_finish, "field 'mBtFinish'", TextView.class);
    btFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalFillActivity target = this.target;
    // A second unbind call throws, because the target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvNext = null;
    target.mIvAvatar = null;
    target.mEtNickname = null;
    target.mRbMale = null;
    target.mRbFemale = null;
    target.mRg = null;
    target.mBtFinish = null;
    target.mProgressBar = null;

    // Listeners are removed so that the views no longer reference the activity.
    tvNextView.setOnClickListener(null);
    tvNextView = null;
    ivAvatarView.setOnClickListener(null);
    ivAvatarView = null;
    btFinishView.setOnClickListener(null);
    btFinishView = null;
  }
}
