/*
 * Checks the app link that waits to be opened by the home screen. A main-page link with a type
 * query names a tab, while other links leave the type at 0. jumpToPending starts a view intent for
 * the link once and then forgets it. getIntentUri hands back an intent's link only when the intent
 * has both the view action and data. The manager is a single shared instance, so each test clears
 * what it left pending.
 */
package vchat.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The deferred app link that a push or a launch intent leaves for the main screen: what it asks
 * for, and that the jump to it happens once.
 */
@RunWith(RobolectricTestRunner.class)

public class SchemeManagerTest {

    /**
     * The instance is shared by all tests in this JVM, so a pending link left behind here would
     * still be pending in the next test without the tearDown below.
     */
    private final SchemeManager schemes = SchemeManager.getInstance();

    @After
    public void tearDown() {
        schemes.clearPendingScheme();
    }

    @Test
    public void pendingMainPageSchemeNamesItsTab() {
        // The type query value 3 is read back by getPendingType.
        schemes.setPendingScheme("demoapp://app.example/mainpage?type=3");

        assertTrue(schemes.hasPendingMainPage());
        assertEquals(3, schemes.getPendingType());

        // A new link replaces the earlier one; a conversation link is not a main-page link, so the
        // type falls back to 0.
        schemes.setPendingScheme(schemes.privateConversationUrl("ry42"));
        assertFalse(schemes.hasPendingMainPage());
        assertEquals(0, schemes.getPendingType());
        assertTrue(schemes.isAppScheme(schemes.privateConversationUrl("ry42")));
        // Only links built by the manager count as app links; an https link is refused even when
        // its path is mainpage.
        assertFalse(schemes.isAppScheme("https://example.org/mainpage"));
    }

    @Test
    public void pendingJumpOpensTheLinkOnce() {
        // An ordinary activity, fully set up, serves as the screen the jump starts from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(home);
        String link = schemes.groupConversationUrl("group7");
        schemes.setPendingScheme(link);

        schemes.jumpToPending(home);

        Intent started = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(link), started.getData());
        // The link builder puts the group id in the targetId query parameter.
        assertEquals("group7", schemes.getUriQueryParameter(started.getData(), "targetId"));

        // The first jump cleared the pending link, so a second jump starts nothing and the type
        // reads 0.
        schemes.jumpToPending(home);
        assertNull(shadow.getNextStartedActivity());
        assertEquals(0, schemes.getPendingType());
    }

    @Test
    public void intentUriNeedsActionAndScheme() {
        Uri link = Uri.parse(schemes.videoCallUrl());

        assertEquals(link, schemes.getIntentUri(new Intent(Intent.ACTION_VIEW, link)));
        // Data without the view action is refused, and so is the view action without data.
        assertNull(schemes.getIntentUri(new Intent().setData(link)));
        assertNull(schemes.getIntentUri(new Intent(Intent.ACTION_MAIN)));
        // A null Uri gives null rather than throwing.
        assertNull(schemes.getUriQueryParameter(null, "targetId"));
    }
}
