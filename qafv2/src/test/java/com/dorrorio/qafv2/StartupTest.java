/*
 * Drives the app's launch path in Robolectric. Each test builds InitializationActivity through
 * splash(), then TestSupport.follow loops the main looper until an activity is started and brings
 * up MainActivity from that intent. setUp starts the local server and clears the app's
 * process-wide singletons before every test. Within one test, what an earlier activity saved
 * carries into later ones, such as the cached groups and the tutorial choice.
 */
package com.dorrorio.qafv2;

import static com.dorrorio.qafv2.TestSupport.follow;
import static com.dorrorio.qafv2.TestSupport.title;
import static com.dorrorio.qafv2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/** The splash and the first-run tutorial. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() throws Exception {
        // Resets the server and the singletons so each test starts as a fresh install; otherwise a
        // singleton could keep an earlier test's context and data.
        TestSupport.server();
    }

    /**
     * setup() runs create, start and resume, so loading starts at once. Its result appears only
     * once the main looper runs, as follow and waitFor do.
     */
    private static InitializationActivity splash() {
        return Robolectric.buildActivity(InitializationActivity.class).setup().get();
    }

    /** The splash loads this installation's groups and opens the main screen, a page a group. */
    @Test
    public void splashOpensMainScreenWithUserGroups() throws Exception {
        InitializationActivity splash = splash();
        // Fails inside follow unless the started intent names MainActivity.
        MainActivity main = follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        // The count of 2 and this title come from the groups the local server returns to a new
        // installation.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("台北市民活動", title(main));
    }

    /** With the server down the splash uses the cached groups, or with none shows the error. */
    @Test
    public void serverDownUsesCachedGroupsElseErrorDialog() throws Exception {
        // Stopped before the first splash, with nothing cached yet, loading fails: the error
        // dialog shows and no activity starts.
        TestSupport.stopServer();
        try {
            InitializationActivity splash = splash();
            // waitFor gives up after ten seconds and returns false, which fails this assert.
            assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(error.isShowing());
            assertEquals(splash.getString(R.string.error_load_groups), shadowOf(error).getMessage());
            assertNull(shadowOf(splash).getNextStartedActivity());

            // A successful start with the server back writes the cached groups. After the server
            // stops again, the third splash can rely on that cache alone.
            TestSupport.server();
            follow(splash(), MainActivity.class);
            TestSupport.stopServer();
            InitializationActivity offline = splash();
            MainActivity main = follow(offline, MainActivity.class);
            assertTrue(offline.isFinishing());
            assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        } finally {
            // Leaves the server running whether or not an assertion above failed.
            TestSupport.server();
        }
    }

    /** With the main screen already the root of a task, the splash only returns to it and loads nothing. */
    @Test
    public void splashReturnsToRunningMainScreen() throws Exception {
        // A fake task list whose base activity is MainActivity makes the splash see the main
        // screen as already running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        InitializationActivity splash = splash();
        assertTrue(splash.isFinishing());
        // The intent it starts has no extras, so no group list is passed and it only brings the
        // running screen forward.
        assertNull(shadowOf(splash).getNextStartedActivity().getExtras());
        // Runs the looper for two whole seconds, not until a condition holds, because the test
        // checks that nothing more happens. A late load would start a second activity here.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Leaving the tutorial closes the app; at the next start OK enters, and it shows no more. */
    @Test
    public void tutorialLeaveClosesOkIsRemembered() throws Exception {
        MainActivity first = follow(splash(), MainActivity.class);
        // Cancelling the tutorial dialog stands for the user leaving it.
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(waitFor(first::isFinishing));

        // Reusing the first intent gives the same group extras without going through the splash.
        // The tutorial shows again because leaving saved nothing.
        MainActivity second = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup().get();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        tutorial.findViewById(R.id.btn_dialog_comfirm).performClick();
        assertTrue(waitFor(() -> !tutorial.isShowing()));
        assertFalse(second.isFinishing());

        Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
        // If the third start had shown the tutorial, a new dialog would be the latest. The same
        // instance proves none was created.
        assertSame(tutorial, ShadowDialog.getLatestDialog());
    }
}
