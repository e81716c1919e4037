/*
 * Tests a channel's post list in PostActivity, the single post screen opened by id, the post
 * cache, and the in-app browser, against the server started in setUp. posts() opens channel i from
 * the group page and returns the list once rows arrive. screen() recovers the activity hosting a
 * view, so the tests can read that activity's started intents through its shadow. installScanner
 * registers an activity for the SCAN intent so the QR action has something to start, and
 * checkActivities(true) makes Robolectric refuse starts that nothing resolves. The tests can then
 * check that scanned plain text starts nothing and leaves the screen open.
 */
package com.dorrorio.qafv2;

import static com.dorrorio.qafv2.TestSupport.follow;
import static com.dorrorio.qafv2.TestSupport.row;
import static com.dorrorio.qafv2.TestSupport.rows;
import static com.dorrorio.qafv2.TestSupport.text;
import static com.dorrorio.qafv2.TestSupport.title;
import static com.dorrorio.qafv2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorrorio.qafv2.dto.InputPostDto;
import com.dorrorio.qafv2.dto.PostDto;
import com.dorrorio.qafv2.dto.ResultDto;
import com.dorrorio.qafv2.restClient.services.CachedQafService;
import com.dorrorio.qafv2.view.fragment.PostListFragment;
import com.dorrorio.qafv2.view.pullToRefresh.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A channel's posts and their actions, a post by id, the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /** Taps channel i of the group page and waits for its posts. */
    private static ListView posts(MainActivity main, int i) throws Exception {
        // The tap goes on the row's rl_layout child, and follow then picks up the PostActivity
        // that the tap started.
        row(TestSupport.page(main).getView().findViewById(R.id.listView), i).findViewById(R.id.rl_layout).performClick();
        ListView posts = follow(main, PostActivity.class).findViewById(android.R.id.list);
        // Posts arrive asynchronously, so the test waits for at least one row.
        assertTrue(waitFor(() -> rows(posts) > 0));
        return posts;
    }

    private static Activity screen(View view) {
        // A list's context is the activity hosting it, so this yields the posts screen for
        // shadowOf.
        return (Activity) view.getContext();
    }

    /** Makes the barcode scanner app present on the device. */
    private static void installScanner() {
        // Registers a resolve entry for the SCAN action with the DEFAULT category, so the package
        // manager reports an app that can handle the scan intent.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
    }

    /** A channel row with the new-post badge opens the channel's posts; the badge is gone after. */
    @Test
    public void channelOpensItsPosts() throws Exception {
        MainActivity main = TestSupport.main();
        ListView channels = TestSupport.page(main).getView().findViewById(R.id.listView);
        // Row 0's badge is visible before the channel is opened.
        assertEquals(View.VISIBLE, row(channels, 0).findViewById(R.id.iv_channel_icon_new).getVisibility());
        row(channels, 0).findViewById(R.id.rl_layout).performClick();
        PostActivity posts = follow(main, PostActivity.class);
        assertEquals("活動公告", title(posts));
        ListView list = posts.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> rows(list) == 2));
        assertEquals("五月市民音樂會", text(row(list, 0), R.id.tv_post_title));
        assertEquals("活動影片", text(row(list, 1), R.id.tv_post_title));
        // Opening the channel and loading its posts clears row 0's badge.
        assertEquals(View.INVISIBLE, row(channels, 0).findViewById(R.id.iv_channel_icon_new).getVisibility());
    }

    /** Posts that failed to load (server down) come with a pull once it is back. */
    @Test
    public void failedPostsLoadThenPullReloads() throws Exception {
        MainActivity main = TestSupport.main();
        row(TestSupport.page(main).getView().findViewById(R.id.listView), 0).findViewById(R.id.rl_layout).performClick();
        // The server is stopped after the tap but before the posts screen is followed, so that
        // screen's first load fails.
        TestSupport.stopServer();
        PostActivity posts;
        try {
            posts = follow(main, PostActivity.class);
            // A hidden loading view with zero rows means the load ended without posts.
            assertTrue(waitFor(() -> posts.findViewById(R.id.mTvLoading).getVisibility() == View.GONE));
            assertEquals(0, rows(posts.findViewById(android.R.id.list)));
        } finally {
            TestSupport.server();
        }
        ((PostListFragment) posts.getSupportFragmentManager().findFragmentById(R.id.llContainer))
                .onRefresh(SwipyRefreshLayoutDirection.TOP);
        // A top pull, after the server is back, loads both posts.
        assertTrue(waitFor(() -> rows(posts.findViewById(android.R.id.list)) == 2));
    }

    /** An image opens the viewer, a video the player, a link the browser, a QR code a scan whose result opens. */
    @Test
    public void postActionsOpenViewerPlayerBrowserAndScan() throws Exception {
        MainActivity main = TestSupport.main();
        ListView list = posts(main, 0);
        ImageView photo = row(list, 0).findViewById(R.id.iv_post_photo);
        // The photo gets its click listener later, so the test waits for it before tapping.
        assertTrue(waitFor(photo::hasOnClickListeners));
        photo.performClick();
        ImageViewActivity viewer = follow(screen(list), ImageViewActivity.class);
        assertTrue(waitFor(() -> ((ImageView) viewer.findViewById(R.id.mIvPost)).getDrawable() != null));
        row(list, 1).findViewById(R.id.btn_post_player).performClick();
        // The player button starts an intent whose data ends with the id carried by the post.
        assertTrue(shadowOf(screen(list)).getNextStartedActivity().getDataString().endsWith("dQw4w9WgXcQ"));

        list = posts(main, 1);
        row(list, 0).findViewById(R.id.btn_post_action).performClick();
        assertEquals("https://example.com/volunteer", shadowOf(screen(list)).getNextStartedActivity().getDataString());

        list = posts(main, 2);
        Activity posts = screen(list);
        installScanner();
        row(list, 0).findViewById(R.id.btn_post_action).performClick();
        Intent scan = shadowOf(posts).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // receiveResult hands the scan result back as the scan activity's answer, and the screen
        // then opens the scanned URL.
        shadowOf(posts).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://example.com/qr"));
        assertEquals("https://example.com/qr", shadowOf(posts).getNextStartedActivity().getDataString());

        // Scanned plain text that no app can view opens nothing, and the screen stays.
        row(list, 0).findViewById(R.id.btn_post_action).performClick();
        scan = shadowOf(posts).getNextStartedActivity();
        // From here on, a start that no activity resolves fails instead of being recorded. The
        // plain-text result must start nothing and must not close the screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(posts).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "入場序號 A12"));
        assertNull(shadowOf(posts).getNextStartedActivity());
        assertFalse(posts.isFinishing());
    }

    /** A post opened by its id is fetched and shown. */
    @Test
    public void postOpenedById() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePostActivity.class)
                .putExtra(SinglePostActivity.POST_ID, "p1");
        SinglePostActivity post = Robolectric.buildActivity(SinglePostActivity.class, intent).setup().get();
        View screen = post.getWindow().getDecorView();
        // The post is fetched by id after setup, so the test polls until the title appears.
        assertTrue(waitFor(() -> "五月市民音樂會".equals(text(screen, R.id.mTvPostTitle))));
        assertEquals("五月市民音樂會", title(post));
        assertEquals("五月十日晚上七點在中山堂舉行。", text(screen, R.id.mTvPostMessage));

        // The fetched post is cached under its id and reads back as it came.
        InputPostDto input = new InputPostDto();
        // Looks up the same id, p1, in the cache that the fetch filled.
        input.setPost("p1");
        String[] cached = new String[1];
        CachedQafService.getInstance(post).getCachedPostById(input, new CachedQafService.CacheCallback<ResultDto<PostDto>>() {
            @Override
            public void success(ResultDto<PostDto> result) {
                cached[0] = result.getResult().getTitle();
            }

            @Override
            public void failure(String error) {
                // On a miss, the error text goes into the slot, so the failed assertion shows it.
                cached[0] = error;
            }
        });
        // Asserted right after the call, so the test expects the cache callback to have run before
        // getCachedPostById returns.
        assertEquals("五月市民音樂會", cached[0]);
    }

    /** A post by id whose QR scan gives plain text that no app can view opens nothing. */
    @Test
    public void scannedPlainTextOnPostByIdOpensNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePostActivity.class)
                .putExtra(SinglePostActivity.POST_ID, "p4");
        SinglePostActivity post = Robolectric.buildActivity(SinglePostActivity.class, intent).setup().get();
        View action = post.findViewById(R.id.mBtnPostAction);
        // The action button gets its listener only after the post arrives.
        assertTrue(waitFor(action::hasOnClickListeners));
        installScanner();
        action.performClick();
        Intent scan = shadowOf(post).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(post).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "入場序號 A12"));
        assertNull(shadowOf(post).getNextStartedActivity());
        assertFalse(post.isFinishing());
    }

    /** The in-app browser loads the link passed in the intent, under its title. */
    @Test
    public void browserLoadsLinkUnderTitle() {
        // The link and title travel as intent extras, and the test checks that the WebView loaded
        // that link under that title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.LINK, "https://example.com/volunteer")
                .putExtra(WebViewActivity.TITLE, "報名表");
        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("報名表", title(browser));
        assertEquals("https://example.com/volunteer", shadowOf((WebView) browser.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }
}
