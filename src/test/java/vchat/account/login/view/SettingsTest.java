/*
 * Edits the logged-in user's profile and logs out, checking both the screens and what the backend
 * and the stored preferences hold afterwards. Each test starts the flow, creates a user through
 * AccountFlow.newUser and builds its activity directly with Robolectric instead of routing to it.
 * Profile fields are edited in bottom dialogs read through ShadowDialog.getLatestDialog, and saved
 * values are fetched back from the backend through self().
 */
package vchat.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.utils.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import vchat.account.R;
import vchat.faceme.Screens;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;
import vchat.faceme.TestBackend;

/** My profile edited in bottom dialogs and saved at the backend; settings and logging out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    /**
     * Fetches the user info from the backend again and returns UserManager's fresh copy, so the
     * asserts see what was saved rather than only what the screen shows.
     */
    private static UserInfo self() throws Exception {
        return TestBackend.off(() -> {
            UserManager.getInstance().fetchSelfInfo();
            return UserManager.getInstance().getUserInfo();
        });
    }

    @Test
    public void nicknameAndAboutAreEditedInBottomDialogsAndSaved() throws Exception {
        Application app = AccountFlow.start();
        UserInfo user = AccountFlow.newUser("profile-1");
        user.nickname = "Old";
        // The nickname is changed and saved locally before the profile screen is built, so the
        // screen reads "Old" on creation.
        UserManager.getInstance().saveUserInfo();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent(app, MyProfileActivity.class)).setup().get();
        assertEquals("Old", ((TextView) profile.findViewById(R.id.nickname)).getText().toString());
        assertEquals(user.nickId, ((TextView) profile.findViewById(R.id.nick_id)).getText().toString());

        Screens.show(profile, "account_my_profile");
        AccountFlow.tap(profile.findViewById(R.id.nickname_layout));
        Dialog name = ShadowDialog.getLatestDialog();
        EditText nameField = name.findViewById(R.id.edit);
        assertEquals("Old", nameField.getText().toString());
        // This text is 38 characters; the field keeps 20, and the counter shows kept length over
        // the limit.
        nameField.setText("A name much longer than twenty letters");
        // the nickname keeps 20 letters
        assertEquals("20/20", ((TextView) name.findViewById(R.id.number)).getText().toString());
        nameField.setText("Nova");
        // Done closes the dialog at once, but the profile row changes only after the save answers,
        // hence the wait below.
        AccountFlow.tap(name.findViewById(R.id.done));
        assertFalse(name.isShowing());
        TestBackend.waitFor(() -> "Nova".contentEquals(((TextView) profile.findViewById(R.id.nickname)).getText()));

        AccountFlow.tap(profile.findViewById(R.id.signature_layout));
        Dialog about = ShadowDialog.getLatestDialog();
        EditText aboutField = about.findViewById(R.id.edit);
        // The about field keeps at most 50 characters of this longer text.
        aboutField.setText("I sing. I also like to talk about films, books and far away places to go.");
        assertEquals(50, aboutField.getText().length());
        aboutField.setText("I sing.");
        AccountFlow.tap(about.findViewById(R.id.done));
        TestBackend.waitFor(() -> "I sing.".contentEquals(((TextView) profile.findViewById(R.id.signature)).getText()));

        // Both edits are read back from the backend to prove they were saved there.
        UserInfo saved = self();
        assertEquals("Nova", saved.nickname);
        assertEquals("I sing.", saved.profile);
    }

    @Test
    public void logOutClearsTheLoginAndBringsTheLoginScreenBack() throws Exception {
        Application app = AccountFlow.start();
        AccountFlow.newUser("settings-1");
        assertTrue(UserManager.getInstance().isLoggedIn());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        Screens.show(settings, "account_settings");
        // Logging out starts the login screen, clears the login state and finishes the settings
        // screen.
        AccountFlow.tap(settings.findViewById(R.id.log_out));

        assertEquals(LoginActivity.class.getName(), AccountFlow.next().getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());
        // the next start reads the cleared login too
        UserInfo stored = GsonUtil.fromJson(SPUtils.getInstance("user").getString("sp_login_user"), UserInfo.class);
        // The stored login user is still there, but with an empty token.
        assertEquals("", stored.token);
    }
}
