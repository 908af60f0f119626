/*
 * Fetches the charge info for a target user from the pay center endpoint on a background exec and
 * shows it in the view.
 */
package vchat.faceme.message.presenter;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.ChargeInfo;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.faceme.message.contract.GiftContract;

public class GiftsPresenter extends GiftContract.Presentr{

    public void loadChargeInfo(final long toUserId) {
        exec(new ExecPresenter.Exec<ChargeInfo>(false) {
            @Override
            protected void onResult(ChargeInfo response) {
                // A null response or a detached view shows nothing.
                if (response != null && isViewAttached()) {
                    view.showChargeInfo(response);
                }
            }

            @Override
            protected ChargeInfo compute() throws Exception {
                Map<String,Object> map = new HashMap<>();
                // The target user's id is sent as the "to_user_id" parameter.
                map.put("to_user_id",toUserId);

                RestClientBuilder clientBuilder = RestClient.builder();
                clientBuilder.setUrl("/matche.paycenter/payCenterApi/getChargeInfoAndDiamond");
                clientBuilder.setParams(map);
                return (ChargeInfo) clientBuilder.buildSync(ChargeInfo.class).execute();
            }


            @Override
            protected void onError(@NotNull LocaleException e) {
                // Errors get only the base handling; the view is not told about them.
                super.onError(e);
            }
        });
    }

}
