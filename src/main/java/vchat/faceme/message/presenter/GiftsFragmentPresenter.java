/*
 * Feeds the gift panel, using background execs for the VIP info from VipManager and for the gift
 * list from the server's GetGiftTools endpoint. sendGift takes the gift at GiftManager's selected
 * position. It forwards the gift to the hosting activity only once the gift image is in the local
 * image cache.
 */
package vchat.faceme.message.presenter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.GiftBean;
import vchat.common.entity.response.GiftToolsResponse;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.faceme.message.contract.GiftFragmentContract;
import vchat.faceme.message.utily.GiftManager;
import vchat.faceme.message.view.iv.ISendGift;

public class GiftsFragmentPresenter extends GiftFragmentContract.Presenter {

    @Override
    public void loadGifts() {
        // getVipOrNull can return null, and the view receives that value as it is.
        exec(new ExecPresenter.Exec<VipManager.VipInfo>(false) {
            @Override
            protected void onResult(VipManager.VipInfo response) {
                if (GiftsFragmentPresenter.this.view != null) {
                    GiftsFragmentPresenter.this.view.showVipInfo(response);
                }
            }

            @Override
            protected VipManager.VipInfo compute() throws Exception {
                return VipManager.Companion.getInstance().getVipOrNull();
            }
        });
    }

    @Override
    public void loadGiftList() {
        exec(new ExecPresenter.Exec<GiftToolsResponse>(false) {
            @Override
            protected void onResult(GiftToolsResponse response) {
                // A null response or a null list shows nothing. Only a request error leads to the
                // empty state.
                if (isViewAttached() && response != null && response.getList() != null) {
                    view.showGiftList(response.getList());
                }
            }

            @Override
            protected GiftToolsResponse compute() throws Exception {
                RestClientBuilder clientBuilder = RestClient.builder();
                clientBuilder.setUrl("/matche/common/commonApi/GetGiftTools");
                return clientBuilder.buildSync(GiftToolsResponse.class).execute();
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                // Base error handling runs first, then the view switches to its empty state if it
                // is still attached.
                super.onError(e);
                if (isViewAttached()) {
                    view.showEmpty();
                }
            }
        });
    }

    @Override
    public void sendGift(Fragment fragment, ArrayList<GiftBean> giftList, UserBase user) {
        // A negative position means nothing is selected, so no gift is sent.
        int position = GiftManager.getInstance().getSelectedPosition();
        if (position >= 0 && giftList != null && giftList.size() > 0) {
            GiftBean giftBean = giftList.get(position);
            // getCachePath returns null while the gift image is not yet downloaded; in that case
            // the attempt is only logged and nothing is sent.
            String giftUrl = FaceImageView.getCachePath(giftBean.getGiftUrl());
            if (giftUrl == null) {
                LogUtil.log("kevin_conversation", "发送礼物=》图片还没有下载完");
            } else {
                LogUtil.log("kevin_conversation", "发送礼物=》图片：" + giftUrl);
                if (fragment != null && user != null) {
                    FragmentActivity host = fragment.getActivity();
                    // Only a host activity implementing ISendGift can send. The gift goes to the
                    // user's RyId, and any other host silently drops it.
                    if (host instanceof ISendGift) {
                        ((ISendGift) host).sendGift(user.getRyId(), giftBean);
                    }
                }
            }
        }
    }
}
