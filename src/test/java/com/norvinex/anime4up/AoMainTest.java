/*
 * Helpers and tests for AoMain, whose menu switches among list fragments placed in R.id.container.
 * asGuest and signedIn reach AoMain through AoSplash along its two entry paths. Both end in
 * latestListed, so callers get an AoMain whose first latest-episodes page is on screen. shown
 * picks the visible container fragment, because switching hides the others rather than removing
 * them. open clicks a menu item, idles the main looper and returns that fragment; AoListsTest
 * reuses these static helpers.
 */
package com.norvinex.anime4up;

import static com.norvinex.anime4up.Backend.rows;
import static com.norvinex.anime4up.Backend.started;
import static com.norvinex.anime4up.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvinex.anime4up.app_interface.AoBookmarkedAnimes;
import com.norvinex.anime4up.app_interface.AoCompletedAnimes;
import com.norvinex.anime4up.app_interface.AoLatestEpisodes;
import com.norvinex.anime4up.app_interface.AoListDubbed;
import com.norvinex.anime4up.app_interface.AoListGenres;
import com.norvinex.anime4up.app_interface.AoListSchedule;
import com.norvinex.anime4up.app_interface.AoListSubbed;
import com.norvinex.anime4up.app_interface.AoMoviesAnimes;
import com.norvinex.anime4up.app_interface.AoOngoingAnimes;
import com.norvinex.anime4up.app_interface.AoPopularAnimes;
import com.norvinex.anime4up.app_interface.AoSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AoMainTest {
    private AoMain main;

    /** Opens AoMain the way a guest does: splash, status reply, guest button. */
    static AoMain asGuest() {
        AoSplash splash = Robolectric.buildActivity(AoSplash.class).setup().get();
        // The guest button is shown only once the splash has handled its status reply, so the
        // click waits for it.
        waitFor(() -> splash.findViewById(R.id.guest).isShown());
        splash.findViewById(R.id.guest).performClick();
        // Launches the very intent the splash started, then waits for the first page.
        return latestListed(Backend.launch(AoMain.class, started(AoMain.class)));
    }

    /** Waits until AoMain's first screen lists the first page of latest episodes. */
    static AoMain latestListed(AoMain main) {
        // Two rows is the first page of latest episodes, as showsTheLatestEpisodesFirst asserts.
        rows(shown(main).getView().findViewById(R.id.recyclerView), 2);
        return main;
    }

    /** The list fragment that AoMain shows now; the others stay added, hidden. */
    static Fragment shown(AoMain main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Fragments outside R.id.container are skipped; null comes back if no container
            // fragment is visible.
            if (fragment.getId() == R.id.container && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    /** Opens AoMain the way the signed-in demo user does: splash, status reply, straight on. */
    static AoMain signedIn() {
        // Signing in before the splash starts makes it finish on its own instead of waiting for a
        // button.
        Backend.signInDemoUser();
        AoSplash splash = Robolectric.buildActivity(AoSplash.class).setup().get();
        waitFor(splash::isFinishing);
        return latestListed(Backend.launch(AoMain.class, started(AoMain.class)));
    }

    /** Switches AoMain to the list of that menu item and returns its shown fragment. */
    static Fragment open(AoMain main, int item) {
        // clickMenuItem returns true only if the item was handled; idling then commits the
        // fragment switch so shown sees the new fragment.
        assertTrue(shadowOf(main).clickMenuItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return shown(main);
    }

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        main = asGuest();
    }

    /**
     * Opens the item, checks the fragment class and returns count rows from listId; genres use
     * R.id.rv, the rest R.id.recyclerView.
     */
    private List<String> listOf(int item, Class<? extends Fragment> fragment, int listId, int count) {
        Fragment shown = open(main, item);
        assertEquals(fragment, shown.getClass());
        return rows(shown.getView().findViewById(listId), count);
    }

    @Test
    public void showsTheLatestEpisodesFirst() {
        Fragment first = shown(main);
        assertEquals(AoLatestEpisodes.class, first.getClass());
        assertEquals(Arrays.asList("Sky Blade", "EP 3", "Action, Fantasy", "Moon Bakery", "EP 2", "Comedy"),
                rows(first.getView().findViewById(R.id.recyclerView), 2));
    }

    @Test
    public void switchesToEachListWithTheServersData() {
        assertEquals(Arrays.asList("Sky Blade", "2021", "Quiet Harbor", "2019"),
                listOf(R.id.subbed_i, AoListSubbed.class, R.id.recyclerView, 2));
        assertEquals(Arrays.asList("Sky Blade", "2021", "Iron Garden", "2021"),
                listOf(R.id.dubbed_i, AoListDubbed.class, R.id.recyclerView, 2));
        assertEquals(Arrays.asList("Iron Garden", "2021", "Last Comet", "2020"),
                listOf(R.id.movies_i, AoMoviesAnimes.class, R.id.recyclerView, 2));
        assertEquals(Arrays.asList("Quiet Harbor", "2019", "Iron Garden", "2021"),
                listOf(R.id.completed_i, AoCompletedAnimes.class, R.id.recyclerView, 2));
        assertEquals(Arrays.asList("Sky Blade", "2021", "Moon Bakery", "2022"),
                listOf(R.id.ongoing_i, AoOngoingAnimes.class, R.id.recyclerView, 2));
        assertEquals(Arrays.asList("Sky Blade", "2021", "Iron Garden", "2021"),
                listOf(R.id.popular_i, AoPopularAnimes.class, R.id.recyclerView, 2));
        assertEquals(Arrays.asList("Action", "Comedy", "Drama", "Fantasy"),
                listOf(R.id.genres_i, AoListGenres.class, R.id.rv, 4));
        assertEquals(AoListSchedule.class, open(main, R.id.schedule_i).getClass());
        // Only Sunday's contents are checked here; the other days just wait for an adapter, and
        // AoListsTest checks their rows.
        assertEquals(Arrays.asList("River Song"), rows(main.findViewById(R.id.recyclerViewSunday), 1));
        for (int day : new int[]{R.id.recyclerViewMonday, R.id.recyclerViewTuesday, R.id.recyclerViewWednesday,
                R.id.recyclerViewThursday, R.id.recyclerViewFriday, R.id.recyclerViewSaturday}) {
            waitFor(() -> ((RecyclerView) main.findViewById(day)).getAdapter() != null);
        }
        assertEquals(AoBookmarkedAnimes.class, open(main, R.id.bookmarks_i).getClass());
        // A guest on bookmarks sees the ao_need_login view.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ao_need_login).getVisibility());
        assertEquals(AoLatestEpisodes.class, open(main, R.id.latest_i).getClass());
    }

    @Test
    public void switchingBeforeAReplyKeepsEachList() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.subbed_i));
        // Commits each switch without idling the looper, so both list requests are still pending
        // when the next fragment appears.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment subbed = shown(main);
        assertTrue(shadowOf(main).clickMenuItem(R.id.dubbed_i));
        main.getSupportFragmentManager().executePendingTransactions();
        // both replies are still on their way; the subbed one lands in its hidden fragment
        assertEquals(Arrays.asList("Sky Blade", "2021", "Iron Garden", "2021"),
                rows(shown(main).getView().findViewById(R.id.recyclerView), 2));
        waitFor(() -> ((RecyclerView) subbed.getView().findViewById(R.id.recyclerView)).getAdapter() != null);
        // Reopening subbed returns the same fragment instance, which kept the rows its reply
        // brought while hidden.
        assertSame(subbed, open(main, R.id.subbed_i));
        assertEquals(Arrays.asList("Sky Blade", "2021", "Quiet Harbor", "2019"),
                rows(subbed.getView().findViewById(R.id.recyclerView), 2));
    }

    @Test
    public void repliesThatLandAfterAoMainIsGoneChangeNothing() {
        Backend.signInDemoUser();
        // Builds AoMain directly as a signed-in user, skipping the splash.
        ActivityController<AoMain> controller = Robolectric.buildActivity(AoMain.class).setup();
        AoMain leaving = controller.get();
        // Clicks through every list, including genres, schedule and bookmarks, so each fragment
        // exists before teardown.
        for (int item : new int[]{R.id.subbed_i, R.id.dubbed_i, R.id.movies_i, R.id.completed_i, R.id.ongoing_i,
                R.id.popular_i, R.id.genres_i, R.id.schedule_i, R.id.bookmarks_i}) {
            assertTrue(shadowOf(leaving).clickMenuItem(item));
            leaving.getSupportFragmentManager().executePendingTransactions();
        }
        // Destroys the activity first and only then lets pending replies land; the test fails only
        // if a reply handler throws or the activity is not destroyed.
        controller.pause().stop().destroy();
        Backend.replies();
        assertTrue(leaving.isDestroyed());
    }

    @Test
    public void opensSearch() {
        // Search starts the AoSearch activity rather than switching fragments.
        assertTrue(shadowOf(main).clickMenuItem(R.id.search_i));
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(AoSearch.class.getName(), search.getComponent().getClassName());
    }
}
