package vchat.account.login.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import vchat.common.entity.response.UserInfo;
import vchat.common.helper.config.ConfigServiceHandler;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.faceme.TestBackend;

/** The app against the backend stand-in, with the app-start config the start task fetches, and the screens it opens. */
final class AccountFlow {

    private AccountFlow() {
    }

    static Application start() throws Exception {
        // a new install: nobody logged in
        TestBackend.url();
        Application app = RuntimeEnvironment.getApplication();
        ConfigServiceHandler.initPrimaryConfig(app);
        TestBackend.waitFor(() -> ConfigManager.getInstance().getConfigInfo().login != null);
        return app;
    }

    /** A user just registered at the backend stand-in, logged in on this device. */
    static UserInfo newUser(String account) throws Exception {
        UserInfo user = ImTestSupport.login(account);
        UserManager.getInstance().setUserInfo(user);
        return user;
    }

    /** A tap, with the main loop running before and after it as on a device. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the app starts, once it does. */
    static Intent next() throws InterruptedException {
        Intent[] next = new Intent[1];
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3366CC);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
