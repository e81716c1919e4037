/*
 * Covers InitializationActivity's routing, the store update dialog and the main screen's double
 * back press to exit, against the server that TestSupport.server prepares. splashToMain builds the
 * splash and follows it to MainActivity. Server outages are simulated by
 * TestSupport.whileServerDown, and the installation's groups are changed through TestSupport.call.
 */
package com.dorrorio.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** The splash, the update dialog and leaving; with the splash's fallback. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.server();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.mTvActionBarTitle)).getText().toString();
    }

    private static MainActivity splashToMain() throws Exception {
        return TestSupport.follow(Robolectric.buildActivity(InitializationActivity.class).setup().get(),
                MainActivity.class);
    }

    @Test
    public void splashOpensAddGroupScreenThenTheInstallationsGroups() throws Exception {
        // With no groups, the main screen goes straight on to the editor, which shows the no-group
        // tip.
        MainActivity empty = TestSupport.start();
        GroupEditingActivity editor = TestSupport.follow(empty, GroupEditingActivity.class);
        assertEquals(editor.getString(R.string.tip_no_group),
                ((TextView) editor.findViewById(R.id.mTvTip)).getText().toString());

        // After g2 is added on the server, a fresh splash must load it and the main screen must
        // show it.
        TestSupport.call("POST", "/2/installations/" + TestSupport.installation() + "/groups/g2", "{}");
        assertEquals("大安社區", title(splashToMain()));
    }

    @Test
    public void splashReturnsToRunningMainScreen() throws Exception {
        // A running task whose base is MainActivity makes the splash finish at once and start an
        // intent with no extras.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        InitializationActivity splash = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity().getExtras());
        // For two seconds, the main looper is advanced in 20 ms steps while real time also passes,
        // so both delayed posts and background work get a chance. Nothing further may be started.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashFallsBackToStoredGroupsWhenServerIsDown() throws Exception {
        // Starting with g2 first stores it locally, so the splash can fall back to it while the
        // server is down.
        TestSupport.start("g2");
        TestSupport.whileServerDown(() -> {
            InitializationActivity splash = Robolectric.buildActivity(InitializationActivity.class).setup().get();
            assertEquals("大安社區", title(TestSupport.follow(splash, MainActivity.class)));
            assertTrue(splash.isFinishing());
            return null;
        });
    }

    @Test
    public void newerStoreVersionShowsUpdateDialog() throws Exception {
        // The update check reads the store version from this property; it is cleared in finally so
        // that other tests keep their default.
        System.setProperty("updatechecker.store.version", "9.9");
        try {
            InitializationActivity splash = Robolectric.buildActivity(InitializationActivity.class).setup().get();
            assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(splash.getString(R.string.dialog_update_message), shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("market://details?id=com.dorrorio.two",
                    shadowOf(splash).getNextStartedActivity().getDataString());
            // The positive button must start exactly one activity, the store page.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            System.clearProperty("updatechecker.store.version");
        }
    }

    @Test
    public void twoBackPressesWithinDelayLeave() throws Exception {
        MainActivity main = TestSupport.start("g1");
        main.onBackPressed();
        assertEquals(main.getString(R.string.title_comfirm_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backPressAfterDelayOnlyWarnsAgain() throws Exception {
        MainActivity main = TestSupport.start("g1");
        main.onBackPressed();
        // 1600 ms passes the exit window, so the second press only shows the warning again: two
        // toasts, and no finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
