/*
 * Checks the diamond rules for chats and calls. In the first test a user buys a product, sends a
 * gift that leaves one diamond, and the charge info fetched for chatting with another user is then
 * run through the message and call checks, including which screen a failed check opens. In the
 * second, the "not enough diamonds" dialog is shown twice in the same activity: the first showing
 * has no visible cancel button and its OK opens the recharge page, the second shows the games
 * button.
 */
package vchat.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vchat.common.R;
import vchat.common.ad.AdDialogActivity;
import vchat.common.entity.ChargeInfo;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.web.constant.WebConstant;

/**
 * Pay-per-message and call price checks against the balance the backend stand-in answers, and the
 * "not enough diamonds" dialog: recharge only the first time, with the game button afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDiamondManagerTest {

    /**
     * Depth-first search of the view tree: true at the first TextView whose text equals the given
     * text exactly, false for any other view or when nothing matches; contentEquals compares
     * characters, so styled text still matches.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof android.widget.TextView) {
            return text.contentEquals(((android.widget.TextView) v).getText());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aShortBalanceUsesFreeMessagesButSendsCallsToTheNotEnoughDiamondsScreen() throws Exception {
        ImTestSupport.start();
        UserInfo other = ImTestSupport.login("charge-to-" + System.nanoTime());
        // The user logged in last is made current, so the purchase, gift and charge requests are
        // made as this user.
        UserInfo me = ImTestSupport.login("charge-" + System.nanoTime());
        UserManager.getInstance().setUserInfo(me);
        ImTestSupport.buy(me, 8001);
        // The purchase of 8001 and this gift of 59 leave a balance of 1, as asserted below.
        ImTestSupport.off(() -> RestClient.builder().setUrl("/matche.paycenter/payCenterApi/sendGift")
                .addParam("to_user_id", other.userId).addParam("gift_id", 1).addParam("num", 59).buildSync(Object.class).execute());
        // Charge info for chatting with the other user; it carries the balance the checks below
        // use.
        ChargeInfo charge = ImTestSupport.off(() -> RestClient.builder().setUrl("/matche.paycenter/payCenterApi/getChargeInfoAndDiamond")
                .addParam("to_user_id", other.userId).buildSync(ChargeInfo.class).execute());
        AppCompatActivity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        assertEquals(1, charge.getDiamond());
        // With one diamond a message may still be sent on a free chance.
        assertTrue(MessageDiamondManager.hasFreeMessageChance(charge));
        assertTrue(MessageDiamondManager.canSendMessage(chat, charge));
        // A price of 10 is more than the balance of 1.
        assertFalse(MessageDiamondManager.hasEnoughDiamond(chat, 10, charge));
        assertTrue(MessageDiamondManager.checkDiamondEnough(chat, 0, charge));
        // A passing check opens nothing.
        assertNull(shadowOf(chat).getNextStartedActivity());
        // A price of 40 fails the check, and the failure opens AdDialogActivity.
        assertFalse(MessageDiamondManager.checkDiamondEnough(chat, 40, charge));
        assertEquals(AdDialogActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notEnoughDiamondsDialogOffersRechargeFirstAndGamesAfterwards() throws Exception {
        ImTestSupport.start();
        UserManager.getInstance().setUserInfo(ImTestSupport.login("insufficient-" + System.nanoTime()));
        // The recharge address asserted below comes from this config.
        ConfigManager.getInstance().setConfigInfo(ImTestSupport.off(() -> RestClient.builder()
                .setUrl("/matche/common/commonApi/AppStart").buildSync(ConfigInfo.class).execute()));
        AppCompatActivity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        MessageDiamondManager.showInsufficientDialog(chat, R.string.videocall_insufficient_hint, "1");
        Dialog first = ShadowDialog.getLatestDialog();
        // On the first showing the cancel button is either absent or not visible.
        assertTrue(first.findViewById(R.id.btn_cancel) == null || first.findViewById(R.id.btn_cancel).getVisibility() != View.VISIBLE);
        // OK opens the recharge page; the "1" given to showInsufficientDialog comes out as
        // "?from=1".
        first.findViewById(R.id.btn_ok).performClick();
        Intent recharge = shadowOf(chat).getNextStartedActivity();
        assertEquals(ConfigManager.getInstance().getConfigInfo().h5.recharge + "?from=1",
                recharge.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL));

        // The same dialog shown again now has a visible cancel button labelled with the play-games
        // text.
        MessageDiamondManager.showInsufficientDialog(chat, R.string.videocall_insufficient_hint, "1");
        Dialog later = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, later.findViewById(R.id.btn_cancel).getVisibility());
        assertTrue(hasText(later.findViewById(R.id.btn_cancel), chat.getString(R.string.play_games_get_more)));
    }
}
