/*
 * Loads the payment channels for a product and creates a payment order, each as one exec job. In
 * each job, compute makes a synchronous request and onResult forwards the reply to the view while
 * it is still attached. Both jobs pass false to the Exec constructor. loadPayChannels sends the
 * caller's region as pay_lan, but createOrder takes pay_lan from the current user's nation.
 */
package vchat.common.pay;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import vchat.common.entity.CodaOrderBean;
import vchat.common.entity.PayChannelBean;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ExecPresenter;

public class RoomPayListPresenter extends RoomPayListContact.Presenter {
    @Override
    public void loadPayChannels(final int region,
                                final int productId) {
        exec(new ExecPresenter.Exec<PayChannelBean>(false) {
            @Override
            protected void onResult(PayChannelBean response) {
                // A reply that arrives after the view has detached is discarded.
                if (isViewAttached()) {
                    view.showPayChannels(response.getChannel_list());
                }
            }

            @Override
            protected PayChannelBean compute() throws Exception {
                RestClientBuilder restClientBuilder = RestClient.builder();
                restClientBuilder.setUrl("/matche.paycenter/payCenterApiH5/getPayChannelList");
                restClientBuilder.addParam("pay_lan", region);
                restClientBuilder.addParam("product_id", productId);
                return (PayChannelBean) restClientBuilder.buildSync(PayChannelBean.class).execute();
            }
        });

    }

    @Override
    public void createOrder(final int productId, final int payType, final int payChannel, final int from) {
        exec(new ExecPresenter.Exec<CodaOrderBean>(false) {
            @Override
            protected void onResult(CodaOrderBean response) {
                if (isViewAttached()) {
                    // The whole order bean goes to the view, not one field of it.
                    view.showCodaOrder(response);
                }
            }

            @Override
            protected CodaOrderBean compute() throws Exception {
                RestClientBuilder restClientBuilder = RestClient.builder();
                restClientBuilder.setUrl("/matche.paycenter/payCenterApi/createCodaOrder");
                restClientBuilder.addParam("product_id", productId);
                // pay_lan comes from the logged-in user here, not from a parameter, and
                // getUserInfo is dereferenced directly, so a user has to be present when compute
                // runs.
                restClientBuilder.addParam("pay_lan", UserManager.getInstance().getUserInfo().nation);
                restClientBuilder.addParam("from", from);
                restClientBuilder.addParam("pay_type", payType);
                restClientBuilder.addParam("pay_channel", payChannel);
                return (CodaOrderBean) restClientBuilder.buildSync(CodaOrderBean.class).execute();
            }
        });
    }
}
