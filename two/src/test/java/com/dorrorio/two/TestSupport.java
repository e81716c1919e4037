package com.dorrorio.two;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorrorio.stub.BackendStub;
import com.dorrorio.two.controller.ParseUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    /** Stops the stand-in server while {@code body} runs, then starts a fresh one on the same port. */
    public static synchronized void whileServerDown(Callable<?> body) throws Exception {
        int port = server().port();
        server.stop();
        try {
            body.call();
        } finally {
            server = BackendStub.start(port);
        }
    }

    /** Sends a request to the stand-in server and returns the body of its answer. */
    public static String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().url() + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** This test's installation id (new in each test, as its preferences are), set up as the splash does. */
    public static String installation() {
        Context app = RuntimeEnvironment.getApplication();
        ParseUtility.initialize(app);
        return ParseUtility.getInputInstallation(app).getInstallation();
    }

    /** Starts the app at the splash for a new installation that has added these groups on the server. */
    public static MainActivity start(String... groupIds) throws Exception {
        String id = installation();
        for (String group : groupIds) {
            call("POST", "/2/installations/" + id + "/groups/" + group, "{}");
        }
        return follow(Robolectric.buildActivity(InitializationActivity.class).setup().get(), MainActivity.class);
    }

    /**
     * Runs the main looper, its clock moving with real time (which delayed work such as Picasso's
     * needs), until the condition holds, for at most ten seconds.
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
