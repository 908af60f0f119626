/*
 * Concrete web fragment that is also its own WebView initializer and page-load listener. Its root
 * view is a WebviewContainer, built lazily in getLayout, which wraps the WebView with a title bar,
 * progress bar and error view. Start, finish, progress and title events from the two clients
 * update that container. showLoadError switches it to the error view with a retry that reloads the
 * page. Create it with newInstance so onCreate finds its arguments.
 */
package vchat.common.web.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.stetho.common.LogUtil;
import com.kevin.core.utils.SLHashMap;

import java.util.HashMap;

import vchat.common.web.IWebViewInitializer;
import vchat.common.web.IWebviewInit;
import vchat.common.web.WebViewInitializer;
import vchat.common.web.chromeclient.WebChromeClientImpl;
import vchat.common.web.client.WebViewClientImpl;
import vchat.common.web.route.RouteKeys;
import vchat.common.web.route.Router;

public class WebDelegateImpl extends WebDelegate  {

    /**
     * Null until getLayout first runs and again after releaseContainer; most updates are skipped
     * while it is null.
     */
    WebviewContainer container = null;
    /**
     * Holds the chrome client made by the latest getChromeClient call.
     */
    WebChromeClientImpl chromeClient;

    @Override
    public void onWebShow() {
        if(null != container) {
            container.hideTitleBar();
        }
    }

    @Override
    public void onWebHide() {
        if(null != container){
            container.showTitleBar();
        }
    }

    public void releaseContainer() {
        if (null != container) {
            container.destroyWebView();
        }
        container = null;
    }

    public WebChromeClientImpl getCurrentChromeClient(){
        return chromeClient;
    }

    /**
     * Does nothing while getWebView returns null, that is, while the fragment has no view.
     */
    public void reloadWebView() {
        WebView wb = getWebView();
        if(wb != null) {
            wb.reload();
        }
    }
    /**
     * Builds the container only once, so repeated getLayout calls return the same view; it needs
     * getWebView to be ready, which onCreateView sets first.
     */
    private void ensureContainer(){
        if(container == null) {
            container = new WebviewContainer(getContext());
            container.addTitleBar();
            container.addProgressBar();
            container.setWebView(getWebView());
            container.setTitleText(getDefaultTitle());
        }
    }
    @Override
    public void onProgress(int newProgress) {
        LogUtil.d("onLoadPageProgress");
        if (null != container) {
            container.setProgress(newProgress);
        }
    }

    @Override
    public void onTitle(String title) {

        // While the error view is up, the title is blanked instead of showing the failed page's
        // title.
        if (container.isError()) {
            updateTitle("");
        } else {
            updateTitle(title);
        }
    }



    @Override
    public WebChromeClient getChromeClient() {
        chromeClient = new WebChromeClientImpl(this, this);
        return chromeClient;
    }

    public void loadUrl(String url) {
        WebView webView = getWebView();
        if (webView != null) {
            webView.loadUrl(url);
        }
    }


    @Override
    public void pageLoadEnd() {
        LogUtil.d("onPageLoadEnd");
        if (null != container) {
            container.hideProgressBar();
            if (container.isError()) {
                container.setTitleText("");
            } else {
                if (container.isReloadingFromError()) {
                    container.showWebView();
                }
            }
        }
    }

    public void updateTitle(String title) {
        if (null != container) {
            container.setTitleText(title);
        }
    }

    @Override
    public void pageLoadStart() {

        LogUtil.d("onPageLoadStart");
        if (null != container) {
            // Each new load clears the error flag, so a later failure must call showLoadError
            // again.
            container.setError(false);
            container.showProgressBar();
        }

    }

    @Override
    public WebViewClient getWebViewClient() {

        // The Activity is the client's context for dialogs and starting activities; this fragment
        // is both its delegate and its load listener.
        WebViewClientImpl webViewClient = new WebViewClientImpl(getActivity(), this);
        webViewClient.setWebClient(this);
        return webViewClient;
    }

    @Override
    public void showLoadError() {

        if (null != container) {
            container.setError(true);
            container.showErrorView();
            container.showTitleBar();
            container.setTitleText("");
            container.setWebErrerReloadListener(new WebErrorView.IErrorView() {
                @Override
                public void onRetry() {
                    // Retry hides the title bar, reloads, and marks the reload so pageLoadEnd
                    // shows the WebView again when it finishes.
                    container.hideTitleBar();
                    reloadWebView();
                    container.setReloadingFromError(true);
                }
            });
        }
    }

    @Override
    public WebView appendUserAgent(WebView webView, String userAgentSuffix){
        WebSettings settings = webView.getSettings();
        // The suffix is appended with no separator, so include a leading space if one is wanted; a
        // null suffix appends the text null.
        settings.setUserAgentString(settings.getUserAgentString() + userAgentSuffix);
        return webView;
    }

    @Override
    public WebView createWebView(WebView webView) {
        WebViewInitializer initializer = new WebViewInitializer();
        initializer.init(webView);
        return webView;

    }

    public static WebDelegateImpl newInstance(String url, String title, SLHashMap<String, Object> cookies, String ua) {
        Bundle args = new Bundle();
        args.putString(RouteKeys.URL.name(), url);
        args.putString(RouteKeys.DEFAULT_TITLE.name(), title);
        args.putString(RouteKeys.USERAGENT.name(), ua);
        args.putSerializable(RouteKeys.COOKIES.name(), cookies);
        WebDelegateImpl fragment = new WebDelegateImpl();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setExtraParams(HashMap<String, Object> cookies) {
    }

    @Override
    public IWebViewInitializer getWebViewInitializer() {
        return this;
    }

    @Override
    public Object getLayout() {
        ensureContainer();
        return container;
    }

    IWebviewInit webViewInit = null;

    public void setWebViewInit(IWebviewInit webViewInit) {
        this.webViewInit = webViewInit;
    }

    /**
     * Runs inside onCreateView: the start url goes through Router, then the optional webViewInit
     * hook gets the WebView, so that hook must be set before the view is created.
     */
    @Override
    public void initView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        if (getUrl() != null) {
            Router.getInstance().loadUrl(this, getUrl());
        }

        if (webViewInit != null) {
            if (getWebView() != null) {
                webViewInit.createWebView(getWebView());
            }
        }
    }

    /**
     * Has no effect before the container exists, so call it after the view is created.
     */
    public void setLeftClickListener(View.OnClickListener listener) {
        if (null != container) {
            container.setLeftClickListener(listener);
        }
    }

}
