/*
 * Fragment that owns one WebView and the JavaScript bridge to it. onCreate reads the url, title,
 * user agent and cookies from the arguments and builds the WebView through the subclass's
 * IWebViewInitializer. The ready flag tracks whether the fragment has a view, so getWebView hands
 * out the WebView only between onCreateView and onDestroyView. callJs, callJsWithArg and
 * callJsNoArg build javascript: calls with JSON-quoted arguments and run them through evaluateJs,
 * and onDestroy destroys the WebView.
 */
package vchat.common.web.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kevin.core.utils.SLHashMap;

import org.json.JSONObject;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import vchat.common.web.IWebViewInitializer;
import vchat.common.web.LollipopFixedWebView;
import vchat.common.web.PCWebInterface;
import vchat.common.web.chromeclient.IWebChromeClient;
import vchat.common.web.client.IWebClient;
import vchat.common.web.route.RouteKeys;

public abstract class WebDelegate extends BaseDelegate implements IWebViewInitializer, IWebChromeClient ,IWebClient{

    /**
     * The WebView is set up in a fixed order: extra params, user agent suffix, settings, then the
     * page and chrome clients and the script interface named qchat. Each initializer hook sees the
     * WebView before anything loads.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        } else {
            IWebViewInitializer initializer = getWebViewInitializer();
            if (initializer == null) {
                throw new NullPointerException("Initializer is null!");
            }
            WeakReference<LollipopFixedWebView> weakReference = new WeakReference<>( new LollipopFixedWebView(getContext()), webViewQueue);
            webView = weakReference.get();
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                               ViewGroup.LayoutParams.MATCH_PARENT));
            initializer.setExtraParams(cookies);
            webView = initializer.appendUserAgent(webView, userAgent);
            webView = initializer.createWebView(webView);
            webView.setWebViewClient(initializer.getWebViewClient());
            webView.setWebChromeClient(initializer.getChromeClient());
            webView.addJavascriptInterface(PCWebInterface.create(this), "qchat");
            ready = true;
        }
    }

    private WebView webView = null;
    private final ReferenceQueue<WebView> webViewQueue = new ReferenceQueue<>();
    private String url = null;
    private String defaultTitle = "";
    /**
     * Set true once the WebView is built, set false in onDestroyView, and recomputed in
     * onCreateView.
     */
    private boolean ready = false;

    String userAgent = "";


    /**
     * Throws while no WebView exists, and returns null while one exists but the fragment has no
     * view, so callers must handle both.
     */
    public WebView getWebView() {
        if (webView == null) {
            throw new NullPointerException("WebView IS NULL!");
        }
        return ready ? webView : null;
    }

    /**
     * 调用JS方法
     * @param jsfunction js方法名
     * @param params 调用方法的参数
     */
    public void callJs(String jsfunction, String...params) {
        if (webView == null) {
            return;
        }
        StringBuilder args = new StringBuilder();
        // With no params the call passes one empty string, so callJs("f") runs javascript:f("").
        if (params.length == 0) {
            args.append(toJsString(""));
        }
        // Arguments are quoted and comma-joined: callJs("f", "a", "b") builds
        // javascript:f("a","b").
        for (int i = 0; i < params.length; i++) {
            if (i != 0) {
                args.append(',');
            }
            args.append(toJsString(params[i]));

        }
        final String call = "javascript:" + jsfunction + "(" + args + ")";
        evaluateJs(call);
    }

    /**
     * JSONObject.quote wraps the value in quotes and escapes quotes, backslashes and control
     * characters, and String.valueOf turns null into the quoted text "null". U+2028 and U+2029 are
     * legal raw inside JSON strings but end a line in older JavaScript, so they are escaped as
     * well.
     */
    private static String toJsString(String value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Unlike callJs, this throws when there is no WebView, and its single argument is always sent
     * as one quoted string.
     */
    public void callJsWithArg(String jsfunction, String params) {
        if (webView == null) {
            throw new NullPointerException("WebView IS NULL!");
        }
        final String call = "javascript:" + jsfunction + "(" + toJsString(params) + ")";
        evaluateJs(call);
    }

    public void evaluateJs(String jsScript) {
        if (webView == null) {
            return;
        }
        // evaluateJavascript exists from API 19; older versions run the javascript: URL through
        // loadUrl instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(jsScript, null);
        } else {
            webView.loadUrl(jsScript);
        }
    }

    public void callJsNoArg(String jsfunction) {
        if (webView == null) {
            throw new NullPointerException("WebView IS NULL!");
        }
        final String call = "javascript:" + jsfunction + "()";
        evaluateJs(call);
    }


    String title = null;

    public void setTitle(String title) {
        this.title = title;
    }


    HashMap<String, Object> cookies;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The arguments Bundle must be set, as newInstance does, and these are the keys it writes.
        url = arguments.getString(RouteKeys.URL.name());
        defaultTitle = arguments.getString(RouteKeys.DEFAULT_TITLE.name());
        userAgent = arguments.getString(RouteKeys.USERAGENT.name());
        SLHashMap<String, Object> hashMap = (SLHashMap<String, Object>) arguments.getSerializable(
                RouteKeys.COOKIES.name());
        if (hashMap != null) {
            // cookies stays null when no map was passed.
            cookies = hashMap.toHashMap();
        }

        initWebView();
    }

    public abstract void onWebShow();

    public abstract IWebViewInitializer getWebViewInitializer();

    public abstract void onWebHide();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Set before the super call because super.onCreateView calls getLayout, and a subclass may
        // call getWebView from there.
        ready = webView != null;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ready = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }


    public String getUrl() {
        if (url == null) {
            throw new NullPointerException("WebView url IS NULL!");
        }
        return url;
    }

}
