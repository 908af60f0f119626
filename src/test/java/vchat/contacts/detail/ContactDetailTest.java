package vchat.contacts.detail;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.common.widget.ContactTitleBar;
import vchat.contacts.R;
import vchat.faceme.message.ChatTestSupport;

/**
 * A user's profile opened by its route against the backend stand-in: the user's ID shows, and the
 * "more" menu blocks the user (after the confirm dialog) and unblocks them again through the
 * relation provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {

    private static void tapMenuItem() {
        LinearLayout menu = (LinearLayout) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(0).performClick();
    }

    @Test
    public void profileShowsTheUserWhoIsBlockedAndUnblocked() throws Exception {
        UserInfo other = ChatTestSupport.user("detail-other");
        UserInfo me = ChatTestSupport.user("detail-me");
        UserManager.getInstance().setUserInfo(me);

        ContactDetailActivity detail = ChatTestSupport.open(ChatTestSupport.route("/contacts/detail").withLong("user_id", other.userId));
        ImTestSupport.waitFor(() -> detail.findViewById(R.id.group).getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.contact_detail_id, other.nickId),
                ((TextView) detail.findViewById(R.id.id_view)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.block_image).getVisibility());

        ContactTitleBar title = detail.findViewById(R.id.title_bar);
        title.getToolbar().getRightImage1().performClick();
        tapMenuItem();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ImTestSupport.waitFor(() -> detail.findViewById(R.id.block_image).getVisibility() == View.VISIBLE);

        title.getToolbar().getRightImage1().performClick();
        tapMenuItem();
        ImTestSupport.waitFor(() -> detail.findViewById(R.id.block_image).getVisibility() == View.GONE);
    }
}
