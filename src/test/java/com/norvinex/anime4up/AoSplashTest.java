package com.norvinex.anime4up;

import static com.norvinex.anime4up.Backend.started;
import static com.norvinex.anime4up.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AoSplashTest {
    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    @Test
    public void guestSeesTheLoginChoiceAndContinuesToMain() {
        AoSplash splash = Robolectric.buildActivity(AoSplash.class).setup().get();
        View area = splash.findViewById(R.id.login_area);
        waitFor(() -> area.getVisibility() == View.VISIBLE);
        assertEquals(17, splash.getSharedPreferences("ads", 0).getAll().size());
        splash.findViewById(R.id.guest).performClick();
        started(AoMain.class);
        assertTrue(splash.isFinishing());
    }
}
