/*
 * Binds VoiceRecordActivity's annotated fields and click handler to its views in the ButterKnife
 * style. The constructor looks up each required view in source, casts it to its field type and
 * stores it on the target. It routes clicks on the record, repeat, complete and refresh views to
 * target.OnClick through debouncing listeners. It keeps its own references to those four views so
 * that unbind can detach their listeners, then clears every field.
 */
package vchat.account.login.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vchat.account.R;
import vchat.common.widget.CircleProgressView;
import vchat.common.widget.ContactTitleBar;

public class VoiceRecordActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, which is how a second unbind is detected.
     */
    private VoiceRecordActivity target;

    /**
     * Each lookup fails when its id is missing from source, and the description string names the
     * field or method in the error.
     */
    @UiThread
    public VoiceRecordActivity_ViewBinding(VoiceRecordActivity target, View source) {
        this.target = target;

        target.tvRecord = Utils.findRequiredViewAsType(source, R.id.tv_record, "field 'tvRecord'", AppCompatTextView.class);
        View view;
        // Fetched as a plain View first because the same view receives both the field cast and the
        // click listener.
        view = Utils.findRequiredView(source, R.id.tv_repeat, "field 'tv_repeat' and method 'OnClick'");
        target.tv_repeat = Utils.castView(view, R.id.tv_repeat, "field 'tv_repeat'", AppCompatTextView.class);
        // Kept so that unbind can remove the listener after the target field has been nulled.
        viewTvRepeat = view;
        // Clicks pass through ButterKnife's debouncing listener, which suppresses rapid repeated
        // clicks before calling the shared OnClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_complete, "field 'tv_complete' and method 'OnClick'");
        target.tv_complete = Utils.castView(view, R.id.tv_complete, "field 'tv_complete'", AppCompatTextView.class);
        viewTvComplete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
        target.tvSecond = Utils.findRequiredViewAsType(source, R.id.tv_second, "field 'tvSecond'", AppCompatTextView.class);
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", ContactTitleBar.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", AppCompatTextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", AppCompatTextView.class);
        view = Utils.findRequiredView(source, R.id.iv_record, "field 'ivRecord' and method 'OnClick'");
        target.ivRecord = Utils.castView(view, R.id.iv_record, "field 'ivRecord'", AppCompatImageView.class);
        viewIvRecord = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
        target.circleProgressView = Utils.findRequiredViewAsType(source, R.id.circle_progress, "field 'circleProgressView'", CircleProgressView.class);
        // The refresh view has no field on the target, only the click binding, so its reference
        // exists solely for unbind.
        view = Utils.findRequiredView(source, R.id.refresh, "method 'OnClick'");
        viewRefresh = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
    }

    /**
     * Views with click listeners, held apart from the target's fields so their listeners can be
     * cleared in unbind.
     */
    private View viewIvRecord;

    private View viewRefresh;

    private View viewTvRepeat;

    private View viewTvComplete;

    /**
     * Can be called only once: the target is taken and nulled first, so a second call throws
     * IllegalStateException.
     */
    @Override
    @CallSuper
    public void unbind() {
        VoiceRecordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvRecord = null;
        target.tv_repeat = null;
        target.tv_complete = null;
        target.tvSecond = null;
        target.titleBar = null;
        target.tvDesc = null;
        target.tvContent = null;
        target.ivRecord = null;
        target.circleProgressView = null;

        // Removing each listener drops the anonymous listener's reference to the target before the
        // view reference is released.
        viewTvRepeat.setOnClickListener(null);
        viewTvRepeat = null;
        viewTvComplete.setOnClickListener(null);
        viewTvComplete = null;
        viewIvRecord.setOnClickListener(null);
        viewIvRecord = null;
        viewRefresh.setOnClickListener(null);
        viewRefresh = null;

    }
}
