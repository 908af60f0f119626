/*
 * Connects MemeFragment's views and tab click handler to a root view, and disconnects them on
 * unbind. The constructor looks up the pager and the three tab views by id, requiring each one to
 * exist, and stores the pager and the gif and record tabs in the fragment's fields. All three tabs
 * get a debouncing listener that calls onBottomItemClicked. The tab views are also kept here, so
 * unbind can clear their listeners after nulling the fragment's fields. unbind may run only once.
 */
package vchat.faceme.message.view.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vchat.faceme.message.R;

public class MemeFragment_ViewBinding implements Unbinder {
    private MemeFragment target;

    /**
     * Held apart from the fragment's fields so unbind can remove the listeners, including the emo
     * tab's, which has no field.
     */
    private View tabGifView;
    private View tabRecordView;
    private View tabEmoView;

    @UiThread
    public MemeFragment_ViewBinding(final MemeFragment target, View source) {
        this.target = target;

        target.mViewPage = Utils.findRequiredViewAsType(source, R.id.meme_main_layout, "field 'mViewPage'", ViewPager.class);

        View view;
        // The description string appears in the exception thrown if the view is missing.
        view = Utils.findRequiredView(source, R.id.meme_main_tab_gif, "field 'mTabGifView' and method 'onBottomItemClicked'");
        target.mTabGifView = Utils.castView(view, R.id.meme_main_tab_gif, "field 'mTabGifView'", ImageView.class);
        tabGifView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // current one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBottomItemClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.meme_main_tab_record, "field 'mRecordView' and method 'onBottomItemClicked'");
        target.mRecordView = Utils.castView(view, R.id.meme_main_tab_record, "field 'mRecordView'", ImageView.class);
        tabRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBottomItemClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.meme_main_tab_emo, "method 'onBottomItemClicked'");
        tabEmoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBottomItemClicked(v);
            }
        });

    }

    @CallSuper
    @Override
    public void unbind() {
        MemeFragment memeFragment = target;
        // target doubles as the bound flag, so a second unbind throws instead of failing on null
        // views.
        if (memeFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        memeFragment.mViewPage = null;
        memeFragment.mTabGifView = null;
        memeFragment.mRecordView = null;
        // Listeners are cleared before the references are dropped, so the views stop calling into
        // the fragment.
        tabGifView.setOnClickListener(null);
        tabGifView = null;
        tabRecordView.setOnClickListener(null);
        tabRecordView = null;
        tabEmoView.setOnClickListener(null);
        tabEmoView = null;
    }
}
