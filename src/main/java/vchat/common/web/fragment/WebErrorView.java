/*
 * Error screen that inflates an ErrorView layout into itself and forwards clicks on its button to
 * a retry listener.
 */
package vchat.common.web.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import vchat.common.R;
import vchat.common.widget.ErrorView;

public class WebErrorView extends LinearLayout {

    ErrorView errorView;

    public interface IErrorView {
        void onRetry();
    }

    /**
     * Null until setErrorViewListener is called; clicks before then are ignored.
     */
    IErrorView listener = null;

    public WebErrorView(Context context) {
        this(context, null);
    }

    private void initView() {
        // Inflating with this as root attaches the layout here, so v is this view itself.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_weberror, this);
        errorView = v.findViewById(R.id.bad_net_error_view);
        errorView.getBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onRetry();
                }
            }
        });
    }

    public void setErrorViewListener(IErrorView listener) {
        this.listener = listener;
    }

    public WebErrorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Every constructor ends here, so the layout and button listener are set up however the view
     * is created.
     */
    public WebErrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
