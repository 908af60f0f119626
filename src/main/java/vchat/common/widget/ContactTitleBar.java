/*
 * Inflates its layout into itself, keeps the toolbar found there and wires the toolbar's left
 * button to finish the host activity; callers reach the toolbar through getToolbar for any further
 * setup.
 */
package vchat.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.brinotia.deercommon.ui.FaceToolbar;

import vchat.common.R;

/**
 * The title bar of the contact pages: a FaceToolbar whose back button closes the activity it sits
 * in.
 */
public class ContactTitleBar extends FrameLayout {
    private final FaceToolbar toolbar;

    public ContactTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Passing this as root attaches the layout's views as children, so findViewById below can
        // find the toolbar.
        LayoutInflater.from(context).inflate(R.layout.common_contact_title_bar, this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setLeftClickListener(v -> {
            // When the context is a wrapper rather than the Activity itself, this check fails and
            // the click does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public FaceToolbar getToolbar() {
        return toolbar;
    }
}
