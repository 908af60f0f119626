package vchat.common.web.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.facebook.stetho.common.LogUtil;

import vchat.common.web.fragment.WebDelegate;

public class Router {

    static private class Holder {
        private static final Router INSTANCE = new Router();
    }

    private String localPath;

    public static Router getInstance() {
        return Holder.INSTANCE;
    }

    private Router() {

    }

    public final void loadUrl(WebDelegate delegate, String url) {
        resolveUrl(delegate.getWebView(), url);
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Always returns true, so every URL that reaches here is reported as handled.
     */
    public final boolean handleUrl(WebDelegate delegate, String url) {
        if(url.startsWith("tel:")) {
            dial(delegate.getContext(), url);
            return true;
        }
        resolveUrl(delegate.getWebView(), url);
        return true;
    }

    private void resolveUrl(WebView webView, String url) {
        if (URLUtil.isNetworkUrl(url) || URLUtil.isAssetUrl(url)) {
            loadUrlDirect(webView, url);
        } else if (isLocalUrl(url)) {
            // strip the "local:///" prefix and resolve against the local path
            String path = localPath + "/" + url.substring(9);

            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            String uri = "file:///" + path;
            loadUrl(webView, uri);
        }else {
            loadUrl(webView, url);
        }
    }

    private void loadUrl(WebView webView,String url) {
        loadUrlDirect(webView, url);
    }

    /**
     * A null WebView is reported by throwing NullPointerException rather than being ignored.
     */
    private void loadUrlDirect(WebView webView,String url) {
        if(webView != null) {
            LogUtil.d("webview load url:"+url);
            webView.loadUrl(url);
        } else {
            throw  new NullPointerException("WebView is null!");
        }
    }

    private void dial(Context context,String url) {
        // The DIAL action opens the dialer with the number filled in, without placing the call.
        Intent intent = new Intent("android.intent.action.DIAL");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        context.startActivity(intent, null);
    }

    public static boolean isLocalUrl(String url) {
        if (url != null) {
            return url.startsWith("local:///");
        }
        return false;
    }
}
