package vchat.common.web;

import android.webkit.WebView;

/**
 * Told once the page's WebView is created and loading.
 */
public interface IWebviewInit {
    void createWebView(WebView view);
}
