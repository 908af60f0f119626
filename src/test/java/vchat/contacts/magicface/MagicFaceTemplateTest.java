/*
 * Opens MagicFaceTemplateActivity twice through its route with the same template-5 parcel. With
 * DataKt data null, the screen shows the title and user count and hides the last-face layout, and
 * its change-face button starts the maker with the template id as a long. With data set to a
 * served face URL, the layout shows, and the last-face button gets the template applied. The test
 * sees this by polling the history endpoint for template_id=5. The shared face data is reset at
 * the start and in the finally block.
 */
package vchat.contacts.magicface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.contacts.R;
import vchat.contacts.magicface.change.MagicFaceMakerActivity;
import vchat.contacts.magicface.template.MagicFaceTemplateActivity;
import vchat.faceme.message.ChatTestSupport;

/**
 * A magic-face template opened by its route: it shows the template and goes on to the maker for
 * it; once a face was made, "last face" has the template applied to that face at the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicFaceTemplateTest {

    @Test
    public void theTemplateGoesOnToTheMakerOrReusesTheLastFace() throws Exception {
        UserInfo me = ChatTestSupport.user("magic-face-template");
        UserManager.getInstance().setUserInfo(me);
        DataKt.setData(null);
        // The third constructor argument, 12, is the user count the screen shows as the text "12".
        MagicFaceTemplate template = new MagicFaceTemplate(5, "Pirate", 12, "studio", ChatTestSupport.served("t5.png"), ChatTestSupport.served("o5.png"));

        MagicFaceTemplateActivity screen = ChatTestSupport.open(ChatTestSupport.route("/contacts/magic_face/template").withParcelable("data", template));
        assertEquals("Pirate", ((TextView) screen.findViewById(R.id.change_face_title)).getText().toString());
        assertEquals("12", ((TextView) screen.findViewById(R.id.change_face_user_count)).getText().toString());
        // GONE because no face has been made yet, the data having been cleared above.
        assertEquals(View.GONE, screen.findViewById(R.id.change_face_btn_layout).getVisibility());
        screen.findViewById(R.id.change_face_btn).performClick();
        // Robolectric only records the started intent and does not build the maker, so its target
        // and extras can be checked directly.
        Intent maker = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(MagicFaceMakerActivity.class.getName(), maker.getComponent().getClassName());
        // The template's int id 5 arrives as a long extra, matching what the maker test passes.
        assertEquals(5L, maker.getLongExtra("id", 0));

        // Sets the last face directly, skipping the maker, so the second screen opens as it would
        // after a face was made.
        DataKt.setData(ChatTestSupport.served("face.jpg"));
        try {
            MagicFaceTemplateActivity again = ChatTestSupport.open(ChatTestSupport.route("/contacts/magic_face/template").withParcelable("data", template));
            assertEquals(View.VISIBLE, again.findViewById(R.id.change_face_btn_layout).getVisibility());
            again.findViewById(R.id.change_face_last).performClick();
            // Polls the history until an entry for template 5 appears; request failures are
            // rethrown as AssertionError inside the condition.
            ImTestSupport.waitFor(() -> {
                try {
                    return ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/patch/patchApi/MagicFaceHistoryList")
                            .buildSync(Object.class).execute()).toString().contains("template_id=5");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        } finally {
            DataKt.setData(null);
        }
    }
}
