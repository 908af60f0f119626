/*
 * Drives the room gift picker. It loads VIP info and the type 1 gift list, caches that list in
 * RoomManager, and shows it or, on error, an empty state. Sending passes the gift that GiftManager
 * has selected to the hosting activity. releaseView triggers a VIP refresh and ignores its result.
 */
package vchat.faceme.message.presenter;

import androidx.fragment.app.Fragment;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.GiftBean;
import vchat.common.entity.response.GiftToolsResponse;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.voice.manager.RoomManager;
import vchat.faceme.message.contract.RoomGiftFragmentContract;
import vchat.faceme.message.utily.GiftManager;
import vchat.faceme.message.view.iv.IRoomSendGift;

public class RoomGiftsFragmentPresenter extends RoomGiftFragmentContract.Presenter {

    /**
     * 加载VIP信息
     */
    @Override
    public void loadVipInfo() {
        exec(new ExecPresenter.Exec<VipManager.VipInfo>(false) {
            @Override
            protected VipManager.VipInfo compute() throws Exception {
                return VipManager.Companion.getInstance().getVipOrNull();
            }

            @Override
            protected void onResult(VipManager.VipInfo response) {
                if (view != null) {
                    ((RoomGiftFragmentContract.View) view).showVipInfo(response);
                }
            }
        });
    }

    /**
     * 加载礼物列表
     */
    @Override
    public void loadGifts() {
        exec(new ExecPresenter.Exec<GiftToolsResponse>(false) {
            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                if (isViewAttached()) {
                    view.showEmpty();
                }
            }

            @Override
            protected GiftToolsResponse compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.addParam("type", 1);
                builder.setUrl("/matche/common/commonApi/GetGiftTools");
                return builder.buildSync(GiftToolsResponse.class).execute();
            }

            @Override
            protected void onResult(GiftToolsResponse response) {
                // The list is cached even when no view is attached, so RoomManager keeps the
                // latest gift tools whatever the view's state.
                RoomManager.getInstance().cacheGiftTools(response);
                if (isViewAttached()) {
                    view.showGiftList(response.getList());
                }
            }
        });
    }

    @Override
    public void releaseView() {
        // Only calls refreshVip, and the null result is ignored. This keeps the VIP state current
        // after the picker closes.
        exec(new ExecPresenter.Exec<VipManager.VipInfo>(false) {
            @Override
            protected void onResult(VipManager.VipInfo response) {

            }

            @Override
            protected VipManager.VipInfo compute() throws Exception {
                VipManager.Companion.getInstance().refreshVip();
                return null;
            }
        });
    }

    @Override
    public void sendGift(Fragment fragment, int pos, ArrayList<GiftBean> gifts) {
        // The value from getSelectedPosition is used directly as an index into gifts. A negative value, a
        // null list or an empty list does nothing.
        int selectedPosition = GiftManager.getInstance().getSelectedPosition();

        if (selectedPosition >= 0 && gifts != null && gifts.size() > 0) {
            // The gift comes from GiftManager's selection, not from pos, and the index is not
            // compared with the list size. pos is only passed on to the activity.
            GiftBean gift = gifts.get(selectedPosition);
            String url = FaceImageView.getCachedPath(gift.getGiftUrl());
            // The gift image must already be in FaceImageView's cache. If it is not, the send is
            // dropped with just a debug log.
            if (url == null) {
                LogUtil.debug("mira_conversation", "发送礼物=》图片还没有下载完");
                return;
            }
            LogUtil.debug("mira_conversation", "发送礼物=》图片：" + url);

            // Nothing is sent unless the hosting activity implements IRoomSendGift.
            if (fragment != null && fragment.getActivity() instanceof IRoomSendGift) {
                ((IRoomSendGift) fragment.getActivity()).sendGift(pos, gift);
            }

        }
    }
}
