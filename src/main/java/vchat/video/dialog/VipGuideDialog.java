/*
 * Center dialog shown for a matched user, with their avatar, name and call duration and an
 * optional cost line, followed by actions chosen by the match mode read from VideoMatchManager.
 * With a mode of 1 or less it shows tips and a button that opens the VIP page. Otherwise it offers
 * a one-to-one conversation with the matched user or another match. Each action records an
 * analytics event and dismisses the dialog.
 */
package vchat.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.analytics.Analytics;
import vchat.common.constant.Values;
import vchat.common.entity.matchvideo.MatchInfo;
import vchat.common.manager.LocalH5Provider;
import vchat.common.mvp.CenterFragmentDialog;
import vchat.common.util.TimeUtil;
import vchat.common.video.VideoMatchManager;
import vchat.video.R;

public class VipGuideDialog extends CenterFragmentDialog {

  /**
   * These four values are read once from the VideoMatchManager singleton when the dialog object is
   * built. Field initializers run before the constructor body, so matchTimes is already set for
   * the analytics branch there, and later changes in the manager are not reflected.
   */
  private boolean costEnabled = VideoMatchManager.getInstance().isDirectCallState();
  private int costValue = VideoMatchManager.getInstance().getMatchCount();
  private int matchTimes = VideoMatchManager.getInstance().getMatchMode();
  private long duration = VideoMatchManager.getInstance().getDuration();


  private MatchInfo matchInfo;

  /**
   * The MatchInfo and its user base must be non-null, because onViewCreated reads the avatar,
   * nickname and id from them without checks.
   */
  public VipGuideDialog(MatchInfo mMatchInfo) {
    this.matchInfo = mMatchInfo;

    if (matchTimes <= 1) {
      Analytics.getInstance().trackShowEventSimple("135");
    } else {
      Analytics.getInstance().trackShowEventSimple("134");
    }
  }

  /**
   * 是否可以点击空白处关闭
   */
  @Override
  protected boolean isDialogCancelable() {
    return false;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.vip_guide_dialog, null);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    FaceImageView avatarView = view.findViewById(R.id.face_image_view);
    AppCompatTextView tipsView = view.findViewById(R.id.tips);
    AppCompatTextView nameView = view.findViewById(R.id.name);
    AppCompatTextView timeView = view.findViewById(R.id.time);
    AppCompatTextView costValueView = view.findViewById(R.id.cost_value);
    AppCompatTextView toActionView = view.findViewById(R.id.to_action);
    AppCompatTextView toChatView = view.findViewById(R.id.to_chat);
    AppCompatTextView beVipView = view.findViewById(R.id.be_vip);
    avatarView.getImageLoader().load(matchInfo.getUserBase().getAvatar());
    nameView.setText(matchInfo.getUserBase().getNickname());
    timeView.setText(getString(R.string.duration_time,
        TimeUtil.formatDuration(duration)));
    //是否扣费
    if (costEnabled) {
      // When cost is disabled, the cost view keeps whatever visibility the layout declares.
      costValueView.setVisibility(View.VISIBLE);
      costValueView
          .setText(getString(R.string.cost_value, costValue + ""));
    }
    // A mode of 1 or less shows the tips and the VIP button and hides both follow-ups. A mode
    // above 1 shows the conversation and rematch buttons instead.
    if (matchTimes <= 1) {
      tipsView.setVisibility(View.VISIBLE);
      beVipView.setVisibility(View.VISIBLE);
      toChatView.setVisibility(View.GONE);
      toActionView.setVisibility(View.GONE);
    } else {
      toActionView.setVisibility(View.VISIBLE);
      toChatView.setVisibility(View.VISIBLE);
      beVipView.setVisibility(View.GONE);
      beVipView.setVisibility(View.GONE);
    }
    // isDialogCancelable returns false, so outside taps do not close this dialog and this icon is
    // the explicit exit.
    view.findViewById(R.id.iv_close).setOnClickListener(view1 -> dismiss());

    //进入对话
    toChatView.setOnClickListener(view1 -> {
      Analytics.getInstance().trackEvent("137");
      Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
      postcard.withString("targetId", matchInfo.getUserBase().getRyId());
      postcard.withInt("type", Values.SINGLE_CHAT);
      postcard.navigation(getActivity());
      dismiss();
    });

    //立即开通
    beVipView.setOnClickListener(view1 ->
    {
      Analytics.getInstance().trackEvent("136");
      LocalH5Provider.getInstance()
          .openVip(getContext(), getString(R.string.vip_center), "?from=31");
      dismiss();
    });

    //再次视频

    toActionView.setOnClickListener(view1 -> {
      Analytics.getInstance().trackEvent("138");
      // The pending flag is set on the shared manager before navigating, so it is already in place
      // when the matching screen starts.
      VideoMatchManager.getInstance().setVideoPending(true);
      Postcard postcard = ARouter.getInstance().build("/video/match/matching");
      postcard.withBoolean("to_match", true);
      postcard.navigation(getActivity());
      dismiss();
    });
  }

}
