/*
 * Exercises PostActivity, ImageViewActivity and SinglePostActivity under Robolectric against the
 * server that TestSupport.server prepares. The posts helper starts a channel's screen with a
 * serialized ChannelDto and waits for its rows. Button clicks are checked through the intents they
 * start, and apps that answer an intent are faked with install. Pushes are sent as broadcasts by
 * push, and the notifications they post are opened through their saved PendingIntent.
 */
package com.dorrorio.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorio.two.dto.ChannelDto;
import com.dorrorio.two.dto.InputPostDto;
import com.dorrorio.two.dto.PostDto;
import com.dorrorio.two.dto.ResultDto;
import com.dorrorio.two.restClient.services.CachedQafService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A channel's posts and their actions, the image viewer, and a push. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.server();
    }

    /** PostActivity brought up as a channel row starts it, once its posts have arrived. */
    private static PostActivity posts(String channelId, String name) throws Exception {
        ChannelDto channel = new ChannelDto();
        channel.setId(channelId);
        channel.setName(name);
        Bundle extras = new Bundle();
        extras.putSerializable(PostActivity.CHANNEL, channel);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class).putExtras(extras);
        PostActivity posts = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        // Posts arrive after setup returns, so this polls until the adapter holds at least two
        // entries.
        assertTrue(TestSupport.waitFor(() -> list(posts).getAdapter().getCount() > 1));
        return posts;
    }

    private static ListView list(PostActivity posts) {
        return posts.findViewById(android.R.id.list);
    }

    private static View row(PostActivity posts, int position) {
        return list(posts).getAdapter().getView(position, null, list(posts));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes one started intent, so a second call returns the next one, or null when
     * nothing more was started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Makes an app that answers this intent present on the device. */
    private static void install(Intent intent, String packageName) {
        // Registering a ResolveInfo for this exact intent makes the shadow package manager resolve
        // it, which lets code that checks for a handler find one.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void channelPostsShowWithVideoAndShare() throws Exception {
        PostActivity posts = posts("c1", "活動公告");
        assertEquals("活動公告", text(posts.getWindow().getDecorView(), R.id.mTvActionBarTitle));
        View concert = row(posts, 0);
        View video = row(posts, 1);
        assertEquals("五月市民音樂會", text(concert, R.id.tv_post_title));
        assertEquals("活動影片", text(video, R.id.tv_post_title));

        video.findViewById(R.id.btn_post_player).performClick();
        // The player button opens the video by its web address, not by an in-app player.
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", next(posts).getDataString());
        concert.findViewById(R.id.btn_share_post).performClick();
        Intent share = next(posts);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text begins with the title and message, each followed by a newline; only that
        // prefix is checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("五月市民音樂會\n五月十日晚上七點在中山堂舉行。\n"));
    }

    @Test
    public void postPhotoOpensFullScreenViewer() throws Exception {
        PostActivity posts = posts("c1", "活動公告");
        ListView list = list(posts);
        // The photo's click listener is not set at once, so this waits for a laid-out row whose
        // photo has one.
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() > 0
                && shadowOf((View) list.getChildAt(0).findViewById(R.id.iv_post_photo)).getOnClickListener() != null));
        list.getChildAt(0).findViewById(R.id.iv_post_photo).performClick();

        ImageViewActivity viewer = TestSupport.follow(posts, ImageViewActivity.class);
        ImageView image = (ImageView) viewer.findViewById(R.id.mIvPost);
        assertTrue(TestSupport.waitFor(() -> image.getDrawable() != null));
        viewer.findViewById(R.id.mBtnCancel).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void linkOpensBrowserAndScanOpensItsResult() throws Exception {
        PostActivity link = posts("c2", "志工招募");
        View row = row(link, 0);
        assertEquals("報名表↗", text(row, R.id.tv_post_action));
        row.findViewById(R.id.btn_post_action).performClick();
        assertEquals("https://example.com/volunteer", next(link).getDataString());

        // The scanner must appear installed before the scan post's button is used.
        install(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT),
                "com.google.zxing.client.android");
        PostActivity scan = posts("c3", "使用說明");
        row = row(scan, 0);
        assertEquals("掃描↗", text(row, R.id.tv_post_action));
        row.findViewById(R.id.btn_post_action).performClick();
        Intent request = next(scan);
        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
        // A scan result that is a web address is opened as a view intent.
        shadowOf(scan).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://example.com/ticket"));
        assertEquals("https://example.com/ticket", next(scan).getDataString());

        // Scanned plain text that no app can view opens nothing, and the screen stays.
        row.findViewById(R.id.btn_post_action).performClick();
        request = next(scan);
        // From here, starting an intent that nothing resolves throws, so plain scanned text must
        // open nothing and must not end the screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(scan).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "入場序號 A12"));
        assertNull(next(scan));
        assertFalse(scan.isFinishing());
    }

    @Test
    public void mapLinkOpensMapAppElseWebMaps() throws Exception {
        PostActivity map = posts("c4", "台北車站服務台");
        View action = row(map, 0).findViewById(R.id.btn_post_action);
        action.performClick();
        // With no app for geo URIs, the map action falls back to a web maps address with the same
        // coordinates.
        assertEquals("https://www.google.com.tw/maps?q=25.0478,121.5170", next(map).getDataString());

        // Once a map app is present, the same button opens the geo URI instead.
        install(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=25.0478,121.5170")), "com.example.maps");
        action.performClick();
        assertEquals("geo:0,0?q=25.0478,121.5170", next(map).getDataString());
    }

    /**
     * Takes alternating post ids and alert texts: ("p1", "a", "p3", "b") sends two broadcasts. An
     * odd count throws on the missing alert.
     */
    private static List<Notification> push(String... postIdAndAlert) {
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < postIdAndAlert.length; i += 2) {
            app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data",
                    "{\"postId\":\"" + postIdAndAlert[i] + "\",\"alertBody\":\"" + postIdAndAlert[i + 1] + "\"}"));
        }
        // Running the main looper lets the receivers handle the broadcasts before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opens(Notification notification) {
        // The shadow keeps the intent that the notification's PendingIntent was made from, so the
        // test can start it directly.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** A pushed post opens from its notification, and its map link opens the web maps (no map app here). */
    @Test
    public void pushShowsNotificationThatOpensItsPost() throws Exception {
        List<Notification> shown = push("p5", "新貼文：服務台搬遷");
        assertEquals(1, shown.size());
        assertEquals("新貼文：服務台搬遷", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        SinglePostActivity post = Robolectric.buildActivity(SinglePostActivity.class, opens(shown.get(0))).setup().get();
        View screen = post.getWindow().getDecorView();
        // The post is fetched after the screen starts, so the test polls for its title.
        assertTrue(TestSupport.waitFor(() -> "服務台搬遷".equals(text(screen, R.id.mTvPostTitle))));
        assertEquals("服務台搬到東三門。", text(screen, R.id.mTvPostMessage));
        screen.findViewById(R.id.mBtnPostAction).performClick();
        assertEquals("https://www.google.com.tw/maps?q=25.0478,121.5170", next(post).getDataString());

        // The fetched post is cached under its id and reads back as it came.
        InputPostDto input = new InputPostDto();
        input.setPost("p5");
        // A one-element array lets the anonymous callback store its value. The assertion just
        // after the call needs the callback to have run before getCachedPostById returns.
        String[] cached = new String[1];
        CachedQafService.getInstance(post).getCachedPostById(input, new CachedQafService.CacheCallback<ResultDto<PostDto>>() {
            @Override
            public void success(ResultDto<PostDto> result) {
                cached[0] = result.getResult().getTitle();
            }

            @Override
            public void failure(String error) {
                cached[0] = error;
            }
        });
        assertEquals("服務台搬遷", cached[0]);
    }

    @Test
    public void twoPushesOpenTheirOwnPosts() {
        Map<String, String> postByAlert = new HashMap<>();
        // Keys by alert text so that each notification can be matched to the post id its intent
        // carries, whatever order they are listed in.
        for (Notification n : push("p1", "音樂會", "p3", "招募")) {
            postByAlert.put(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
                    opens(n).getStringExtra(SinglePostActivity.POST_ID));
        }
        assertEquals("p1", postByAlert.get("音樂會"));
        assertEquals("p3", postByAlert.get("招募"));
    }
}
