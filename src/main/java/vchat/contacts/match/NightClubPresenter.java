/*
 * Backs the night-club matching screen. Each method wraps one NightClubManager call or REST
 * request in exec, runs it in compute and reports to the view in onResult, but only while a view
 * is attached. checkCanStart cancels the guest queue and then calls showLoading, which the
 * activity treats as the signal to either re-apply or close. applyJoinRoom stores the returned
 * level as the shared queue position before notifying the view, so the countdown that the view
 * restarts reads the new value. loadVipInfo and loadProduct feed the speed-up button and its
 * purchase dialog.
 */
package vchat.contacts.match;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import vchat.common.entity.NightClubConfig;
import vchat.common.entity.response.ApplyJoinRoomBean;
import vchat.common.entity.response.ProductInfoResponse;
import vchat.common.live.NightClubManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.video.VideoMatchManager;
import vchat.contacts.match.contract.NighClubContract;

public class NightClubPresenter extends NighClubContract.Presenter {

    public void checkCanStart() {
        exec(new Exec<Boolean>() {
            @Override
            protected Boolean compute() throws Exception {
                // onResult ignores the returned Boolean, so the view is told to continue whatever
                // cancelGuestQueue reports.
                return NightClubManager.getInstance().cancelGuestQueue();
            }

            @Override
            protected void onResult(Boolean aBoolean) {
                if (view != null) {
                    // NightMatchingActivity uses showLoading as a "queue cancelled" callback. It
                    // applies to join again if a VIP speed-up is pending, and otherwise finishes
                    // the screen.
                    view.showLoading();
                }
            }
        });
    }

    public void applyJoinRoom() {
        exec(new ExecPresenter.Exec<ApplyJoinRoomBean>() {

            @Override
            protected ApplyJoinRoomBean compute() throws Exception {
                return NightClubManager.getInstance().applyJoinRoom();
            }

            @Override
            protected void onResult(ApplyJoinRoomBean result) {
                // The position is stored before the view is notified because the view's restart
                // reads it back from NightClubManager. For example, a level of 0 makes the new
                // countdown start at 90-100 instead of 5-10.
                NightClubManager.getInstance().setQueuePosition(result.getLevel());
                if (view != null) {
                    // The activity's onJoinRoomApplied restarts the countdown, which then picks up the
                    // position stored above.
                    view.onJoinRoomApplied();
                }
            }
        });
    }

    public void createRoom() {
        exec(new ExecPresenter.Exec<Boolean>() {
            @Override
            protected Boolean compute() throws Exception {
                // The Boolean from createRoom is not used. The view is only notified through
                // onRoomCreated.
                return NightClubManager.getInstance().createRoom();
            }

            @Override
            protected void onResult(Boolean aBoolean) {
                if (view != null) {
                    view.onRoomCreated();
                }
            }
        });
    }

    public void loadVipInfo() {
        exec(new Exec<VipManager.VipInfo>(false) {

            @Override
            protected VipManager.VipInfo compute() throws Exception {
                // getVipOrNull can give null. Views treat null as "not VIP", the same as zero
                // remaining days.
                return VipManager.Companion.getInstance().getVipOrNull();
            }

            @Override
            protected void onResult(VipManager.VipInfo result) {
                if (view != null) {
                    view.showVipInfo(result);

                    // VideoMatchManager gets the same VIP info that the view shows, and only while
                    // a view is attached.
                    VideoMatchManager.getInstance().setVipInfo(result);
                }
            }
        });
    }

    public void loadNightClubConfig() {
        exec(new ExecPresenter.Exec<NightClubConfig>() {

            @Override
            protected NightClubConfig compute() throws Exception {
                return NightClubManager.getInstance().fetchNightClubConfig();
            }

            @Override
            protected void onResult(NightClubConfig nightClubConfig) {
                if (view != null) {
                    view.showConfig(nightClubConfig);
                }
            }
        });
    }

    public void loadProduct(int productId) {
        exec(new ExecPresenter.Exec<ProductInfoResponse>() {
            @Override
            protected ProductInfoResponse compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                // The id is sent as the product_id request parameter. NightMatchingActivity passes
                // the speed-up product id taken from the night-club config.
                builder.addParam("product_id", productId);
                builder.setUrl("/matche.paycenter/payCenterApiH5/getProductById");
                return builder.buildSync(ProductInfoResponse.class).execute();
            }

            @Override
            protected void onResult(ProductInfoResponse productInfoResponse) {
                if(view != null) {
                    // The view keeps this ProductInfo and hands it to the VIP dialog when the
                    // speed-up button is tapped.
                    view.showProduct(productInfoResponse.getInfo());
                }
            }
        });
    }
}
