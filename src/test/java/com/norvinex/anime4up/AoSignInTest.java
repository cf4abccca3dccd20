/*
 * Tests AoSignIn as reached from the splash's login button: submit a form and check the result.
 * The outcome is read from the "user" shared preferences, the toast, and whether the activity
 * finishes.
 */
package com.norvinex.anime4up;

import static com.norvinex.anime4up.Backend.started;
import static com.norvinex.anime4up.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AoSignInTest {
    private AoSignIn signIn;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // the way in: the splash's login button
        AoSplash splash = Robolectric.buildActivity(AoSplash.class).setup().get();
        waitFor(() -> splash.findViewById(R.id.login).isShown());
        splash.findViewById(R.id.login).performClick();
        // Launches the AoSignIn intent the splash started, so the screen opens as it does in the
        // app.
        signIn = Backend.launch(AoSignIn.class, started(AoSignIn.class));
    }

    /**
     * Fills both fields and taps sign in; the reply arrives later, so tests wait for its effect.
     */
    private void submit(String email, String password) {
        ((EditText) signIn.findViewById(R.id.email)).setText(email);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in).performClick();
    }

    @Test
    public void rightPasswordSignsInAndOpensMain() {
        submit("demo@example.com", "secret");
        // Success finishes AoSignIn and starts AoMain, whose first page must load.
        waitFor(signIn::isFinishing);
        AoMainTest.latestListed(Backend.launch(AoMain.class, started(AoMain.class)));
        // A successful sign-in stores isAuth true and the email in the "user" preferences.
        SharedPreferences user = signIn.getSharedPreferences("user", 0);
        assertTrue(user.getBoolean("isAuth", false));
        assertEquals("demo@example.com", user.getString("email", ""));
    }

    @Test
    public void wrongPasswordIsRefusedAndStays() {
        submit("demo@example.com", "wrong");
        // Refusal shows the ao_login_refused toast, keeps the screen open and leaves isAuth at
        // false.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(signIn.getString(R.string.ao_login_refused), ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        assertFalse(signIn.getSharedPreferences("user", 0).getBoolean("isAuth", false));
    }
}
