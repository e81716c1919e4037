/*
 * Exercises the notification board in Robolectric against the server that TestSupport.server()
 * starts before each test. The first test subscribes the installation to channel c2 on the server
 * and then drives MainActivity: it opens the board, follows a row to its post, and sends push
 * broadcasts to watch the board button's icon. The second test builds a NotificationListAdapter on
 * a bare Activity, with posts made by post(), and reads the age text it shows. Views fill
 * asynchronously, so each check on them waits with TestSupport.waitFor.
 */
package com.dorrorio.qafv2;

import static com.dorrorio.qafv2.TestSupport.confirm;
import static com.dorrorio.qafv2.TestSupport.follow;
import static com.dorrorio.qafv2.TestSupport.icon;
import static com.dorrorio.qafv2.TestSupport.row;
import static com.dorrorio.qafv2.TestSupport.rows;
import static com.dorrorio.qafv2.TestSupport.text;
import static com.dorrorio.qafv2.TestSupport.title;
import static com.dorrorio.qafv2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dorrorio.qafv2.controller.ParseUtility;
import com.dorrorio.qafv2.dto.PostDto;
import com.dorrorio.qafv2.view.adapter.NotificationListAdapter;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

/** The notification board and its age column. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    /**
     * One hour in milliseconds (3600 * 1000 = 3,600,000). The int product fits without overflow
     * and is widened to long, so 23 * HOUR and 25 * HOUR are computed as longs.
     */
    private static final long HOUR = 3600 * 1000;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test's app calls and TestSupport.call requests go to a
        // running server.
        TestSupport.server();
    }

    private static PostDto post(long createdTime) {
        // created_time arrives as a bare millisecond count. The registered deserializer turns it
        // into a Date through json.getAsLong(), so post(now - 23 * HOUR) yields a post dated
        // 82,800,000 ms ago.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong()))
                .create().fromJson("{\"title\":\"公告\",\"created_time\":" + createdTime + "}", PostDto.class);
    }

    /** The board lists posts of subscribed channels and a row opens its post; a push flags the button until the board is read. */
    @Test
    public void boardListsSubscribedPostsAndPushFlagsButton() throws Exception {
        MainActivity main = TestSupport.main();
        // Joins c2 on the server directly, before the board opens, so the board has exactly one
        // subscribed channel whose post it can list.
        TestSupport.call("joinChannel", "{\"installation\":\""
                + ParseUtility.getInputInstallation(main).getInstallation() + "\",\"channelId\":\"c2\"}");
        View button = main.findViewById(R.id.mBtnActionBarNotification);
        button.performClick();
        // Accepts the tip that comes up before the board opens.
        confirm();
        assertEquals("通知佈告欄", title(main));
        ListView list = main.findViewById(R.id.mListView);
        // The list fills after a server round trip, so the test polls until the single row is
        // there rather than asserting at once.
        assertTrue(waitFor(() -> rows(list) == 1));
        View post = row(list, 0);
        assertEquals("招募志工", text(post, R.id.tv_notification_title));
        assertEquals("台北市民活動", text(post, R.id.tv_notification_group));
        assertEquals("志工招募", text(post, R.id.tv_notification_channel));
        post.performClick();
        // follow picks up the SinglePostActivity that the row click started, and the test checks
        // that it shows the same post title.
        assertEquals("招募志工", text(follow(main, SinglePostActivity.class).getWindow().getDecorView(), R.id.mTvPostTitle));

        // Grants the permission a push sender holds, then broadcasts a RECEIVE intent the way a
        // push arrives.
        shadowOf(main.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
        main.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        // While the board is still open, the push sets the button's pressed-with-new icon.
        assertTrue(waitFor(() -> icon(button) == R.drawable.btn_notification_normal_new_pressed));
        // Back closes the board, so the next push sets the plain new-post icon instead.
        main.onBackPressed();
        main.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        assertTrue(waitFor(() -> icon(button) == R.drawable.notification_button_new));
        // Opening the nearby overlay and backing out of it must keep the flag: afterwards the
        // title is the group page's again, and the icon still shows new.
        main.findViewById(R.id.mBtnActionBarLocation).performClick();
        // Runs the tasks posted to the main looper so the overlay finishes opening before back is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        assertEquals("台北市民活動", title(main));
        assertEquals(R.drawable.notification_button_new, icon(button));
    }

    /** A board row shows a post's age under 24 hours, and its date from then on. */
    @Test
    public void ageUnderADayThenDate() {
        // A bare Activity is enough context for the adapter; this test makes no server calls.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long now = System.currentTimeMillis();
        NotificationListAdapter adapter = new NotificationListAdapter(activity, R.layout.item_notification_list,
                Arrays.asList(post(now - 23 * HOUR), post(now - 25 * HOUR)));
        // At 23 hours (82,800,000 ms, under 24 hours) the row shows an hour count. At 25 hours
        // (90,000,000 ms) it shows a date and time that must match dd/dd dd:dd.
        assertEquals("23 小時 前", text(adapter.getView(0, null, null), R.id.tv_notification_time));
        assertTrue(text(adapter.getView(1, null, null), R.id.tv_notification_time).matches("\\d\\d/\\d\\d \\d\\d:\\d\\d"));
    }
}
