package com.norvinex.anime4up;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norvinex.anime4up.app_api.AoApiBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Test helper: runs the backend stand-in from stubs/ once per test JVM on a free port, points the
 * app at it (ao.api), and gives each test a fresh copy of its data file.
 */
public final class Backend {
    private static final Path DATA = Paths.get("target", "backend-data.json");

    /** Starts the server if needed and resets its data; edit may change the data first. */
    public static void reset(Consumer<JsonObject> edit) throws Exception {
        Gson gson = new Gson();
        JsonObject data = gson.fromJson(Files.readString(Paths.get("stubs", "backend", "data.json")), JsonObject.class);
        edit.accept(data);
        Files.writeString(DATA, gson.toJson(data));
        if (System.getProperty("ao.api") == null) {
            Process server = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", "0", "--data", DATA.toString())
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            System.setProperty("ao.api", line.substring("listening on ".length()));
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Stores the demo user as signed in, as AoSignIn does after a match. */
    public static void signInDemoUser() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putBoolean("isAuth", true).putString("email", "demo@example.com").commit();
    }

    public static void reset() throws Exception {
        reset(data -> { });
    }

    /** Starts the server if needed and resets its data, with those endpoints answering HTTP 500. */
    public static void resetFailing(String... endpoints) throws Exception {
        reset(data -> data.add("http_errors", new Gson().toJsonTree(endpoints)));
    }

    /** Launches AoSplash and waits for its status reply, which stores the ad settings. */
    public static void statusReply() {
        AoSplash splash = Robolectric.buildActivity(AoSplash.class).setup().get();
        waitFor(() -> splash.findViewById(R.id.loadBooked).getVisibility() != View.VISIBLE);
    }

    /** Runs the main looper, with the clock moving, until done holds or ten seconds pass. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every text shown under root, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView && root.isShown() && ((TextView) root).length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> shownTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The server's data file as it stands now. */
    public static JsonObject data() throws Exception {
        return new Gson().fromJson(Files.readString(DATA), JsonObject.class);
    }

    /** Pulls the list down, as a user does to refresh it. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Waits for a toast with that text. */
    public static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Scrolls the list as far down as it goes and lets it come to rest there. */
    public static void scrollToEnd(RecyclerView list) {
        list.smoothScrollBy(0, 100_000);
        waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    /** A stop at the bottom that comes at once, before any reply to the one before can land. */
    public static void stopAtBottom(RecyclerView list) {
        list.smoothScrollBy(0, 100_000);
        list.stopScroll();
    }

    /** Waits until every request sent so far has its reply, and runs the replies on the main looper. */
    public static void replies() {
        Dispatcher calls = ((OkHttpClient) AoApiBase.getRetrofit().callFactory()).dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list shows count rows, then gives the texts of its rows. */
    public static List<String> rows(RecyclerView list, int count) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return texts(list);
    }

    /** The next activity the app started, which must be of the given class. */
    public static Intent started(Class<?> activity) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(activity.getName()));
        return intent;
    }

    /** Starts the activity that the intent names, as the system would. */
    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
