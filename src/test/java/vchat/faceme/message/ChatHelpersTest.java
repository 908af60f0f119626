/*
 * Drives the gift page end to end under Robolectric. Two fresh users are made, the sender gets
 * credit and connects to IM, and the gift page is routed to with the receiver's record as
 * user_base. A tap on the first gift must then close that page, start the private chat with the
 * receiver and leave a GIFT message in the receiver's inbox at the test backend. Each step waits
 * on a polled condition rather than a fixed delay, and the first gift's picture is put in the
 * image cache before the tap.
 */
package vchat.faceme.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.imageloader.FaceImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImTestSupport;
import vchat.common.provider.ProviderFactory;
import vchat.faceme.message.view.activity.GiftActivity;
import vchat.faceme.message.view.activity.PrivateConversationActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatHelpersTest {

    @Test
    public void aGiftChosenOnTheGiftPageOpensTheChatWhichSendsIt() throws Exception {
        UserInfo me = ChatTestSupport.user("gift-me");
        UserInfo other = ChatTestSupport.user("gift-other");
        ImTestSupport.buy(me, 8001);
        ImTestSupport.connectAs(me);
        // The receiver's record comes from the relation provider, run through ImTestSupport.off.
        // The chat that opens later is expected to target this user's ryId.
        UserBase receiver = ImTestSupport.off(() -> ProviderFactory.getInstance().getRelationProvider().getUserBaseByRyId(other.ryId));

        GiftActivity page = ChatTestSupport.open(ChatTestSupport.route("/message/gift").withParcelable("user_base", receiver));
        // Three things must hold before the tap: the list exists, it has at least one gift, and
        // the private chargeInfo field (read by reflection) is set.
        ImTestSupport.waitFor(() -> page.findViewById(R.id.gift_list) != null
                && ChatTestSupport.itemCount(page.findViewById(R.id.gift_list)) > 0
                // the balance the screen weighs a gift against (without it, the ad screen opens)
                && ReflectionHelpers.getField(page, "chargeInfo") != null);
        // Fetching the row lays it out, so the click at the end lands on a view that exists.
        View first = ChatTestSupport.row(page.findViewById(R.id.gift_list), 0);
        // on a device the grid's picture fills the image cache; a tap before then does nothing
        String icon = ((vchat.common.entity.GiftBean) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>)
                ((RecyclerView) page.findViewById(R.id.gift_list)).getAdapter()).getData().get(0)).getGiftUrl();
        // Both callbacks are empty because only the cache fill matters, and the wait below polls
        // getCachedFile for the icon URL instead.
        FaceImageView.downloadImage(page, icon, new FaceImageView.IImageDownloadListener() {
            @Override
            public void onSuccess(String path) {
            }

            @Override
            public void onFailure() {
            }
        });
        ImTestSupport.waitFor(() -> FaceImageView.getCachedFile(icon) != null);
        first.performClick();
        // The page is checked right after the click, before the started chat is built, so a send
        // that does not finish the page fails here.
        assertTrue(page.isFinishing());
        PrivateConversationActivity chat = ChatTestSupport.started();
        assertEquals(other.ryId, chat.getIntent().getStringExtra("targetId"));
        // awaitInbox scans the receiver's inbox from the newest message and returns the parsed
        // content of the latest GIFT. An empty object would mean that content carried no fields.
        JSONObject gift = ChatTestSupport.awaitInbox(other.ryId, "GIFT");
        assertTrue(gift.toString(), gift.length() > 0);
    }
}
