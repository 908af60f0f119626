/*
 * Opens the remark editor by its route with "Old" under the extra "key", edits the text, taps the
 * title bar's right text and reads the result the activity set.
 */
package vchat.contacts.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vchat.common.im.ImTestSupport;
import vchat.common.widget.ContactTitleBar;
import vchat.contacts.R;
import vchat.faceme.message.ChatTestSupport;

/** The remark editor opened by its route: the count follows the text and save hands back the trimmed remark. */
@RunWith(RobolectricTestRunner.class)
public class ChangeRemarkNameTest {

    @Test
    public void saveHandsBackTheTrimmedRemark() throws Exception {
        ImTestSupport.start();
        ChangeRemarkNameActivity remark = ChatTestSupport.open(ChatTestSupport.route("/contacts/remark").withString("key", "Old"));
        TextView count = remark.findViewById(R.id.contacts_remark_txt_num);
        // The counter shows the text length over 20, so "Old" gives 3/20.
        assertEquals("3/20", count.getText().toString());

        ((EditText) remark.findViewById(R.id.contacts_remark_edit)).setText(" Best friend ");
        // The counter counts the untrimmed text: " Best friend " is 13 characters with both
        // spaces, while the saved value is trimmed to the 11-character "Best friend".
        assertEquals("13/20", count.getText().toString());
        ((ContactTitleBar) remark.findViewById(R.id.title_bar)).getToolbar().getRightText().performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(remark).getResultCode());
        assertEquals("Best friend", shadowOf(remark).getResultIntent().getStringExtra("key"));
    }
}
