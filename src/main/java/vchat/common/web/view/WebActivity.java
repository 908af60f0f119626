/*
 * Hosts a web page in a fragment and bridges it to billing. onCreate2 reads the target URL either
 * from a scheme URI in the launching intent or from a bundle extra, and initWebView then builds a
 * WebDelegateImpl fragment and adds it to the container. Back presses and the title-bar back
 * button both go through onBackClick, which may call the page's JavaScript, load a URL, go back in
 * history or finish. Purchase results from PayPresenter are returned to the page as JSON through
 * the payCallBackMsg JavaScript function. The activity is registered with EventBus from creation
 * until destruction.
 */
package vchat.common.web.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.brinotia.deercommon.utils.StatusBarUtil;
import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.SLHashMap;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.R;
import vchat.common.ad.interstitial.BaseWebAdActivity;
import vchat.common.event.ErrorPageEvent;
import vchat.common.event.WebCloseEvent;
import vchat.common.manager.SchemeManager;
import vchat.common.manager.UserManager;
import vchat.common.pay.GooglePayContract;
import vchat.common.pay.PayPresenter;
import vchat.common.web.IWebviewInit;
import vchat.common.web.constant.WebConstant;
import vchat.common.web.event.EventManager;
import vchat.common.web.fragment.WebDelegateImpl;

public class WebActivity extends BaseWebAdActivity<PayPresenter> implements GooglePayContract.View,CancelAdapt {

    WebDelegateImpl delegate;
    String url = null;
    String query = "";
    SLHashMap headers = null;
    String title;
    boolean fromScheme = false;


    /**
     * Extras are nested in a Bundle under KEY_BUNDLE, which is where onCreate2 looks for them.
     * NEW_TASK lets a context that is not an activity start this screen.
     */
    public static void start(Context context,String url,String title,boolean support) {
        Intent intent = new Intent();
        intent.setClass(context,WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(WebConstant.KEY_URL, url);
        bundle.putString("key_defaultwebtitle",title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WebConstant.KEY_BUNDLE, bundle);
        context.startActivity(intent);
    }

    public static void start(Context context,String url){
        start(context,url,"",true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void onPreparePresenters() {
        addPresenter(new PayPresenter());
        super.onPreparePresenters();
    }


    @Override
    protected void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // A scheme URI takes precedence: only its "url" query parameter is read, and fromScheme
        // stops initWebView from appending the token.
        Uri uri = SchemeManager.getInstance().getIntentUri(getIntent());
        if(uri != null) {
            url = SchemeManager.getInstance().getUriQueryParameter(uri,"url");
            fromScheme = true;
        } else {
            Bundle bundle = getIntent().getBundleExtra(WebConstant.KEY_BUNDLE);
            if (bundle != null) {
                url = bundle.getString(WebConstant.KEY_URL);
                boolean support = bundle.getBoolean(WebConstant.KEY_SUPPORT,true);
                headers = (SLHashMap) bundle.getSerializable(WebConstant.KEY_HEADERS);
                title = bundle.getString(WebConstant.KEY_TITLE);
            }
        }
        initWebView();
    }

    @Override
    protected int getStatusBarHeight() {
        int sB = StatusBarUtil.getStatusBarHeight(this);
        // Adds the WebView's vertical offset within its parent to the status bar height, so the
        // value covers everything drawn above the page.
        return sB + (int) delegate.getWebView().getY();
    }

    /**
     * The delegate's title value is used as a back target. A value holding the intercept marker
     * lets the page handle back through its "backevent" JavaScript function, any other non-empty
     * value is loaded as a URL, and an empty one falls back to history navigation or finish.
     */
    public void onBackClick() {
        String backUrl = delegate.getTitle();
        if (!TextUtils.isEmpty(backUrl)) {
            if (isBackEvent(backUrl)) {
                delegate.callJsNoArg("backevent");
            } else {
                delegate.loadUrl(backUrl);
            }
        } else {
            goBackOrFinish();
        }
    }
    public void goBackOrFinish() {
        WebView webview = delegate.getWebView();
        if (webview != null) {
            if (webview.canGoBack()) {
                webview.goBack();          // goBack()表示返回WebView的上一页面
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    public void initWebView() {
        FrameLayout view = (FrameLayout) findViewById(R.id.fragment_container);
        // Clears any views left in the container before the new fragment is added to it.
        view.removeAllViews();
        if (!fromScheme) {
            url = url + "#" + UserManager.getInstance().getUserInfo().token;
        }
        delegate = WebDelegateImpl.newInstance(url,query,headers,title);
        // This callback runs once the delegate has created its WebView, and only then are the back
        // listener and size logging wired, because both need getWebView.
        delegate.setWebViewInit(new IWebviewInit() {
            @Override
            public void createWebView(WebView view) {
                delegate.onWebShow();
                delegate.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackClick();
                    }
                });
                // Posting defers the size read until the view has been through layout, so the
                // width and height reflect measured values.
                delegate.getWebView().post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info("web_log","webview w:" + delegate.getWebView().getWidth() + " h:" + delegate.getWebView().getHeight());
                    }
                });

            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, delegate);
        transaction.commit();
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    public void pay(String productId, String devInfo, int payWay) {
        presenter.pay(productId, devInfo, payWay,this);
    }

    @Override
    public void showPayFailed(String orderId, int errorCode, String mesage, PayPresenter.FailRes res) {
        String msg = GsonUtil.toJson(res);
        LogUtil.debug("web_log","谷歌支付失败=》code:" + errorCode + " msg:" + msg);
        if(delegate != null) {
            try {
                delegate.callJsWithArg("payCallBackMsg",msg);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showPurchaseSuccess(String orderid) {
        LogUtil.debug("web_log","谷歌支付成功");
        if(delegate != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("code",0);
                delegate.callJsWithArg("payCallBackMsg",object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showMessage(String msg) {
        LogUtil.debug("web_log","用户取消支付");
        if(delegate != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("code",1);
                object.put("msg",getString(R.string.canceled));
                delegate.callJsWithArg("payCallBackMsg",object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches the marker anywhere in the string, not only as a prefix.
     */
    protected boolean isBackEvent(String url) {
        if (url.contains("intercept:///backevent")) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the event manager and the current chrome client, when there is one, receive every
        // result, in that order.
        EventManager.getInstance().handleActivityResult(delegate, requestCode, resultCode, data);
        if (delegate.getCurrentChromeClient() != null) {
            delegate.getCurrentChromeClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean isLightStatusBar() {
        return  true;
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.presenter != null)
            this.presenter.release();
    }

    @Override
    protected void onDestroy() {
        // The container is released first. WebCloseEvent is posted after unregistering, so other
        // subscribers learn that the page closed and this activity never receives the event
        // itself.
        if(delegate != null) {
             delegate.releaseContainer();
        }
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new WebCloseEvent());

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorPageEvent errorPageEvent)
    {
        LogUtil.debug("web_log","web error");
    }

    @Nullable
    @Override
    protected PayPresenter createPresenter() {
        return new PayPresenter();
    }
}
