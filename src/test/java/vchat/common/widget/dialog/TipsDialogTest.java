package vchat.common.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.kevin.core.app.KlCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import vchat.common.R;

/**
 * The confirm dialogs (block a user, leave a call, permission prompts) keep their rule: an OK listener
 * that returns true keeps the dialog open, false closes it; without a cancel text the close icon stands
 * in for the cancel button. The sex choice dialog opens on an activity and its confirm closes it.
 */
@RunWith(RobolectricTestRunner.class)

public class TipsDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        KlCore.context = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void okListenerDecidesWhetherTheDialogStays() {
        boolean[] keepOpen = {true};
        int[] clicks = {0};
        TipsDialog dialog = TipsDialog.newBuilder()
                .setTitle("Block")
                .setOkListener((d, v) -> {
                    clicks[0]++;
                    return keepOpen[0];
                })
                .create(activity);
        dialog.show();
        View ok = dialog.findViewById(R.id.btn_ok);

        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());

        keepOpen[0] = false;
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(2, clicks[0]);
    }

    @Test
    public void emptyCancelTextShowsTheCloseIcon() {
        TipsDialog dialog = TipsDialog.newBuilder().setCancelText(null).create(activity);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_close).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());

        dialog.show();
        dialog.findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSexDialogOpensWithBothChoicesAndConfirmClosesIt() {
        SexSelectDialog dialog = new SexSelectDialog(activity);
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rb_male).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rb_female).getVisibility());

        dialog.findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
