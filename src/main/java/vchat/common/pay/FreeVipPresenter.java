/*
 * Fetches a product for an A/B test id and shows it: compute sends a synchronous request to the
 * GetAbTest endpoint, and onResult passes the bean's product to the view's showProduct.
 */
package vchat.common.pay;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import vchat.common.entity.response.GetProductBean;
import vchat.common.mvp.ExecPresenter;

public class FreeVipPresenter extends FreeVipContact.Presenter {
    public void loadAbTest(final int abTestId) {
        exec(new ExecPresenter.Exec<GetProductBean>() {
            @Override
            protected void onResult(GetProductBean response) {
                // When no view is set, the result is dropped instead of being delivered.
                if (view != null) {
                    view.showProduct(response.getProduct());
                }
            }

            @Override
            protected GetProductBean compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/user/userApi/GetAbTest");
                builder.addParam("ab_test_id", abTestId);
                return (GetProductBean) builder.buildSync(GetProductBean.class).execute();
            }
        });
    }
}
