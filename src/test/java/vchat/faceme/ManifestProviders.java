package vchat.faceme;

import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.TestEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.inject.Injector;

/**
 * Android creates the content providers of the manifest before Application.onCreate (FirebaseApp
 * starts from its provider, which the app's start needs); Robolectric 4.18.1 has that step but leaves
 * it off (robolectric/robolectric#8461), so each test environment is set up with it on.
 */
public final class ManifestProviders implements TestEnvironmentLifecyclePlugin {

    private final Injector injector;

    public ManifestProviders(Injector injector) {
        this.injector = injector;
    }

    @Override
    public void onSetupApplicationState() {
        ((AndroidTestEnvironment) injector.getInstance(TestEnvironment.class)).setInstallContentProviders(true);
    }
}
