/*
 * Stacks a web page's chrome vertically: an optional title bar built by WebTitleBarManager, a thin
 * progress bar, and either the WebView or a WebErrorView in the slot below. The parts are created
 * in init but only attached when an add or show method is called. Each attach checks getParent
 * first, so repeated calls do not add a view twice. The error and reloadingFromError flags are
 * state that callers set and read: showWebView clears the reload flag, and setReloadingFromError
 * clears the error flag. The title-bar setters forward to the manager.
 */
package vchat.common.web.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.orhanobut.logger.Logger;

import vchat.common.R;
import vchat.common.util.DisplayUtil;

public class WebviewContainer extends LinearLayout {

    WebView webView = null;

    LayoutInflater inflater;
    View titleBar = null;
    WebTitleBarManager titleBarManager;

    private ProgressBar progressBar;
    Context context;
    WebErrorView errorView;

    public WebviewContainer(Context context) {
        this(context,null);
    }

    public WebviewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        titleBarManager = new WebTitleBarManager(context);
        titleBar = titleBarManager.getRootView();
        // A 49dp-tall bar, converted to pixels for the current screen density.
        LinearLayout.LayoutParams titleBarParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this.context, 49));
        titleBar.setLayoutParams(titleBarParam);
        progressBar = (ProgressBar) inflater.inflate(R.layout.common_webview_progressbar, null);
        // The progress bar matches the parent's width and is 2dp high.
        progressBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtil.dip2px(this.context, 2)));
        errorView = new WebErrorView(context);
        // With vertical orientation, children appear in the order they are added, so calling
        // addTitleBar, addProgressBar and setWebView in that order puts the bar on top.
        setOrientation(VERTICAL);
    }

    public void addProgressBar() {
        if(progressBar.getParent() == null)
            addView(progressBar);
    }

    public void addTitleBar() {
       if(titleBar.getParent() == null)
           addView(titleBar);
    }

    /**
     * Removes the bar from the hierarchy and also marks it GONE, and showTitleBar undoes both.
     */
    public void hideTitleBar() {
        if(titleBar != null && titleBar.getParent() != null) {
            removeView(titleBar);
        }
        titleBar.setVisibility(GONE);
    }

    /**
     * A WebView that already has a parent is stored but not added here.
     */
    public void setWebView(WebView view) {
        this.webView = view;
        if(webView.getParent() == null)
            addView(webView);
    }

    public void setError(boolean error) {
        this.error = error;
    }

    /**
     * Starting a reload always clears the error flag, whatever value is passed.
     */
    public void setReloadingFromError(boolean reloadingFromError) {
        error = false;
        this.reloadingFromError = reloadingFromError;
    }

    /**
     * Child views are removed before destroy. The field is then nulled so later calls to this
     * method skip the WebView.
     */
    public void destroyWebView() {
        if(webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    public void setRightBtn(int resId) {
        if(titleBarManager != null)
            titleBarManager.showRightButton(resId);
    }

    public void setBackImg(int resId) {
        if(titleBarManager != null)
            titleBarManager.showLeftIcon(resId);
    }

    public void setTitleText(String text) {
        if(titleBarManager != null)
            titleBarManager.setTitle(text);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        if(titleBarManager != null)
            titleBarManager.setLeftClickListener(listener);
    }


    public void setRightClickListener(View.OnClickListener listener) {
        if(titleBarManager != null)
            titleBarManager.setRightClickListener(listener);
    }


    public void hideProgressBar() {
        progressBar.setVisibility(GONE);
    }

    public void showProgressBar() {
        progressBar.setVisibility(VISIBLE);
    }

    private boolean error = false;
    private boolean reloadingFromError = false;

    public boolean isReloadingFromError() {
        return reloadingFromError;
    }

    public void setProgress(int value){
        progressBar.setProgress(value);
    }


    public void showTitleBar() {
        // Index 0 puts the bar back above the progress bar and page even after hideTitleBar
        // removed it.
        if(titleBar.getParent() == null)
            addView(titleBar,0);
        titleBar.setVisibility(View.VISIBLE);
    }

    public boolean isError() {
        return error;
    }

    public void showWebView() {
        reloadingFromError = false;
        if(errorView.getParent() != null)
            removeView(errorView);
        if(webView.getParent() == null)
            addView(webView);
    }

    /**
     * Swaps the page out for the error view, which is appended at the end of the stack, and
     * showWebView does the reverse.
     */
    public void showErrorView() {
        if(webView.getParent() != null)
            removeView(webView);
        if(errorView.getParent() == null)
            addView(errorView);
    }

    public void setWebErrerReloadListener(WebErrorView.IErrorView listener) {
        errorView.setErrorViewListener(listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.d("changed:"+changed);
        super.onLayout(changed, l, t, r, b);
    }
}
