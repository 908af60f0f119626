/*
 * Hosts NewbieFragment and NearbyFragment in a bare FragmentActivity and reads their RecyclerView
 * row counts; show and rows are shared with other test classes. The Nearby test first has another
 * user report a location near the device's later fix. It then checks the GPS error view while no
 * fix exists, sets a last known GPS location, clicks the error view's button, and expects rows.
 */
package vchat.contacts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.contacts.R;

/**
 * The Home tab's lists as its pager shows them, against the backend stand-in: Newbie lists the
 * newest users, Nearby the users nearest to the device (or the GPS error without a location).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    /**
     * Builds a fresh FragmentActivity through its full setup for each call and adds the fragment
     * to android.R.id.content with commitNow, so the fragment's view exists when this returns.
     */
    public static <F extends Fragment> F show(F fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    static int rows(Fragment fragment) {
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        // Zero while the RecyclerView has no adapter yet, so waits on rows can begin before the
        // list is set up.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void newbieListsTheOtherUsers() throws Exception {
        ImTestSupport.start();
        ImTestSupport.login("home-newbie-other");
        UserInfo me = ImTestSupport.login("home-newbie-me");
        UserManager.getInstance().setUserInfo(me);

        NewbieFragment newbie = show(new NewbieFragment());

        ImTestSupport.waitFor(() -> rows(newbie) > 0);
        // Raw cast to the BaseQuickAdapter to read its data list; the first row is expected to
        // have type 2 and a user other than the logged-in one.
        MainChildContract.Item first = ((com.chad.library.adapter.base.BaseQuickAdapter<MainChildContract.Item, ?>)
                ((RecyclerView) newbie.requireView().findViewById(R.id.recycler_view)).getAdapter()).getData().get(0);
        assertEquals(2, first.getType());
        assertTrue(first.getUserItem().getUser().getUserId() != me.userId);
    }

    @Test
    public void nearbyNeedsALocation() throws Exception {
        ImTestSupport.start();
        UserInfo other = ImTestSupport.login("home-nearby-other");
        UserManager.getInstance().setUserInfo(other);
        // Still as the other user, posts coordinates 1.31, 103.81 with type 2 and page 1, which
        // puts that user about 0.01 degrees from the device fix set below.
        ImTestSupport.off(() -> com.kevin.core.http.net.RestClient.builder().setUrl("/matche/user/userApi/information")
                .addParam("type", 2).addParam("page", 1).addParam("latitude", 1.31).addParam("longitude", 103.81)
                .buildSync(Object.class).execute());
        UserInfo me = ImTestSupport.login("home-nearby-me");
        UserManager.getInstance().setUserInfo(me);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

        NearbyFragment noFix = show(new NearbyFragment());
        // With no GPS provider enabled and no known location, the fragment shows the GPS error and
        // no rows.
        ImTestSupport.waitFor(() -> noFix.requireView().findViewById(R.id.gps_error_view).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(noFix));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.3);
        here.setLongitude(103.8);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ((vchat.common.widget.ErrorView) noFix.requireView().findViewById(R.id.gps_error_view)).getBtn().performClick();
        ImTestSupport.waitFor(() -> rows(noFix) > 0);
    }
}
