package vchat.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.utils.MD5;
import com.kevin.core.utils.PreferencesUtils;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.util.FileUtils;
import vchat.common.util.SavePathUtils;
import vchat.common.web.constant.WebConstant;
import vchat.common.web.view.WebActivity;
import vchat.faceme.TestBackend;

/**
 * The offline H5 package: fetched from the backend stand-in, downloaded, checked against its MD5
 * and unzipped; the wallet then opens from disk, and a page's local:/// links resolve there.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalH5DownloadManagerTest {

    private static WebView webView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The provider is the app's one: later tests open the online pages again. */
    @After
    public void forgetThePackage() {
        LocalH5Provider.getInstance().setBean(null);
        LocalH5Provider.getInstance().setLocalRoot(null);
    }

    @Test
    public void packageIsDownloadedUnzippedAndServesTheWalletAndLocalLinks() throws Exception {
        Application app = ImTestSupport.start();
        FileDownloaderTestSupport.bindDownloadService(app);
        UserInfo me = ImTestSupport.login("h5-" + System.nanoTime());
        UserManager.getInstance().setUserInfo(me);
        ConfigManager.getInstance().setConfigInfo(ImTestSupport.off(() -> RestClient.builder()
                .setUrl("/matche/common/commonApi/AppStart").buildSync(ConfigInfo.class).execute()));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String root = SavePathUtils.h5Path + MD5.encode(TestBackend.url() + "h5/local_h5.zip") + "/lacalh5";

        LocalH5DownloadManager.getInstance().checkH5Update(home);
        // the download's callbacks reach the main thread as delayed messages: let its clock run; the
        // package is taken in once the pages are out and the downloaded zip is deleted
        waitForUnzippedPages(root);

        LocalH5Provider.getInstance().openWallet(app, "Wallet", "?from=3");
        Intent intent = shadowOf(app).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = webView(page.findViewById(vchat.common.R.id.fragment_container));
        assertEquals("file://" + root + "/wallet.html?from=3#" + me.token, shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "local:///vip.html"));
        ShadowLooper.idleMainLooper();
        assertEquals("file:///" + root.replaceAll("^/+", "") + "/vip.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anUpdateServedFromTheSameAddressKeepsItsUnzippedPages() throws Exception {
        Application app = ImTestSupport.start();
        FileDownloaderTestSupport.bindDownloadService(app);
        UserManager.getInstance().setUserInfo(ImTestSupport.login("h5-" + System.nanoTime()));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = TestBackend.url() + "h5/local_h5.zip";
        String root = SavePathUtils.h5Path + MD5.encode(url) + "/lacalh5";
        FileUtils.deleteDir(new File(root).getParent());
        // an older package from the same address is installed
        PreferencesUtils.putString(app, "preference_h5", "{\"md5\":\"0ld\",\"download_url\":\"" + url + "\"}");

        try {
            LocalH5DownloadManager.getInstance().checkH5Update(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
            waitForUnzippedPages(root);
            LocalH5Provider.getInstance().openWallet(app, "Wallet", "");
            assertEquals("file://" + root + "/wallet.html", shadowOf(app).getNextStartedActivity()
                    .getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL));
        } finally {
            // the other case takes the package in from scratch
            FileUtils.deleteDir(new File(root).getParent());
        }
    }

    /** Runs the main thread's clock until the package's pages are out and its downloaded zip is deleted. */
    private static void waitForUnzippedPages(String root) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!new File(root, "wallet.html").isFile() || new File(root).getParentFile().list((d, n) -> n.endsWith(".zip")).length > 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
