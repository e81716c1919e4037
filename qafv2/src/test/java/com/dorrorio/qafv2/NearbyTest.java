package com.dorrorio.qafv2;

import static com.dorrorio.qafv2.TestSupport.confirm;
import static com.dorrorio.qafv2.TestSupport.row;
import static com.dorrorio.qafv2.TestSupport.rows;
import static com.dorrorio.qafv2.TestSupport.text;
import static com.dorrorio.qafv2.TestSupport.title;
import static com.dorrorio.qafv2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.view.View;
import android.widget.ListView;

import com.dorrorio.qafv2.view.fragment.LocationFragment;
import com.dorrorio.qafv2.view.pullToRefresh.SwipyRefreshLayoutDirection;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The nearby overlay and the distance rule. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NearbyTest.LastLocation.class)
public class NearbyTest {

    /** The device's last fix, as Play services' fused location provider hands it to the app (none here by itself). */
    @Implements(className = "com.google.android.gms.internal.location.zzq")
    public static class LastLocation {
        static Location fix;

        @Implementation
        public Location getLastLocation(GoogleApiClient client) {
            return fix;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        LastLocation.fix = null;
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** Opens the nearby overlay, accepts its tip and waits for its channels. */
    private static ListView nearby(MainActivity main) throws Exception {
        main.findViewById(R.id.mBtnActionBarLocation).performClick();
        confirm();
        ListView list = main.findViewById(R.id.mListView);
        assertTrue(waitFor(() -> rows(list) == 3));
        return list;
    }

    /** The overlay lists the location channels nearest first, with the distance from the device's fix. */
    @Test
    public void nearbyListsChannelsWithDistance() throws Exception {
        LastLocation.fix = at(25.04, 121.52);
        MainActivity main = TestSupport.main();
        ListView list = nearby(main);
        assertEquals("附近頻道", title(main));
        View first = row(list, 0);
        assertEquals("台北車站服務台", text(first, R.id.tv_title));
        assertEquals("台北車站", text(first, R.id.tv_message));
        assertEquals("0.9 公里", text(first, R.id.tv_channel_distance));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_channel_distance).getVisibility());
        assertEquals("信義市集", text(row(list, 2), R.id.tv_title));
    }

    /** The distance shows only when the device has a fix within 400 km of the channel; a recycled row drops it. */
    @Test
    public void noDistanceWithoutFixOrFarAway() throws Exception {
        LastLocation.fix = at(25.04, 121.52);
        MainActivity main = TestSupport.main();
        ListView list = nearby(main);
        View shown = row(list, 0);
        LocationFragment nearby = (LocationFragment) main.getSupportFragmentManager().findFragmentById(R.id.llContainer);

        LastLocation.fix = null;
        nearby.onRefresh(SwipyRefreshLayoutDirection.TOP);
        View recycled = list.getAdapter().getView(list.getHeaderViewsCount(), shown, list);
        assertEquals(View.INVISIBLE, recycled.findViewById(R.id.ll_channel_distance).getVisibility());

        LastLocation.fix = at(22.0, 118.0);
        nearby.onRefresh(SwipyRefreshLayoutDirection.TOP);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.ll_channel_distance).getVisibility());
    }

    /** An event row recycled as a location row keeps no subscribe action of the event channel. */
    @Test
    public void recycledEventRowSubscribesNothing() throws Exception {
        MainActivity main = TestSupport.main();
        ListView events = TestSupport.page(main).getView().findViewById(R.id.listView);
        ListView list = nearby(main);
        View event = row(events, 0);
        assertTrue(event.findViewById(R.id.btn_subscribe).hasOnClickListeners());
        View recycled = list.getAdapter().getView(list.getHeaderViewsCount(), event, list);
        assertEquals("台北車站服務台", text(recycled, R.id.tv_title));
        assertFalse(recycled.findViewById(R.id.btn_subscribe).hasOnClickListeners());
    }
}
