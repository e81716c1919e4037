/*
 * Tests the group page (GroupFragment) that TestSupport.page opens inside MainActivity: its
 * channel rows, content buttons, header image, refresh, and the subscribe button's round trip with
 * the server. joined() checks the server's side by asking, through TestSupport.call, for group
 * g1's channels and reading is_join for this installation. One test reaches the fragment's private
 * channel callback by reflection and feeds it a result directly. Another stops the server to force
 * a failed join and restarts it in a finally block. The badge test writes the channelTitleList
 * file and sets ChannelPostStatus before the page is built, because the rows read it when they are
 * drawn.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorrorio.qafv2.controller.ParseUtility;
import com.dorrorio.qafv2.dto.ChannelDto;
import com.dorrorio.qafv2.dto.ResultsDto;
import com.dorrorio.qafv2.restClient.ChannelPostStatus;
import com.dorrorio.qafv2.view.fragment.GroupFragment;
import com.dorrorio.qafv2.view.pullToRefresh.SwipyRefreshLayoutDirection;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import retrofit.Callback;

/** A group page, its content screens and subscribing to its channels. */
@RunWith(RobolectricTestRunner.class)
public class GroupPageTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    private static String installation(MainActivity main) {
        // The installation id is what the server keys subscriptions on; every join and lookup in
        // this class sends it.
        return ParseUtility.getInputInstallation(main).getInstallation();
    }

    /** Whether the server records this installation in the g1 channel. */
    private static boolean joined(MainActivity main, String channel) throws Exception {
        // Asks the server for group g1's channels, each with an is_join flag for this
        // installation.
        String answer = TestSupport.call("getGroupChannels",
                "{\"installation\":\"" + installation(main) + "\",\"group\":\"g1\"}");
        // Looks through the result array for the matching id and returns that entry's is_join.
        for (JsonElement c : JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("result")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(channel)) {
                return c.getAsJsonObject().get("is_join").getAsBoolean();
            }
        }
        // A channel missing from the answer fails the test instead of returning false, so an
        // absent channel is never read as "not joined".
        throw new AssertionError("no channel " + channel);
    }

    private static View subscribe(View row) {
        return row.findViewById(R.id.btn_subscribe);
    }

    /** The page shows its header image, content buttons and event channels; a pull reloads them. */
    @Test
    public void groupPageShowsHeaderContentsAndChannels() throws Exception {
        MainActivity main = TestSupport.main();
        GroupFragment page = TestSupport.page(main);
        ListView channels = page.getView().findViewById(R.id.listView);
        // Group g1 has three channel rows. Row 0 shows the channel title and its newest post title
        // ("活動影片").
        assertEquals(3, rows(channels));
        assertEquals("活動公告", text(row(channels, 0), R.id.tv_title));
        assertEquals("活動影片", text(row(channels, 0), R.id.tv_message));
        assertEquals("使用說明", text(row(channels, 2), R.id.tv_title));
        LinearLayout contents = page.getView().findViewById(R.id.sticky_content);
        assertEquals("官方網站", ((Button) contents.getChildAt(0)).getText().toString());
        // The third content button is visible and the fourth is GONE.
        assertEquals(View.VISIBLE, contents.getChildAt(2).getVisibility());
        assertEquals(View.GONE, contents.getChildAt(3).getVisibility());
        ImageView header = page.getView().findViewById(R.id.itemTop);
        // The header image loads asynchronously, so the test polls until it has a drawable.
        assertTrue(waitFor(() -> header.getDrawable() != null));

        // Joins c3 on the server without going through the page, so only a reload can make row 2
        // show it.
        TestSupport.call("joinChannel", "{\"installation\":\"" + installation(main) + "\",\"channelId\":\"c3\"}");
        page.onRefresh(SwipyRefreshLayoutDirection.TOP);
        // After the top pull, row 2's button must switch to the subscribed icon.
        assertTrue(waitFor(() -> icon(subscribe(row(channels, 2))) == R.drawable.btn_subscribe_channel));
    }

    /** A fetch that empties the channel list redraws the page, though the page started from an empty list. */
    @Test
    public void fetchThatEmptiesChannelsRedrawsPage() throws Exception {
        GroupFragment page = TestSupport.page(TestSupport.main());
        ListView channels = page.getView().findViewById(R.id.listView);
        // The callback is a private field, so reflection is the only way for the test to hand it a
        // result without the server.
        Field field = GroupFragment.class.getDeclaredField("mGroupChannelCallback");
        field.setAccessible(true);
        Callback<ResultsDto<ChannelDto>> fetched = (Callback<ResultsDto<ChannelDto>>) field.get(page);
        // Gson's fromJson reads leniently, so the single-quoted JSON parses into a result holding
        // an empty channel list.
        ResultsDto<ChannelDto> none = new Gson().fromJson("{'result':[]}", new TypeToken<ResultsDto<ChannelDto>>() { }.getType());
        fetched.success(none, null);
        assertEquals(0, rows(channels));
        // The ListView's own count must match its adapter's. That holds only if the list was told
        // about the change and redrew, rather than keeping the three rows it had.
        assertEquals(channels.getAdapter().getCount(), channels.getCount());
    }

    /** Content buttons open a link in a web view, an image with its caption (tap: full image), or text. */
    @Test
    public void groupContentsOpenLinkImageAndText() throws Exception {
        MainActivity main = TestSupport.main();
        LinearLayout contents = TestSupport.page(main).getView().findViewById(R.id.sticky_content);
        // Child 0 is a link: it opens GroupContentActivity, whose WebView loads the URL under the
        // button's title.
        contents.getChildAt(0).performClick();
        GroupContentActivity link = follow(main, GroupContentActivity.class);
        assertEquals("官方網站", title(link));
        assertEquals("https://www.gov.taipei/", shadowOf((WebView) link.findViewById(R.id.mWebView)).getLastLoadedUrl());

        // Child 1 is an image with a caption. The test waits for the picture's click listener
        // before tapping it, and the tap brings up the full-image view.
        contents.getChildAt(1).performClick();
        GroupContentActivity image = follow(main, GroupContentActivity.class);
        assertEquals("本月活動海報", text(image.getWindow().getDecorView(), R.id.mIvGroupContentText));
        ImageView picture = image.findViewById(R.id.mIvGroupContentImage);
        assertTrue(waitFor(picture::hasOnClickListeners));
        picture.performClick();
        assertTrue(waitFor(() -> image.findViewById(R.id.notification_image) != null));

        // Child 2 is plain text, shown in the same text view the image screen uses for its
        // caption.
        contents.getChildAt(2).performClick();
        GroupContentActivity text = follow(main, GroupContentActivity.class);
        assertEquals("我們是台北市的市民活動中心，歡迎訂閱頻道。", text(text.getWindow().getDecorView(), R.id.mIvGroupContentText));
    }

    /** The first tap shows tutorial 2; then a tap subscribes and the next unsubscribes, on the server too. */
    @Test
    public void subscribeAndUnsubscribeChannel() throws Exception {
        MainActivity main = TestSupport.main();
        ListView channels = TestSupport.page(main).getView().findViewById(R.id.listView);
        // The first tap only brings up tutorial 2, so after confirm() the server still shows c2 as
        // not joined.
        subscribe(row(channels, 1)).performClick();
        confirm();
        assertFalse(joined(main, "c2"));

        subscribe(row(channels, 1)).performClick();
        // The join reaches the server asynchronously, so the test polls joined() before checking
        // the icon.
        assertTrue(waitFor(() -> joined(main, "c2")));
        assertEquals(R.drawable.btn_subscribe_channel, icon(subscribe(row(channels, 1))));
        // A tap on a subscribed row unsubscribes it, on the server and on the button icon alike.
        subscribe(row(channels, 1)).performClick();
        assertTrue(waitFor(() -> !joined(main, "c2")));
        assertEquals(R.drawable.btn_notsubscribe_channel, icon(subscribe(row(channels, 1))));
    }

    /** A join the server already holds stays; one that fails (server unreachable) reverts the button. */
    @Test
    public void failedJoinRevertsButAlreadyJoinedStays() throws Exception {
        MainActivity main = TestSupport.main();
        ListView channels = TestSupport.page(main).getView().findViewById(R.id.listView);
        // Spends the first tap on the tutorial, as in the previous test, so the next tap sends a
        // join.
        subscribe(row(channels, 1)).performClick();
        confirm();

        // Puts the join on the server first, so the app's own join finds it already held.
        TestSupport.call("joinChannel", "{\"installation\":\"" + installation(main) + "\",\"channelId\":\"c2\"}");
        // A one-element array lets the anonymous observer count changes, since a captured local
        // must be effectively final.
        int[] changes = {0};
        channels.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        View c2 = row(channels, 1);
        subscribe(c2).performClick();
        // Reads the row only after the adapter has reported two changes. The tip then says
        // subscribed and the icon stays on subscribed.
        assertTrue(waitFor(() -> changes[0] == 2));
        assertEquals("已訂閱推播", text(c2, R.id.tv_subscribe_tip));
        assertEquals(R.drawable.btn_subscribe_channel, icon(subscribe(row(channels, 1))));

        // With the server stopped, the c3 join cannot reach it. The finally block restarts the
        // server even if an assertion fails.
        TestSupport.stopServer();
        try {
            View c3 = row(channels, 2);
            subscribe(c3).performClick();
            // The failure sets the row's tip to the failure text and returns the button to the
            // not-subscribed icon.
            assertTrue(waitFor(() -> "訂閱失敗".equals(text(c3, R.id.tv_subscribe_tip))));
            assertEquals(R.drawable.btn_notsubscribe_channel, icon(subscribe(row(channels, 2))));
        } finally {
            TestSupport.server();
        }
    }

    /** ChannelPostStatus: a row has the new-post badge while its newest post title differs from the last seen. */
    @Test
    public void newPostBadgeWhileNewestTitleUnseen() throws Exception {
        // An unreadable file of seen titles counts as none seen and is replaced at the next update.
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("channelTitleList", 0)) {
            // Mode 0 is Context.MODE_PRIVATE. The bytes are not a readable table, so
            // ChannelPostStatus starts with no seen titles.
            out.write("not a table".getBytes(StandardCharsets.UTF_8));
        }
        // Records seen titles before the page is built, so the rows read them when drawn. c1 last
        // saw "活動影片", its newest title, so row 0 has no badge. c2 saw an older title, so it has a
        // badge, and c3 was never recorded, so it has one too.
        ChannelPostStatus status = ChannelPostStatus.getInstance(RuntimeEnvironment.getApplication());
        status.updateChannel("c1", "活動影片");
        status.updateChannel("c2", "舊的招募");
        ListView channels = TestSupport.page(TestSupport.main()).getView().findViewById(R.id.listView);
        assertEquals(View.INVISIBLE, row(channels, 0).findViewById(R.id.iv_channel_icon_new).getVisibility());
        assertEquals(View.VISIBLE, row(channels, 1).findViewById(R.id.iv_channel_icon_new).getVisibility());
        assertEquals(View.VISIBLE, row(channels, 2).findViewById(R.id.iv_channel_icon_new).getVisibility());
    }
}
