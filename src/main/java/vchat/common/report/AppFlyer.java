/*
 * Sends analytics events to AppsFlyer through one shared AppFlyer instance, which is created the
 * first time getInstance() touches the HOLDER class. Every tracking method builds a new parameter
 * map that starts with the current user's id from UserManager and adds event-specific values. It
 * then passes the map, with the app context from KlCore, to AppsFlyerLib.trackEvent. Each call
 * reads userId directly, so it assumes UserManager already holds a non-null user info object.
 */
package vchat.common.report;

import com.appsflyer.AppsFlyerLib;
import com.kevin.core.app.KlCore;

import java.util.HashMap;
import java.util.Map;

import vchat.common.manager.UserManager;
import vchat.common.util.DeviceInfoUtil;

/**
 * Reports events to AppsFlyer
 */
public class AppFlyer {

    public static AppFlyer getInstance(){
        return HOLDER.instance;
    }

    /**
     * Reports the af_purchase event with the amount under af_revenue. The currency is always the
     * literal USD, so callers must pass a dollar amount, and a null price goes into the map as is.
     */
    public void trackPurchase(Double price, String orderId, int productId, String productName){
        Map<String, Object> params = new HashMap<>();
        params.put("af_customer_user_id", UserManager.getInstance().getUserInfo().userId);//用户id
        params.put("af_currency", "USD");//货币类型
        params.put("af_revenue", price);//收益金额
        params.put("af_content_id", productId);//商品id
        params.put("af_receipt_id", orderId);
        params.put("of_productname", productName);
        AppsFlyerLib.getInstance().trackEvent(KlCore.getContext(), "af_purchase", params);//充值金额，币种，商品
    }
    /**
     * Carries the same fields as trackPurchase, except that the amount key is af_price and the
     * event name is paysubmit. Both events carry the order id under af_receipt_id.
     */
    public void trackPaySubmit(Double price, String orderId, int productId, String productName){
        Map<String, Object> params = new HashMap<>();
        params.put("af_customer_user_id", UserManager.getInstance().getUserInfo().userId);//用户id
        params.put("af_currency", "USD");//货币类型
        params.put("af_price", price);//金额
        params.put("af_content_id", productId);//商品id
        params.put("af_receipt_id", orderId);
        params.put("of_productname", productName);
        AppsFlyerLib.getInstance().trackEvent(KlCore.getContext(), "paysubmit", params);//充值金额，币种，商品
    }


    public void trackFillProfile(){
        Map<String, Object> params = new HashMap<>();
        params.put("af_customer_user_id", UserManager.getInstance().getUserInfo().userId);//用户id
        AppsFlyerLib.getInstance().trackEvent(KlCore.getContext(), "fillprofile", params);
    }

    public void trackLogin(){
        Map<String, Object> params = new HashMap<>();
        params.put("af_customer_user_id", UserManager.getInstance().getUserInfo().userId);//用户id
        AppsFlyerLib.getInstance().trackEvent(KlCore.getContext(), "af_login", params);
    }
    //广告展示事件
    public void trackAdImpression(){
        // The two ad events also add the app version name, read fresh on each call, under the key
        // version.
        String vCode = DeviceInfoUtil.getVersionName(KlCore.getContext());
        Map<String, Object> params = new HashMap<>();
        params.put("af_customer_user_id", UserManager.getInstance().getUserInfo().userId);//用户id
        params.put("version", vCode);//不同的app版本
        AppsFlyerLib.getInstance().trackEvent(KlCore.getContext(), "AD_IMPRESSION", params);
    }

    //广告请求事件
    public void trackAdRequest(){
        String vCode = DeviceInfoUtil.getVersionName(KlCore.getContext());
        Map<String, Object> params = new HashMap<>();
        params.put("af_customer_user_id", UserManager.getInstance().getUserInfo().userId);//用户id
        params.put("version", vCode);//不同的app版本
        AppsFlyerLib.getInstance().trackEvent(KlCore.getContext(), "AD_REQUEST", params);
    }

    /**
     * The nested class lets the JVM create the instance once, on the first getInstance() call,
     * with no explicit locking.
     */
    private final static class HOLDER{
        private static final AppFlyer instance = new AppFlyer();
    }


}
