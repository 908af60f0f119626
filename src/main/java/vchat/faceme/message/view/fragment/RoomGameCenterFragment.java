/*
 * Shows one room game banner. initView reads the banner passed in the arguments under "gameInfo"
 * and loads its icon into the banner image. A tap opens the banner's url through the local H5
 * provider, tagged with "voiceroom".
 */
package vchat.faceme.message.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.kevin.core.imageloader.FaceImageView;

import vchat.common.entity.VoiceRoomBannerInfo;
import vchat.common.manager.LocalH5Provider;
import vchat.common.mvp.ForegroundFragment;
import vchat.common.mvp.ForegroundPresenter;
import vchat.faceme.message.R;

/**
 * One page of the room game banners: the banner's picture; a tap opens its page.
 */
public class RoomGameCenterFragment extends ForegroundFragment<ForegroundPresenter<?>> {

    @Override
    protected void initView(View view) {
        Bundle args = getArguments();
        // Missing arguments or a missing "gameInfo" entry leave the page blank, with no image and
        // no click handler.
        VoiceRoomBannerInfo.Banner_list banner = args == null ? null : (VoiceRoomBannerInfo.Banner_list) args.getSerializable("gameInfo");
        if (banner == null) {
            return;
        }
        FaceImageView image = view.findViewById(R.id.banner_image);
        image.loadImage(banner.getIcon());
        image.setOnClickListener(v -> LocalH5Provider.getInstance().openUrlWithFrom(getActivity(), banner.getUrl(), "voiceroom"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room_game_center;
    }
}
