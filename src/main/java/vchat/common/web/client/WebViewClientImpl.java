package vchat.common.web.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kevin.core.app.AppManager;
import com.kevin.core.http.utils.NetWorkUtil;
import com.kevin.core.utils.LogUtil;

import vchat.common.R;
import vchat.common.util.ResUtil;
import vchat.common.web.fragment.WebDelegate;
import vchat.common.web.route.Router;
import vchat.common.widget.MessageConfirmDialog;

public class WebViewClientImpl extends WebViewClient {

    private final WebDelegate delegate;
    /**
     * Stays null until setWebClient is called; every callback checks it, so earlier events are
     * only logged.
     */
    private IWebClient webClient = null;

    private Context context;

    public WebViewClientImpl(Context context, WebDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    public void setWebClient(IWebClient webClient) {
        this.webClient = webClient;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogUtil.debug("kevin_web", "onPageFinished" );
        if(null != webClient){
            webClient.pageLoadEnd();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogUtil.debug("kevin_web", "onPageStarted");
        if (null != webClient) {
            webClient.pageLoadStart();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        LogUtil.debug("kevin_web", "onReceivedError error " + " web url:" + view.getUrl());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil.debug("kevin_web", "error request url:" + request.getUrl().toString());

            if (null != request && null != request.getUrl()) {
                String webUrl = request.getUrl().toString();
                // errors from these hosts do not count as a page load failure
                if (!TextUtils.isEmpty(webUrl) && (webUrl.contains(
                        "https://pages.example/") || webUrl.contains(
                        "http://stats.example:8887"))) {
                    return;
                }
            }
        }
        // getErrorCode and getDescription exist only from API 23, so details are logged only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtil.debug("kevin_web", "errorcode:" + error.getErrorCode() + " errorDescpt:"
                    + error.getDescription().toString());
        }

        // A failed resource while the network is up leaves the page as it is; the error view
        // appears only when NetWorkUtil reports no connection, such as a request failing in
        // airplane mode.
        if (!(NetWorkUtil.isNetworkConnected(context))) {
            if (null != webClient) {
                webClient.showLoadError();
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                    WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        LogUtil.debug("kevin_web", "onReceivedHttpError"  );
    }

    /**
     * The load waits for the user: OK calls proceed and cancel calls cancel on the handler. The
     * super call is left out because the default implementation cancels at once.
     */
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

        MessageConfirmDialog.MessageConfirmDialogBuilder dialogBuilder = MessageConfirmDialog.newBuilder();
        dialogBuilder.setCancelText(ResUtil.getString(context, R.string.common_cancel));
        dialogBuilder.setOkText(ResUtil.getString(context, R.string.common_continue));
        dialogBuilder.setTitle(ResUtil.getString(context, R.string.common_certificate_verify_failed));
        dialogBuilder.setOkListener(view1 -> handler.proceed());
        dialogBuilder.setCancelListener(view12 -> handler.cancel());
        dialogBuilder.build(context).show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url.startsWith("http") || url.startsWith("file:///") || url.startsWith("local:///")) {

            if (url.startsWith("local:///")) {

                return Router.getInstance().handleUrl(delegate, url);
            }
            return false;
        }
        LogUtil.info("kevin_web", "url:" + url);
        // Any other scheme, for example tel:, is handed to the system as an ACTION_VIEW intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        boolean isResolved = false;
        // Checking for a matching activity first keeps startActivity from throwing
        // ActivityNotFoundException when nothing handles the scheme.
        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            isResolved = true;
        }
        if (isResolved) {
            context.startActivity(intent);
            AppManager.getInstance().removeTopActivity();
        }

        // true is returned even when nothing resolved, so the WebView never tries to load a
        // non-web scheme.
        return true;
    }
}
