package com.dorrorio.qafv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorrorio.stub.BackendStub;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared by the tests and the launcher: the stand-in server, the main looper, started activities. */
public final class TestSupport {

    private static BackendStub server;

    private TestSupport() {
    }

    /** Starts the stand-in server once and points the app's URL settings at it. */
    public static synchronized BackendStub server() throws Exception {
        if (server == null) {
            server = BackendStub.start(0);
            System.setProperty("qaf.functions.url", server.url() + "/1/functions");
            System.setProperty("qaf.backend.url", server.url());
        }
        return server;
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
}
