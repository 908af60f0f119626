/*
 * Declares the hooks a host uses to configure a WebView and to supply the clients that handle its
 * page loading and browser chrome events.
 */
package vchat.common.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

public interface IWebViewInitializer {

    /**
     * 初始化相关参数
     */
    void setExtraParams(HashMap<String, Object> params);

    /**
     * Appends userAgentSuffix to the web view's user agent.
     */
    WebView appendUserAgent(WebView webView, String userAgentSuffix);

    WebView createWebView(WebView webView);

    WebViewClient getWebViewClient();

    WebChromeClient getChromeClient();

}
