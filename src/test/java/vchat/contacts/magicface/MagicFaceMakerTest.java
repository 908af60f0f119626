/*
 * Drives MagicFaceMakerActivity two ways: started directly with template id 3 in its "id" extra,
 * and reached from MagicFaceTemplateActivity's change-face button. In each, CAMERA is granted on
 * the application shadow, start is clicked until the preview shows, and done is clicked. The first
 * test then polls the history endpoint for the template id. The second waits for DataKt's shared
 * data to be filled and checks that the resumed template screen swaps its button for the last-face
 * layout. DataKt data is global, so the second test clears it before and after.
 */
package vchat.contacts.magicface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.ShadowNumericAddresses;
import vchat.contacts.R;
import vchat.contacts.magicface.change.MagicFaceMakerActivity;
import vchat.contacts.magicface.template.MagicFaceTemplateActivity;
import vchat.faceme.message.ChatTestSupport;

/**
 * The magic-face maker as the template screen opens it: the selfie taken is previewed, and "done"
 * uploads it and has the face made at the backend stand-in, which then lists it in the history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNumericAddresses.class)
public class MagicFaceMakerTest {

    @Test
    public void aSelfieIsPreviewedUploadedAndMadeIntoAFace() throws Exception {
        UserInfo me = ChatTestSupport.user("magic-face-selfie");
        ImTestSupport.connectAs(me);
        // CAMERA is granted before the activity is built, so the permission holds from the first
        // click on start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // The id goes in as a long (3L, not 3), since getLongExtra returns its default for an int
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicFaceMakerActivity.class).putExtra("id", 3L);
        MagicFaceMakerActivity maker = Robolectric.buildActivity(MagicFaceMakerActivity.class, intent).setup().get();
        maker.findViewById(R.id.start).performClick();
        ImTestSupport.waitFor(() -> maker.findViewById(R.id.preview).getVisibility() == View.VISIBLE);
        // Both the preview and its button bar must be showing before done is clicked.
        assertEquals(View.VISIBLE, maker.findViewById(R.id.preview_btn_layout).getVisibility());

        maker.findViewById(R.id.preview_btn_done).performClick();
        // The history list is fetched again on each poll until its text contains template_id=3,
        // showing that both the upload and the face-making reached the backend; a failing request
        // becomes an AssertionError inside the condition.
        ImTestSupport.waitFor(() -> {
            try {
                return ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/patch/patchApi/MagicFaceHistoryList")
                        .buildSync(Object.class).execute()).toString().contains("template_id=3");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aFaceMadeOnTheMakerShowsOnTheTemplateScreen() throws Exception {
        UserInfo me = ChatTestSupport.user("magic-face-result");
        ImTestSupport.connectAs(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Clearing the face data first makes the later non-null wait prove that this run produced
        // a face.
        DataKt.setData(null);
        // Template 4 with images from ChatTestSupport.served, passed under "data" as the template
        // screen reads it.
        MagicFaceTemplate template = new MagicFaceTemplate(4, "Clown", 3, "studio", ChatTestSupport.served("t4.png"), ChatTestSupport.served("o4.png"));
        ActivityController<MagicFaceTemplateActivity> screen = Robolectric.buildActivity(MagicFaceTemplateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MagicFaceTemplateActivity.class).putExtra("data", template)).setup();
        // The finally block undoes shared state even when an assertion fails: the global face
        // data, the activities the helper opened, and the template screen's lifecycle.
        try {
            screen.get().findViewById(R.id.change_face_btn).performClick();
            // The maker started by the change-face click is taken from ChatTestSupport as a live
            // activity, so its buttons can be clicked.
            MagicFaceMakerActivity maker = ChatTestSupport.started();
            maker.findViewById(R.id.start).performClick();
            ImTestSupport.waitFor(() -> maker.findViewById(R.id.preview).getVisibility() == View.VISIBLE);
            maker.findViewById(R.id.preview_btn_done).performClick();
            // the face is made once the backend's MAGIC_FACE_NTF reaches the waiting maker (10 s at most)
            ImTestSupport.waitFor(() -> DataKt.getData() != null);
            // The maker is finished before the template screen is brought back, as leaving the
            // maker would.
            maker.finish();

            // Pausing and resuming mimics returning to the screen. The face data set by the maker
            // must then show the last-face layout and hide the plain change-face button.
            screen.pause().resume();
            assertEquals(View.VISIBLE, screen.get().findViewById(R.id.change_face_btn_layout).getVisibility());
            assertEquals(View.GONE, screen.get().findViewById(R.id.change_face_btn).getVisibility());
        } finally {
            DataKt.setData(null);
            ChatTestSupport.closeOpened();
            screen.pause().stop().destroy();
        }
    }
}
