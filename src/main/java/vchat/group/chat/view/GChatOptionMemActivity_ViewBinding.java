/*
 * Binds the member-picker screen's views into the fields of a GChatOptionMemActivity and sends
 * clicks on its create, clear and share views to the activity's onBtnClicked. The constructor
 * looks up each view by id in the given root and stores it on the target. It also keeps its own
 * references to the three clickable views. unbind reverses this: it clears every field and
 * listener, and can run only once.
 */
package vchat.group.chat.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vchat.contacts.R;

public class GChatOptionMemActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind sets it to null. unbind checks this field to detect a
   * second call.
   */
  private GChatOptionMemActivity target;

  /**
   * The create, clear and share views are kept here only so unbind can remove their listeners
   * after the activity fields are cleared.
   */
  private View createClickView;

  private View clearClickView;

  private View shareClickView;

  @UiThread
  public GChatOptionMemActivity_ViewBinding(final GChatOptionMemActivity target, View source) {
    this.target = target;

    View view;
    // The description string appears only in the error ButterKnife raises when the id is missing
    // from the layout or has another type. A layout without any of these ids therefore fails when
    // the binding is built, not later.
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.group_chat_add_mem_search, "field 'mSearchView'", EditText.class);
    target.mContactView = Utils.findRequiredViewAsType(source, R.id.group_chat_add_mem_list, "field 'mContactView'", RecyclerView.class);
    target.mSelectView = Utils.findRequiredView(source, R.id.group_chat_add_mem_select_layout, "field 'mSelectView'");
    target.mSelectMemView = Utils.findRequiredViewAsType(source, R.id.group_chat_add_mem_mems, "field 'mSelectMemView'", RecyclerView.class);
    target.mNumView = Utils.findRequiredViewAsType(source, R.id.group_chat_add_mem_mems_num, "field 'mNumView'", TextView.class);
    // The view is looked up once, stored in the field as an ImageView, and also used as a plain
    // View for the click listener.
    view = Utils.findRequiredView(source, R.id.group_chat_add_mem_chat, "field 'mCreateView' and method 'onBtnClicked'");
    target.mCreateView = Utils.castView(view, R.id.group_chat_add_mem_chat, "field 'mCreateView'", ImageView.class);
    createClickView = view;
    // Butter Knife's debouncing listener drops quick repeat clicks, so a double tap reaches
    // onBtnClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search_clear, "field 'mClearView' and method 'onBtnClicked'");
    target.mClearView = view;
    clearClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClicked(clicked);
      }
    });
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.group_chat_option_empty_view, "field 'mEmptyView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.group_chat_option_share, "field 'mShareView' and method 'onBtnClicked'");
    target.mShareView = view;
    shareClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GChatOptionMemActivity target = this.target;
    // Calling unbind a second time throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.mContactView = null;
    target.mSelectView = null;
    target.mSelectMemView = null;
    target.mNumView = null;
    target.mCreateView = null;
    target.mClearView = null;
    target.mEmptyView = null;
    target.mShareView = null;

    // Each listener is an anonymous class that refers to the activity. Removing it stops the views
    // from keeping the activity reachable after unbind.
    createClickView.setOnClickListener(null);
    createClickView = null;
    clearClickView.setOnClickListener(null);
    clearClickView = null;
    shareClickView.setOnClickListener(null);
    shareClickView = null;
  }
}
