/*
 * PermissionHelper calls its success listener only when the permissions of all requested groups
 * are already held. With only CAMERA granted, nothing is reported. After the storage permissions
 * are granted, the same request reports once with the group names joined by a comma.
 */
package vchat.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)

public class PermissionHelperTest {

    @Test
    public void groupsAlreadyHeldAreGrantedAtOnceAndOnlyThen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> granted = new ArrayList<>();

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionHelper helper = new PermissionHelper(activity);
        // Each string passed to the listener is recorded, so the list size counts the calls.
        helper.setPermissionSuccessListener(granted::add);
        // Storage is not held yet, so the request goes to the system and nothing is granted here.
        helper.requestPermissions(Manifest.permission_group.CAMERA, Manifest.permission_group.STORAGE);
        assertTrue(granted.isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        helper.requestPermissions(Manifest.permission_group.CAMERA, Manifest.permission_group.STORAGE);
        assertEquals(1, granted.size());
        // One call for both groups together, named in the order they were requested.
        assertEquals(Manifest.permission_group.CAMERA + "," + Manifest.permission_group.STORAGE, granted.get(0));
    }
}
