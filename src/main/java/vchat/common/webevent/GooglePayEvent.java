/*
 * Starts an in-app payment from the web page by reading the order id, product id and renewal flag,
 * then passing them to the hosting WebActivity's pay. A missing field, an empty id or a host that
 * is not a WebActivity turns the call into a no-op. Null is always returned.
 */
package vchat.common.webevent;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.kevin.core.utils.BuildTypeUtil;
import com.kevin.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.web.event.Event;
import vchat.common.web.view.WebActivity;
import vchat.common.widget.CommonToast;

/**
 * Description：H5支付
 */
public class GooglePayEvent extends Event {
    @Override
    public String handle(String params) {
        try {
            JSONObject wrapperJson = new JSONObject(params);
            String orderId = wrapperJson.getString("order_id");
            String productId = wrapperJson.getString("google_product_id");
            int needSubsPay = wrapperJson.getInt("is_renew");
            // The value is discarded, but getInt still throws when "real_product_type" is absent,
            // so the field is effectively required.
            wrapperJson.getInt("real_product_type");

            LogUtil.d("kevin_web", "orderId:" + orderId + " productId:" + productId);

            if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(productId)) {
                // Non-release builds show a toast with the product and order for checking the
                // flow.
                if (!BuildTypeUtil.isRelease()) { //正式版不显示
                    CommonToast.show("购买商品：" + productId + "\n订单号：" + orderId);
                }
                FragmentActivity activity = delegate.getActivity();
                if (activity != null && activity instanceof WebActivity) {
                    ((WebActivity)activity).pay(productId, orderId, needSubsPay);
                }
            }
        } catch (JSONException e) {

        }
        return null;
    }
}
