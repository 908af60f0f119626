package vchat.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

import vchat.account.R;
import vchat.faceme.Screens;
import vchat.account.login.bean.Information;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;
import vchat.common.photoprocess.crop.view.CropImageActivity;
import vchat.common.picker.SingleImagePickerActivity;
import vchat.faceme.LaunchActivity;
import vchat.faceme.TestBackend;

/** A new user fills the profile: avatar picked, cropped and uploaded, a nickname, then the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FillProfileTest {

    /** Album, then the crop screen, the way the fill screens ask for an avatar. */
    private static void pickAvatar(Activity screen, File picture) throws Exception {
        // The permissions are granted before the album tap, so the screen already holds read and
        // write storage permission when it goes to the album.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The caller must have tapped the avatar view just before this call. The album entry is
        // looked up in the most recently shown dialog, which has to be the choice dialog that tap
        // opened.
        AccountFlow.tap(ShadowDialog.getLatestDialog().findViewById(vchat.common.R.id.tv_album));
        // next blocks until the app starts an activity. The assertion below checks that the album
        // entry led to the single image picker and not to some other screen.
        Intent album = AccountFlow.next();
        assertEquals(SingleImagePickerActivity.class.getName(), album.getComponent().getClassName());
        // This plays the picker's answer back to the screen. The chosen file's path goes under the
        // "PATH" extra.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("PATH", picture.getPath()));
        // Once the picked picture has come back, the screen moves on to the crop screen by itself.
        Intent crop = AccountFlow.next();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop result points at the same file, so the file that gets uploaded is the picture
        // exactly as written. For the text file in the failure test, this is the point where the
        // upload then fails.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("cropimage_savepath", picture.getPath()));
        // the upload runs behind a loader
        Dialog loader = ShadowDialog.getLatestDialog();
        // The loader is captured before the wait, so the wait watches that dialog and not whatever
        // dialog happens to be latest later. The wait ends once the loader is hidden, whether the
        // upload succeeded or failed.
        TestBackend.waitFor(() -> !loader.isShowing());
    }

    /**
     * This returns the logged-in user's profile as the backend now holds it. fetchSelfInfo
     * refreshes the user manager, and getUserInfo is read inside the lambda given to
     * TestBackend.off. A one-element array carries that result out of the lambda.
     */
    private static UserInfo self() throws Exception {
        UserInfo[] self = new UserInfo[1];
        TestBackend.off(() -> {
            UserManager.getInstance().fetchSelfInfo();
            return self[0] = UserManager.getInstance().getUserInfo();
        });
        return self[0];
    }

    /**
     * This test reaches the fill screen through the "/personal/personal/fill" route. It needs both
     * an uploaded avatar and a nickname before Next works. The nickname is typed with spaces
     * around it and must be stored trimmed.
     */
    @Test
    public void avatarAndNicknameAreSavedAndHomeOpens() throws Exception {
        AccountFlow.start();
        AccountFlow.newUser("fill-1");
        ARouter.getInstance().build("/personal/personal/fill").navigation();
        FillInformationActivity fill = AccountFlow.open(FillInformationActivity.class, AccountFlow.next());
        // A user who has only just registered has neither an avatar nor a nickname, so Next starts
        // out disabled.
        assertTrue(!fill.findViewById(R.id.next).isEnabled());

        AccountFlow.tap(fill.findViewById(R.id.avatar));
        pickAvatar(fill, AccountFlow.picture("face.jpg"));
        ((EditText) fill.findViewById(R.id.name)).setText("  Kim  ");
        // The test waits here instead of asserting at once, because Next turns on only after the
        // upload and the text change have both been processed.
        TestBackend.waitFor(() -> fill.findViewById(R.id.next).isEnabled());
        AccountFlow.tap(fill.findViewById(R.id.next));

        assertEquals(LaunchActivity.class.getName(), AccountFlow.next().getComponent().getClassName());
        // a saved profile is no failed upload
        assertNotEquals(fill.getString(R.string.upload_avatar_failed), ShadowToast.getTextOfLatestToast());
        UserInfo saved = self();
        // The value typed was "  Kim  ", and it is stored as "Kim".
        assertEquals("Kim", saved.nickname);
        // the uploaded avatar is served back at the address the profile now holds
        try (java.io.InputStream in = new URL(saved.avatar).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    /**
     * PersonalFillActivity is built directly here. Its finish button checks the fields in order:
     * with nothing filled in it asks for the avatar first. With an avatar and a nickname but no
     * sex chosen, it asks for the sex.
     */
    @Test
    public void theOtherFillScreenWantsAvatarNicknameAndSex() throws Exception {
        Application app = AccountFlow.start();
        AccountFlow.newUser("fill-2");
        PersonalFillActivity fill = Robolectric.buildActivity(PersonalFillActivity.class,
                new Intent(app, PersonalFillActivity.class)).setup().get();
        AccountFlow.tap(fill.findViewById(R.id.bt_finish));
        assertEquals(fill.getString(R.string.please_fill_avatar), ShadowToast.getTextOfLatestToast());

        AccountFlow.tap(fill.findViewById(R.id.iv_avatar));
        pickAvatar(fill, AccountFlow.picture("face2.jpg"));
        ((EditText) fill.findViewById(R.id.et_nickname)).setText("Lee");
        AccountFlow.tap(fill.findViewById(R.id.bt_finish));
        assertEquals(fill.getString(R.string.please_fill_sex), ShadowToast.getTextOfLatestToast());
        ((RadioButton) fill.findViewById(R.id.rb_female)).setChecked(true);
        Screens.show(fill, "account_personal_fill");
        AccountFlow.tap(fill.findViewById(R.id.bt_finish));

        assertEquals(LaunchActivity.class.getName(), AccountFlow.next().getComponent().getClassName());
        assertTrue(fill.isFinishing());
        UserInfo saved = self();
        assertEquals("Lee", saved.nickname);
        // Checking the female radio button stores sex as 2.
        assertEquals(2, saved.sex);
        assertTrue(saved.avatar.startsWith("http"));
    }

    /**
     * The file is named like a JPEG but holds only a few text bytes, so the upload fails. Both
     * fill screens must then show the same failure toast.
     */
    @Test
    public void anAvatarThatCannotBeUploadedIsToldOnBothFillScreens() throws Exception {
        Application app = AccountFlow.start();
        AccountFlow.newUser("fill-5");
        File notAPicture = new File(app.getCacheDir(), "not-a-picture.jpg");
        java.nio.file.Files.write(notAPicture.toPath(), "no picture".getBytes());
        ARouter.getInstance().build("/personal/personal/fill").navigation();
        FillInformationActivity fill = AccountFlow.open(FillInformationActivity.class, AccountFlow.next());
        AccountFlow.tap(fill.findViewById(R.id.avatar));
        pickAvatar(fill, notAPicture);
        assertEquals(fill.getString(R.string.upload_avatar_failed), ShadowToast.getTextOfLatestToast());

        // The first screen's toast is cleared here. Without this, the second assertion could pass
        // on that leftover toast.
        ShadowToast.reset();
        PersonalFillActivity other = Robolectric.buildActivity(PersonalFillActivity.class,
                new Intent(app, PersonalFillActivity.class)).setup().get();
        AccountFlow.tap(other.findViewById(R.id.iv_avatar));
        pickAvatar(other, notAPicture);
        assertEquals(other.getString(R.string.upload_avatar_failed), ShadowToast.getTextOfLatestToast());
        // After a failed upload the second screen stays open, so the user can try again.
        assertFalse(other.isFinishing());
    }

    /**
     * The Information handed to the signature screen carries its text in the email field, and that
     * text ends up stored as the nickname. Its avatarUrl is a local file path, yet the stored
     * avatar starts with "http", so the picture is uploaded somewhere along this flow.
     */
    @Test
    public void signatureThenABirthdayOfSixteenOrMoreSavesTheProfile() throws Exception {
        Application app = AccountFlow.start();
        AccountFlow.newUser("fill-3");
        Information information = new Information();
        information.email = "Ana";
        information.gender = 2;
        information.avatarUrl = AccountFlow.picture("face3.jpg").getPath();
        FillSignatureActivity signature = Robolectric.buildActivity(FillSignatureActivity.class,
                new Intent(app, FillSignatureActivity.class).putExtra("information", information)).setup().get();
        ((EditText) signature.findViewById(R.id.signature)).setText("hello there");
        // The counter shows the characters typed out of 50. "hello there" is 11 characters, so it
        // reads "11/50".
        assertEquals("11/50", ((android.widget.TextView) signature.findViewById(R.id.number)).getText().toString());
        Screens.show(signature, "account_fill_signature");
        AccountFlow.tap(signature.findViewById(R.id.next));

        SelectBirthdayActivity birthday = AccountFlow.open(SelectBirthdayActivity.class, AccountFlow.next());
        Screens.show(birthday, "account_select_birthday");
        // today as the birthday: too young
        AccountFlow.tap(birthday.findViewById(R.id.next));
        assertEquals(birthday.getString(R.string.only_over_16_years_old_can_use_this_app), ShadowToast.getTextOfLatestToast());
        // A refused birthday starts no new screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        java.util.Calendar born = java.util.Calendar.getInstance();
        // clear zeroes every field, including the time of day, so the selected moment is midnight
        // of the date set below.
        born.clear();
        // Calendar months count from zero, so 4 is May. This is why the stored birthday reads
        // "20/05/1990", in day/month/year order.
        born.set(1990, 4, 20);
        birthday.timePicker.setSelectedTime(born.getTimeInMillis());
        // display is called after setSelectedTime so the picker shows the new date before Next is
        // tapped.
        birthday.timePicker.display();
        AccountFlow.tap(birthday.findViewById(R.id.next));

        assertEquals(LaunchActivity.class.getName(), AccountFlow.next().getComponent().getClassName());
        UserInfo saved = self();
        assertEquals("Ana", saved.nickname);
        assertEquals("20/05/1990", saved.birthday);
        assertEquals("hello there", saved.profile);
        assertTrue(saved.avatar.startsWith("http"));
    }

    /**
     * born is set to today's date sixteen years back at 00:00:00, then moved two days later. The
     * user turns sixteen only in two days, so the screen must refuse the date with the same toast.
     */
    @Test
    public void aBirthdayTwoDaysShortOfSixteenIsRefused() throws Exception {
        Application app = AccountFlow.start();
        AccountFlow.newUser("fill-4");
        SelectBirthdayActivity birthday = Robolectric.buildActivity(SelectBirthdayActivity.class,
                new Intent(app, SelectBirthdayActivity.class).putExtra("information", new Information())).setup().get();
        java.util.Calendar born = java.util.Calendar.getInstance();
        born.set(born.get(java.util.Calendar.YEAR) - 16, born.get(java.util.Calendar.MONTH), born.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0);
        born.add(java.util.Calendar.DAY_OF_MONTH, 2);
        birthday.timePicker.setSelectedTime(born.getTimeInMillis());
        birthday.timePicker.display();
        AccountFlow.tap(birthday.findViewById(R.id.next));
        assertEquals(birthday.getString(R.string.only_over_16_years_old_can_use_this_app), ShadowToast.getTextOfLatestToast());
    }
}
