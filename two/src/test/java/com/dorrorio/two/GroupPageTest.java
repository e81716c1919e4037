/*
 * Robolectric tests of the group page and the group content screen, run against the backend server
 * from TestSupport. Each page test starts MainActivity on group g1, takes the first page of its
 * pager once channel rows have arrived, and reads rows through the list adapter. Subscribe clicks
 * are checked on two sides: the button drawable on the page, and is_join in the server's
 * getGroupChannels answer for this installation. The server is also changed behind the page's
 * back, or made unreachable, to check what a refresh and a failed join show. The content screen is
 * built from a GroupContentDto extra of type text, link or image.
 */
package com.dorrorio.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorio.two.dto.ChannelDto;
import com.dorrorio.two.restClient.ChannelPostStatus;
import com.dorrorio.two.dto.GroupContentDto;
import com.dorrorio.two.view.adapter.ChannelListAdapter;
import com.dorrorio.two.view.fragment.GroupFragment;
import com.dorrorio.two.view.pullToRefresh.SwipyRefreshLayoutDirection;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A group page with its channels and subscriptions, and a group content screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupPageTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.server();
    }

    /** The first group page of the main screen, once its channels have arrived. */
    private static Fragment firstPage(MainActivity main) throws Exception {
        // The group pages hang off the fragment tagged "two"; instantiateItem at position 0 hands
        // back the first page's fragment rather than making a new one.
        ViewPager pager = main.getSupportFragmentManager().findFragmentByTag("two").getView().findViewById(R.id.pager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        // Row 0 is the header, so a count above 1 means at least one channel row has come from the
        // server.
        assertTrue(TestSupport.waitFor(() -> channels(page).getAdapter().getCount() > 1));
        return page;
    }

    private static ListView channels(Fragment page) {
        return page.getView().findViewById(R.id.listView);
    }

    /** The row of the channel list at a position (0 is the header). */
    private static View row(Fragment page, int position) {
        ListView list = channels(page);
        // A null convertView makes the adapter build a fresh row from its current data, so a row
        // read after a click shows the state after that click.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean shownSubscribed(Fragment page, int position) {
        ImageButton button = row(page, position).findViewById(R.id.btn_channel_subscrition);
        // Drawables loaded from one resource share a ConstantState, so matching
        // btn_subscribe_channel's state means the button shows the subscribed look.
        return button.getDrawable().getConstantState()
                == page.getResources().getDrawable(R.drawable.btn_subscribe_channel).getConstantState();
    }

    private static boolean joined(String channel) throws Exception {
        // The server sets is_join per installation, so this asks for group g1 as the same
        // installation the app uses.
        String body = "{\"installation\":\"" + TestSupport.installation() + "\",\"group\":\"g1\"}";
        for (JsonElement c : JsonParser.parseString(TestSupport.call("POST", "/1/functions/getGroupChannels", body))
                .getAsJsonObject().getAsJsonArray("result")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(channel)) {
                return c.getAsJsonObject().get("is_join").getAsBoolean();
            }
        }
        // A channel missing from g1's answer counts as not joined.
        return false;
    }

    @Test
    public void groupPageListsChannelsAndSubscribes() throws Exception {
        // An unreadable file of seen post titles counts as none seen and is replaced at the next
        // update. The store is made anew, as at a process start, so that it reads this test's file.
        Field store = ChannelPostStatus.class.getDeclaredField("mChannelPostStatus");
        store.setAccessible(true);
        // The field is static, so null is passed as the object.
        store.set(null, null);
        // Mode 0 is MODE_PRIVATE, which truncates any earlier file before the unreadable text is
        // written.
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("channelTitleList", 0)) {
            out.write("not a table".getBytes(StandardCharsets.UTF_8));
        }
        MainActivity main = TestSupport.start("g1");
        Fragment page = firstPage(main);
        assertEquals("台北市民活動中心", ((TextView) page.getView().findViewById(R.id.tvSubject)).getText().toString());
        // Header plus three channel rows; rows 1 to 3 are the ones the rest of the test clicks and
        // reads.
        assertEquals(4, channels(page).getAdapter().getCount());
        View row = row(page, 2);
        assertEquals("志工招募", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("招募志工", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());

        row.findViewById(R.id.btn_channel_subscrition).performClick();
        assertEquals("成功訂閱通知", ShadowToast.getTextOfLatestToast());
        // The toast appears first, but the server's state is polled because the join reaches it
        // asynchronously.
        assertTrue(TestSupport.waitFor(() -> joined("c2")));
        assertTrue(shownSubscribed(page, 2));

        // The row is built again so the click goes to a listener bound to the now-subscribed
        // state; this second click unsubscribes.
        row(page, 2).findViewById(R.id.btn_channel_subscrition).performClick();
        assertTrue(TestSupport.waitFor(() -> !joined("c2")));
        assertFalse(shownSubscribed(page, 2));

        // Pull to refresh shows what the server now holds.
        TestSupport.call("POST", "/1/functions/joinChannel",
                "{\"installation\":\"" + TestSupport.installation() + "\",\"channelId\":\"c3\"}");
        ((GroupFragment) page).onRefresh(SwipyRefreshLayoutDirection.TOP);
        assertTrue(TestSupport.waitFor(() -> shownSubscribed(page, 3)));

        row(page, 1).performClick();
        // Clicking row 1 must open PostActivity, whose title shows that channel's name.
        PostActivity posts = TestSupport.follow(main, PostActivity.class);
        assertEquals("活動公告", ((TextView) posts.findViewById(R.id.mTvActionBarTitle)).getText().toString());
    }

    /** A row recycled for a channel of another type keeps no message, marker or subscribe action of the last. */
    @Test
    public void recycledRowOfOtherTypeKeepsNothingOfEventRow() throws Exception {
        MainActivity main = TestSupport.start("g1");
        Fragment page = firstPage(main);
        // Gson parses leniently by default, so single-quoted JSON is accepted; c20 exists only
        // here and is never sent to the server.
        List<ChannelDto> channels = new Gson().fromJson("[{'id':'c1','type':'event','name':'活動公告','postTitle':'新貼文',"
                + "'is_join':true},{'id':'c20','type':'news','name':'新聞'}]", new TypeToken<List<ChannelDto>>() { }.getType());
        // A separate adapter over these two channels, so the page's own list is not touched.
        ChannelListAdapter adapter = new ChannelListAdapter(page, main, R.layout.item_channel_list, channels, "blue");
        // Built without a convertView, the joined event row has a click listener on its subscribe
        // button.
        View event = adapter.getView(0, null, channels(page));
        assertTrue(event.findViewById(R.id.btn_channel_subscrition).hasOnClickListeners());
        // Passing the event row as convertView makes the adapter reuse it for the news channel,
        // which is the recycling case under test.
        View news = adapter.getView(1, event, channels(page));
        assertEquals("新聞", ((TextView) news.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("", ((TextView) news.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.INVISIBLE, news.findViewById(R.id.iv_channel_icon_new).getVisibility());
        assertFalse(news.findViewById(R.id.btn_channel_subscrition).hasOnClickListeners());
    }

    @Test
    public void joinFailingWhileServerIsDownRevertsButton() throws Exception {
        Fragment page = firstPage(TestSupport.start("g1"));
        // The callable returns null because only its side effects matter; the click happens while
        // the server cannot be reached.
        TestSupport.whileServerDown(() -> {
            row(page, 2).findViewById(R.id.btn_channel_subscrition).performClick();
            assertTrue(TestSupport.waitFor(() -> "訂閱失敗".equals(ShadowToast.getTextOfLatestToast())));
            return null;
        });
        // After the failed join the button must be back to its unsubscribed look.
        assertFalse(shownSubscribed(page, 2));
    }

    private static GroupContentActivity content(String json) {
        Bundle extras = new Bundle();
        // The activity reads its content from the "group_content" extra as a serialized
        // GroupContentDto.
        extras.putSerializable("group_content", new Gson().fromJson(json, GroupContentDto.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupContentActivity.class).putExtras(extras);
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the checks.
        return Robolectric.buildActivity(GroupContentActivity.class, intent).setup().get();
    }

    private static String text(GroupContentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void groupContentShowsTextLinkOrImage() throws Exception {
        GroupContentActivity text = content("{'title':'關於我們','type':'text','text':'我們是市民活動中心。'}");
        assertEquals("關於我們", text(text, R.id.mTvActionBarTitle));
        assertEquals("我們是市民活動中心。", text(text, R.id.mIvGroupContentText));

        GroupContentActivity link = content("{'title':'官方網站','type':'link','value':'https://www.gov.taipei/'}");
        WebView web = link.findViewById(R.id.mWebView);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The shadow records the URL last passed to loadUrl, so this checks the link type loads
        // its value.
        assertEquals("https://www.gov.taipei/", shadowOf(web).getLastLoadedUrl());

        GroupContentActivity image = content("{'title':'活動海報','type':'image','value':'"
                + TestSupport.server().url() + "/images/content.png','text':'本月活動海報'}");
        assertEquals("本月活動海報", text(image, R.id.mIvGroupContentText));
        ImageView poster = image.findViewById(R.id.mIvGroupContentImage);
        // The listener is not there at once, so the test polls until the poster has one before
        // clicking.
        assertTrue(TestSupport.waitFor(() -> shadowOf(poster).getOnClickListener() != null));
        poster.performClick();
        // Running the main looper's pending tasks lets the click's work finish before the
        // full-size view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView full = image.findViewById(R.id.notification_image);
        // The full-size view must have been given a drawable by the click.
        assertNotNull(full.getDrawable());
    }
}
