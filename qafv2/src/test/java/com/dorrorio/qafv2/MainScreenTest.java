/*
 * Drives MainActivity, from TestSupport.main, against the server started in setUp. The tests cover
 * the group pager, the navigation drawer, drawer selection by group id, and the back-button rule.
 * Back first closes an open overlay. After that, one press shows a toast, and a second press
 * finishes the activity only within 1.5 seconds of the first. The timing is controlled through the
 * Robolectric main looper's clock.
 */
package com.dorrorio.qafv2;

import static com.dorrorio.qafv2.TestSupport.confirm;
import static com.dorrorio.qafv2.TestSupport.text;
import static com.dorrorio.qafv2.TestSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dorrorio.qafv2.dto.GroupDto;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen: group pages and drawer, back and leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /** A swipe retitles the bar; the drawer lists the groups and picking one shows its page. */
    @Test
    public void swipeAndDrawerShowGroupPages() throws Exception {
        MainActivity main = TestSupport.main();
        ViewPager pager = main.findViewById(R.id.pager);
        // Page 1 is the second group, and moving to it retitles the bar.
        pager.setCurrentItem(1);
        assertEquals("大安社區", title(main));

        main.findViewById(R.id.mBtnActionBarDrawer).performClick();
        // The drawer fragment's root view is itself the ListView of groups.
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer).getView();
        assertEquals(2, drawer.getCount());
        View first = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("台北市民活動", text(first, R.id.tv_group_name));
        // Picking row 0 moves the pager to item 0 and sets its group's title.
        drawer.performItemClick(first, 0, 0);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("台北市民活動", title(main));
    }

    /** MainActivity.mappingGroupIndex: a group is found by id ignoring case; an unknown one keeps the title in step. */
    @Test
    public void drawerGroupFoundByIdIgnoringCase() throws Exception {
        MainActivity main = TestSupport.main();
        ViewPager pager = main.findViewById(R.id.pager);
        // The GroupDto carries only an id. "G2" matches group g2 ignoring case, which is pager
        // item 1.
        main.onNavigationDrawerItemSelected(new Gson().fromJson("{\"id\":\"G2\"}", GroupDto.class));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("大安社區", title(main));

        pager.setCurrentItem(0);
        // g9 matches no group. The pager still ends on item 1, and the title matches that page,
        // not the one the pager was on.
        main.onNavigationDrawerItemSelected(new Gson().fromJson("{\"id\":\"g9\"}", GroupDto.class));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("大安社區", title(main));
    }

    /** Back closes an open overlay; then two presses within 1.5 s leave. */
    @Test
    public void backClosesOverlayThenTwoQuickPressesLeave() throws Exception {
        MainActivity main = TestSupport.main();
        main.findViewById(R.id.mBtnActionBarNotification).performClick();
        confirm();
        assertEquals("通知佈告欄", title(main));
        // The first back closes the board overlay: the container hides, the pager shows, and the
        // group title returns.
        main.onBackPressed();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.llContainer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());
        assertEquals("台北市民活動", title(main));

        // With no overlay open, one back press only shows the exit toast.
        main.onBackPressed();
        assertEquals("再按一次返回鍵離開", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The looper clock has not moved since the toast, so this press falls within 1.5 s and
        // finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** A second back more than 1.5 s after the first only warns again. */
    @Test
    public void slowSecondBackStays() throws Exception {
        MainActivity main = TestSupport.main();
        main.onBackPressed();
        // Moves the clock 1,600 ms, past the 1.5 s window, so the next press counts as a first
        // press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }
}
