package com.norvinex.anime4up;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README), not part of the test suite: launches AoSplash under Robolectric
 * against the running backend that -Dao.api names, lets the status reply arrive and prints what
 * the screen shows and which activity it opened next.
 */
@RunWith(RobolectricTestRunner.class)
public class AoStart {
    @Test
    public void start() {
        System.setProperty("ao.api", System.getProperty("ao.api", "http://127.0.0.1:8080/api/"));
        System.out.println("backend: " + System.getProperty("ao.api"));
        AoSplash splash = Robolectric.buildActivity(AoSplash.class).setup().get();
        View loading = splash.findViewById(R.id.loadBooked);
        Backend.waitFor(() -> loading.getVisibility() != View.VISIBLE);
        System.out.println("AoSplash shows: " + Backend.shownTexts(splash));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("next activity: " + (next == null ? "none" : next.getComponent().getClassName()));
    }
}
