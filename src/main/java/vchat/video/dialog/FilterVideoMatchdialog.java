/*
 * Bottom dialog that lets the user pick a video-match filter from three options (female, male,
 * unlimited) and reports the choice as an int code through MatchListener when the action area is
 * tapped. onViewCreated must bind the view fields before any select method or click handler runs,
 * because all of them use those fields. Each select method clears the three highlights, marks one,
 * switches between the price layout and the go view, shows a price and stores the code in
 * selectedType.
 */
package vchat.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import vchat.common.manager.UserManager;
import vchat.common.mvp.BottomFragmentDialog;
import vchat.video.R;

public class FilterVideoMatchdialog extends BottomFragmentDialog {

  private AppCompatTextView femaleView;
  private AppCompatTextView maleView;
  private AppCompatTextView unlimitedView;
  private AppCompatTextView goView;
  private ConstraintLayout matchLayout;
  private AppCompatTextView priceView;
  /**
   * Code sent to the listener: 0 unlimited, 1 male, 2 female, as the select methods assign it. It
   * holds whichever option was last tapped or preselected.
   */
  private int selectedType;
  private MatchListener listener;
  private int unlimitedPrice;
  private int matchPrice;
  private boolean vip;
  private boolean svip;

  public FilterVideoMatchdialog(boolean vip, boolean svip, int unlimitedPrice, int matchPrice,
      MatchListener listener) {
    this.vip = vip;
    this.svip = svip;
    this.listener = listener;
    this.unlimitedPrice = unlimitedPrice;
    this.matchPrice = matchPrice;
  }


  private void selectFemale() {
    clearSelection();
    femaleView.setSelected(true);
    matchLayout.setVisibility(View.VISIBLE);
    goView.setVisibility(View.GONE);
    priceView.setText(matchPrice + "");
    selectedType = 2;
  }

  private void selectMale() {
    clearSelection();
    maleView.setSelected(true);
    matchLayout.setVisibility(View.VISIBLE);
    goView.setVisibility(View.GONE);
    priceView.setText(matchPrice + "");
    selectedType = 1;
  }


  private void clearSelection() {
    femaleView.setSelected(false);
    maleView.setSelected(false);
    unlimitedView.setSelected(false);
  }

  /**
   * Unlimited shows unlimitedPrice rather than matchPrice. A user with either the vip or svip flag
   * sees the go view instead of the price layout, while a user with neither flag sees the price
   * layout as for the other two options.
   */
  private void selectUnlimited() {
    clearSelection();
    unlimitedView.setSelected(true);
    priceView.setText(unlimitedPrice + "");
    if (!vip && !svip) {
      matchLayout.setVisibility(View.VISIBLE);
      goView.setVisibility(View.GONE);
    } else{
      goView.setVisibility(View.VISIBLE);
      matchLayout.setVisibility(View.GONE);
    }
    selectedType = 0;
  }

  private void bindClickListeners(View v) {
    v.findViewById(R.id.arrow).setOnClickListener(view -> dismiss());
    // Confirm reports selectedType even if the user never tapped an option, so the value
    // preselected in onViewCreated is what gets sent. With a null listener the tap only dismisses.
    v.findViewById(R.id.cl_action).setOnClickListener(view -> {
      if (listener != null) {
        listener.onMatchTypeSelected(selectedType);
      }
      dismiss();
    });
    femaleView.setOnClickListener(view -> selectFemale());
    maleView.setOnClickListener(view -> selectMale());
    unlimitedView.setOnClickListener(view -> selectUnlimited());
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.filter_video_match_dialog, null);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    femaleView = view.findViewById(R.id.female);
    maleView = view.findViewById(R.id.tv_male);
    unlimitedView = view.findViewById(R.id.unlimited);
    goView = view.findViewById(R.id.tv_go);
    matchLayout = view.findViewById(R.id.cl_match);
    priceView = view.findViewById(R.id.price_match);
    priceView.setText(matchPrice + "");
    // The preselection follows the current user's sex value: 2 starts on the male option, and any
    // other value starts on female.
    if (UserManager.getInstance().getUserInfo().getSex() == 2) {

      selectMale();

    } else {
      selectFemale();
    }

    bindClickListeners(view);

  }


  public interface MatchListener {

    void onMatchTypeSelected(int type);

  }
}
