package com.dorrorio.qafv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorio.qafv2.dto.GroupDto;
import com.dorrorio.qafv2.view.fragment.GroupFragment;
import com.dorrorio.stub.BackendStub;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared by the tests and the launcher: the stand-in server, the main looper, started activities. */
public final class TestSupport {

    /** The app's process-wide singletons that keep the first caller's context (and its files). */
    private static final String[][] SINGLETONS = {
            {"restClient.services.HttpRequestService", "mHttpRequestService"},
            {"restClient.services.CachedQafService", "mCachedQafService"},
            {"restClient.ChannelPostStatus", "mChannelPostStatus"},
            {"controller.ParseUtility", "mInputInstallation"}};

    private static BackendStub server;
    private static int port;

    private TestSupport() {
    }

    /**
     * Starts the stand-in server (again on its first port after stopServer) and points the app's URL
     * settings at it. It also drops the app's singletons, so that each test starts as a fresh
     * install, as its preferences do: call it before each test.
     */
    public static synchronized BackendStub server() throws Exception {
        if (server == null) {
            server = BackendStub.start(port);
            port = server.port();
            System.setProperty("qaf.functions.url", server.url() + "/1/functions");
            System.setProperty("qaf.backend.url", server.url());
        }
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName("com.dorrorio.qafv2." + singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        return server;
    }

    /** Stops the stand-in server, as when the device is offline; server() brings it back. */
    public static synchronized void stopServer() {
        server.stop();
        server = null;
    }

    /** Calls a cloud function of the stand-in server directly, as another client would; returns its JSON. */
    public static String call(String function, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/1/functions/" + function).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs the main looper in steps of 20 ms (Picasso delivers its images on a delayed message) until
     * the condition holds, for at most ten seconds.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits for the activity that {@code from} starts, checks its class and brings it up. */
    public static <T extends Activity> T follow(final Activity from, Class<T> type) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for one of the app's tip or tutorial dialogs and presses its OK. */
    public static void confirm() throws Exception {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_comfirm).performClick();
        assertTrue(waitFor(() -> !dialog.isShowing()));
    }

    /** Opens the app from its launcher up to the main screen and accepts the first-run tutorial. */
    public static MainActivity main() throws Exception {
        MainActivity main = follow(Robolectric.buildActivity(InitializationActivity.class).setup().get(), MainActivity.class);
        confirm();
        return main;
    }

    /** The group page the main screen shows, once its channel rows have arrived. */
    public static GroupFragment page(MainActivity main) throws Exception {
        ViewPager pager = main.findViewById(R.id.pager);
        String id = ((GroupDto) ((List<?>) main.getIntent().getSerializableExtra(MainActivity.GROUPS))
                .get(pager.getCurrentItem())).getId();
        GroupFragment[] page = new GroupFragment[1];
        assertTrue(waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof GroupFragment && fragment.getView() != null
                        && id.equals(((GroupDto) fragment.getArguments().getSerializable("group")).getId())) {
                    page[0] = (GroupFragment) fragment;
                }
            }
            return page[0] != null && rows(page[0].getView().findViewById(R.id.listView)) > 0;
        }));
        return page[0];
    }

    /** How many rows a list shows besides its headers and footers. */
    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i of a list after its headers, as the list's adapter makes it now. */
    public static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a screen's action bar title. */
    public static String title(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.mTvActionBarTitle);
    }

    /** The drawable resource an image view (or button) shows. */
    public static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
