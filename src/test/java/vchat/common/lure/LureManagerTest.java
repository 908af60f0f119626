/*
 * Follows one time-limited offer from fetch to the lucky wheel. After the download service is
 * bound and two fresh accounts are logged in, the offer is fetched and its first cover user's
 * video is awaited in the cache directory. The pay dialog is then shown in a plain activity;
 * dismissing the pay list brings up the free-VIP dialog, whose subscribe button opens the
 * lucky-wheel web page and closes the dialog.
 */
package vchat.common.lure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.utils.MD5;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vchat.common.R;
import vchat.common.entity.LureCoverUsers;
import vchat.common.entity.LureInfo;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.FileDownloaderTestSupport;
import vchat.common.manager.UserManager;
import vchat.common.web.constant.WebConstant;
import vchat.common.web.view.WebActivity;
import vchat.common.widget.dialog.GetFreeVipDialog;
import vchat.common.widget.dialog.RoomPayListDialog;

/**
 * The time-limited offer: fetched with its online cover users (their videos kept for the offer
 * card), paid through the pay list, and on leaving the pay list the free-VIP lucky wheel.
 */
@RunWith(RobolectricTestRunner.class)
public class LureManagerTest {

    @Test
    public void offerWithCoversLeadsToThePayListAndThenToTheLuckyWheel() throws Exception {
        Application app = ImTestSupport.start();
        // The cover video download runs through FileDownloader, which needs this bound service.
        FileDownloaderTestSupport.bindDownloadService(app);
        // nanoTime makes each account name new, so each run starts from fresh users.
        ImTestSupport.login("lure-online-" + System.nanoTime());
        UserInfo me = ImTestSupport.login("lure-" + System.nanoTime());
        UserManager.getInstance().setUserInfo(me);
        // The lucky-wheel address asserted at the end comes from this config.
        ConfigManager.getInstance().setConfigInfo(ImTestSupport.off(() -> RestClient.builder()
                .setUrl("/matche/common/commonApi/AppStart").buildSync(ConfigInfo.class).execute()));

        // fetchOffer blocks on the network, so it runs on a worker through off.
        LureInfo offer = ImTestSupport.off(() -> LureManager.getInstance().fetchOffer(2));
        assertEquals(8002, offer.getProduct().getId());
        assertFalse(offer.getCovers().getCoverUsers().isEmpty());
        LureCoverUsers cover = offer.getCovers().getCoverUsers().get(0);
        // Downloads are kept in the cache directory under the MD5 of the video URL; the test waits
        // until that file has content.
        File video = new File(app.getCacheDir(), MD5.md5(cover.getVideoUrl()));
        ImTestSupport.waitFor(() -> video.length() > 0);

        // A plain activity only supplies a fragment manager for the dialogs.
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentManager fm = home.getSupportFragmentManager();
        LureManager.getInstance().showPayDialog(fm, offer);
        // Runs the dialog's commit now, so the fragment is in the manager's list.
        fm.executePendingTransactions();
        RoomPayListDialog payList = (RoomPayListDialog) only(fm, RoomPayListDialog.class);
        // Dismissing the pay list is what brings up the lucky wheel.
        payList.dismiss();
        fm.executePendingTransactions();
        GetFreeVipDialog wheel = (GetFreeVipDialog) only(fm, GetFreeVipDialog.class);

        wheel.getDialog().findViewById(R.id.cl_subscribe_vip).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The page address is the config's luckyWheel address followed by "?from=112".
        assertEquals(ConfigManager.getInstance().getConfigInfo().h5.luckyWheel + "?from=112",
                page.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL));
        fm.executePendingTransactions();
        // The click also dismisses the wheel.
        assertTrue(!wheel.isAdded());
    }

    /**
     * Returns the first fragment of the given type, failing the test with its simple name when
     * there is none.
     */
    private static Fragment only(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
