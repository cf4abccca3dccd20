/*
 * Tests AoSplash's handling of the status reply and start-up state: the normal guest path, a
 * signed-in user skipping the login choice, maintenance status 0 with button codes 0, 1 and 2, and
 * no network. Backend.reset with a lambda edits the reply's "app" object before the splash starts.
 * Results are read from view visibility, the "ads" shared preferences, the started intents and
 * whether the splash finishes.
 */
package com.norvinex.anime4up;

import static com.norvinex.anime4up.Backend.started;
import static com.norvinex.anime4up.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AoSplashTest {
    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    private static AoSplash launch() {
        // setup() runs the splash through create, start and resume.
        return Robolectric.buildActivity(AoSplash.class).setup().get();
    }

    /** The splash after a status reply with app_status 0 and the given button code. */
    private static AoSplash maintenance(int button) throws Exception {
        // Sets app_status 0 and the given button code, then waits for the maintenance message and
        // checks the login area stays GONE.
        Backend.reset(data -> {
            JsonObject app = data.getAsJsonObject("app");
            app.addProperty("app_status", 0);
            app.addProperty("app_button_status", button);
        });
        AoSplash splash = launch();
        TextView message = splash.findViewById(R.id.messageScreen);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("The service is down for maintenance", message.getText().toString());
        assertEquals(View.GONE, splash.findViewById(R.id.login_area).getVisibility());
        return splash;
    }

    @Test
    public void guestSeesTheLoginChoiceAndContinuesToMain() {
        // Keeps the serif Typeface reference from before launch so its replacement can be
        // detected.
        Typeface serif = Typeface.SERIF;
        AoSplash splash = launch();
        View area = splash.findViewById(R.id.login_area);
        waitFor(() -> area.getVisibility() == View.VISIBLE);
        // every ad setting of the status reply is stored under its name
        assertEquals(17, splash.getSharedPreferences("ads", 0).getAll().size());
        // Each stored ad setting is a JSON string; the latest interstitial one carries active 0.
        assertTrue(splash.getSharedPreferences("ads", 0).getString("ad_latest_interstitial", "").contains("\"active\":0"));
        // start-up services: the font override replaced the serif default with the asset font
        assertTrue(Typeface.SERIF != serif);
        assertEquals("fonts/ff.ttf", shadowOf(Typeface.SERIF).getFontDescription().familyName);

        // Login starts AoSignIn; guest starts AoMain and finishes the splash.
        splash.findViewById(R.id.login).performClick();
        started(AoSignIn.class);
        splash.findViewById(R.id.guest).performClick();
        started(AoMain.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInUserGoesStraightToMain() {
        Backend.signInDemoUser();
        AoSplash splash = launch();
        waitFor(splash::isFinishing);
        started(AoMain.class);
        // The login area stays GONE for a signed-in user.
        assertEquals(View.GONE, splash.findViewById(R.id.login_area).getVisibility());
    }

    @Test
    public void statusZeroHidesButtonZero() throws Exception {
        AoSplash splash = maintenance(0);
        // Code 0 hides the action button, and nothing is written to the ads preferences on this
        // path.
        assertEquals(View.GONE, splash.findViewById(R.id.goToDo).getVisibility());
        assertTrue(splash.getSharedPreferences("ads", 0).getAll().isEmpty());
    }

    @Test
    public void statusZeroButtonOneOpensTheLink() throws Exception {
        AoSplash splash = maintenance(1);
        Button button = splash.findViewById(R.id.goToDo);
        // Code 1 labels the button Continue and opens the store page with ACTION_VIEW while the
        // splash stays open.
        assertEquals("Continue", button.getText().toString());
        button.performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=com.norvinex.anime4up", link.getDataString());
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void statusZeroButtonTwoContinuesToMainWithTheAdSettings() throws Exception {
        AoSplash splash = maintenance(2);
        splash.findViewById(R.id.goToDo).performClick();
        started(AoMain.class);
        // Code 2 continues to AoMain and still stores all 17 ad settings, as on the normal path.
        assertEquals(17, splash.getSharedPreferences("ads", 0).getAll().size());
        // AoMain's first screen opens on that path
        AoMain main = Backend.launch(AoMain.class, new Intent());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) != null);
    }

    @Test
    public void noNetworkShowsTheConnectionToast() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the splash show the connection toast right after setup, with no
        // waiting, and hide loadBooked.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AoSplash splash = launch();
        assertEquals(splash.getString(R.string.ao_check_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, splash.findViewById(R.id.loadBooked).getVisibility());
    }
}
