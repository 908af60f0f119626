/*
 * Dispatches numbered commands from the web page to native actions. These are opening a home tab,
 * going back, announcing a purchase, clearing ad listeners, opening login, a profile or a chat,
 * sending payment tracking, and opening the game center. Nothing runs unless the activity is alive
 * and params is non-empty. The JSON "action" chooses the branch, and the optional "data" object
 * supplies its arguments. JSON errors are printed, and null is returned in every case.
 */
package vchat.common.webevent;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.ad.interstitial.InterstitialAdManager;
import vchat.common.ad.reward.RewardAdManager;
import vchat.common.constant.Values;
import vchat.common.event.GiftPackagePaySuccessEvent;
import vchat.common.manager.LocalH5Provider;
import vchat.common.provider.PageNavigation;
import vchat.common.report.AppFlyer;
import vchat.common.web.event.Event;
import vchat.common.web.view.WebActivity;

/**
 * Description：H5跳转原生页面
 */
public class CallNativeEvent extends Event {
    @Override
    public String handle(String params) {
        if (isActivityAlive()) {
            if (!TextUtils.isEmpty(params)) {
                LogUtil.d("kevin_webcall","params:" + params);
                try {
                    JSONObject wrapperJson = new JSONObject(params);
                    if (wrapperJson.has("action")) {
                        int action = wrapperJson.getInt("action");
                        // dataJson stays null when "data" is absent, so the page must send "data"
                        // for actions 0 and 6 to 9, which read fields from it.
                        JSONObject dataJson = null;
                        if (wrapperJson.has("data")) {
                            dataJson = wrapperJson.getJSONObject("data");
                        }
                        if (action == 0) {//跳转首页
                            String pageName = dataJson.getString("pageName");
                            // Only the "MAIN" page name is acted on, and any other name is
                            // ignored.
                            if (pageName.equals("MAIN")) { //native 首页
                                int tabNo = dataJson.getInt("tabNo");
                                PageNavigation.openHomeTab(getDelegate().getActivity(),
                                        tabNo);
                            }
                        } else if (action == 1) { //返回native 页面
                            ((WebActivity)delegate.getActivity()).onBackClick();
                        } else if (action == 2) {
                            ((WebActivity)delegate.getActivity()).goBackOrFinish();
                        } else if (action == 3) {//商品购买成功
                            // Posts on the default EventBus, so only subscribers registered
                            // elsewhere react to the purchase.
                            GiftPackagePaySuccessEvent event = new GiftPackagePaySuccessEvent();
                            EventBus.getDefault().post(event);
                        } else if (action == 4) {//对Android广告类清空设置，具体含义见native
                            RewardAdManager.getInstance().setRewardAd((RewardAdManager.IRewardAd) null);
                            InterstitialAdManager.getInstance().setListener((InterstitialAdManager.IInterstitialListener) null);
                        } else if (action == 5) {//登陆
                            // Opened for result with request code 10003, so the context must be an
                            // Activity to receive the login result.
                            ARouter.getInstance().build("/account/login/chatting_tag")
                                    .navigation((Activity) getContext(), 10003);
                        } else if (action == 6) { //跳转个人主页
                            long userId = dataJson.getLong("userId");
                            Postcard postcard = ARouter.getInstance().build("/contacts/detail");
                            postcard.withLong("user_id", userId);
                            postcard.navigation();
                        } else if (action == 7) {//跳转聊天页面
                            String targetId = dataJson.getString("targetId");
                            Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
                            postcard.withString("targetId", targetId);
                            postcard.withInt("type", Values.CONVERSATION_TYPE);
                            postcard.navigation(delegate.getContext());
                        } else if (action == 8) {//发送打点
                            int type = dataJson.getInt("type");
                            String orderId = dataJson.getString("order_id");
                            String productName = dataJson.getString("name");
                            // All five fields are read before type is checked, so a missing one
                            // throws and skips tracking even for an unused type.
                            Double realPrize = dataJson.getDouble("real_prize");
                            int productId = dataJson.getInt("product_id");
                            // Type 0 tracks a submitted payment and type 1 a completed purchase,
                            // while any other type sends nothing.
                            if (type == 0) {
                                AppFlyer.getInstance().trackPaySubmit(realPrize, orderId, productId, productName);
                            } else if (type == 1) {
                                AppFlyer.getInstance().trackPurchase(realPrize, orderId, productId, productName);
                            }
                        } else if (action == 9) {
                            String from = dataJson.getString("from");
                            // Opens the game center with an empty second argument and the
                            // page-supplied "from" value.
                            LocalH5Provider.getInstance().openGameCenter(delegate.getContext(), "", from);
                        }
                    }

                } catch (JSONException e) {
                    // Work already done before the failing field read is not undone.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
