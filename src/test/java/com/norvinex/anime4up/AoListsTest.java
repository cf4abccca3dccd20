/*
 * Robolectric tests that drive AoMain's list fragments and the AoTaxonomy screen through the
 * Backend test helper. They check paging, pull-to-refresh, end-of-list toasts and failed requests,
 * and which activity a row tap starts with which extras. Each test starts from Backend.reset and
 * the guest AoMain built in setUp, whose latest-episodes list already shows its first page of two
 * rows. Paging is driven by scrolling or stopping at the bottom and then waiting for a row count.
 * Where late replies matter, Backend.replies is called before counting. Backend.resetFailing makes
 * the named endpoints fail.
 */
package com.norvinex.anime4up;

import static com.norvinex.anime4up.AoMainTest.open;
import static com.norvinex.anime4up.Backend.rows;
import static com.norvinex.anime4up.Backend.scrollToEnd;
import static com.norvinex.anime4up.Backend.started;
import static com.norvinex.anime4up.Backend.stopAtBottom;
import static com.norvinex.anime4up.Backend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvinex.anime4up.app_interface.AoAnime;
import com.norvinex.anime4up.app_interface.AoEpisode;
import com.norvinex.anime4up.app_interface.AoTaxonomy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AoListsTest {
    /**
     * Guest AoMain from setUp; its first screen has already listed the first latest-episodes page.
     */
    private AoMain main;
    /**
     * End-of-list toast text, read from resources so assertions follow the app's string rather
     * than a copy.
     */
    private String noMore;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        main = AoMainTest.asGuest();
        noMore = main.getString(R.string.ao_no_more);
    }

    @Test
    public void latestEpisodesPageInRefreshAndEnd() throws Exception {
        Fragment latest = AoMainTest.shown(main);
        RecyclerView list = latest.getView().findViewById(R.id.recyclerView);
        // Latest pages grow 2, then 4, then 5 rows, so the third page holds one row and the scroll
        // after it brings the no-more toast.
        rows(list, 2);
        scrollToEnd(list);
        rows(list, 4);
        scrollToEnd(list);
        rows(list, 5);
        scrollToEnd(list);
        toast(noMore);
        // past the end, scrolling asks for nothing more
        scrollToEnd(list);
        // Idles 500 ms of looper time so a toast caused by the extra scroll would have shown
        // before the null check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Refresh starts over from page one, so the list shows two rows and paging again reaches
        // four, proving the page count and the ended state were reset.
        Backend.pullToRefresh(latest.getView().findViewById(R.id.swipeRefreshLayout));
        // Each latest-episode row yields three texts: title, episode label and genres.
        assertEquals(Arrays.asList("Sky Blade", "EP 3", "Action, Fantasy", "Moon Bakery", "EP 2", "Comedy"), rows(list, 2));
        scrollToEnd(list);
        rows(list, 4);

        // Tapping the row opens AoEpisode with the first row's slug, anime id, episode number and
        // title, while the gohome view in the second row opens AoAnime for that row's anime.
        list.getChildAt(0).performClick();
        Intent episode = started(AoEpisode.class);
        assertEquals("sky-blade-3", episode.getStringExtra("episode_slug"));
        assertEquals(1, episode.getIntExtra("anime_id", 0));
        assertEquals("3", episode.getStringExtra("episode_number"));
        assertEquals("Sky Blade", episode.getStringExtra("anime_title"));
        list.getChildAt(1).findViewById(R.id.gohome).performClick();
        assertEquals("moon-bakery", started(AoAnime.class).getStringExtra("anime_slug"));
    }

    @Test
    public void eachAnimeListPagesItsOwnEndpointAndOpensTheAnime() {
        // Parallel arrays indexed by i: menu item, rows expected after one scroll, and slug of the
        // first row.
        int[] items = {R.id.subbed_i, R.id.dubbed_i, R.id.movies_i, R.id.completed_i, R.id.ongoing_i, R.id.popular_i};
        int[] afterScroll = {4, 3, 2, 4, 2, 4};
        String[] first = {"sky-blade", "sky-blade", "iron-garden", "quiet-harbor", "sky-blade", "sky-blade"};
        for (int i = 0; i < items.length; i++) {
            RecyclerView list = open(main, items[i]).getView().findViewById(R.id.recyclerView);
            rows(list, 2);
            scrollToEnd(list);
            // A count of 2 after scrolling means the first page was the only one, so the scroll
            // brings the no-more toast instead of rows; for movies (index 2) the list stays at 2.
            if (afterScroll[i] == 2) {
                toast(noMore);
            }
            rows(list, afterScroll[i]);
            // Scrolls back and idles 100 ms so child 0 is the first row again before it is tapped.
            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list.getChildAt(0).performClick();
            assertEquals(first[i], started(AoAnime.class).getStringExtra("anime_slug"));
        }
    }

    @Test
    public void genreOpensItsTaxonomyListWhichPagesToTheEnd() {
        // The genre list lives under R.id.rv and shows all four genres at once.
        RecyclerView genres = open(main, R.id.genres_i).getView().findViewById(R.id.rv);
        rows(genres, 4);
        // The third genre (index 2) carries genre_id 3, which the taxonomy screen titles Drama.
        genres.getChildAt(2).performClick();
        Intent intent = started(AoTaxonomy.class);
        assertEquals(3, intent.getIntExtra("genre_id", 0));
        // The started intent is launched for real so the taxonomy screen's title and rows can be
        // checked.
        AoTaxonomy drama = Backend.launch(AoTaxonomy.class, intent);
        assertEquals("Drama", drama.getSupportActionBar().getTitle().toString());
        RecyclerView list = drama.findViewById(R.id.rv);
        assertEquals(Arrays.asList("Quiet Harbor", "2019", "Iron Garden", "2021"), rows(list, 2));
        // a second stop before the reply asks for page 2 again, and that late reply is dropped
        stopAtBottom(list);
        stopAtBottom(list);
        // Page 2 adds a single row, making 3; after the late reply and one more scroll the count
        // is still 3 and the no-more toast appears.
        rows(list, 3);
        Backend.replies();
        scrollToEnd(list);
        toast(noMore);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void stoppingTwiceBeforeAReplyAppendsEachPageOnce() {
        // Expected final row count per list after two stops, one reply round and two more
        // scroll-and-reply rounds; latest ends at 5 as in the paging test.
        int[] items = {R.id.latest_i, R.id.subbed_i, R.id.dubbed_i, R.id.completed_i, R.id.popular_i};
        int[] total = {5, 5, 3, 4, 6};
        for (int i = 0; i < items.length; i++) {
            RecyclerView list = open(main, items[i]).getView().findViewById(R.id.recyclerView);
            rows(list, 2);
            stopAtBottom(list);
            stopAtBottom(list);
            Backend.replies();
            for (int stop = 0; stop < 2; stop++) {
                scrollToEnd(list);
                Backend.replies();
            }
            // The message carries the index so a failure names the list.
            assertEquals("list " + i, total[i], list.getAdapter().getItemCount());
        }
    }

    @Test
    public void anHttpErrorEndsEachListWithoutACrash() throws Exception {
        // Every named endpoint fails from here on, covering the main lists, genres, schedule and
        // the four taxonomy queries.
        Backend.resetFailing("latest_episodes", "list_sub", "list_dub", "list_movies", "list_completed", "list_ongoing",
                "list_popular", "list_genres", "schedule", "animes_by_genre", "animes_by_year", "animes_by_status", "animes_by_type");
        Backend.pullToRefresh(AoMainTest.shown(main).getView().findViewById(R.id.swipeRefreshLayout));
        toast(noMore);
        for (int item : new int[]{R.id.subbed_i, R.id.dubbed_i, R.id.movies_i, R.id.completed_i, R.id.ongoing_i, R.id.popular_i}) {
            View list = open(main, item).getView();
            toast(noMore);
            // After the failed request the loadBooked view is left INVISIBLE in each list.
            assertEquals(View.INVISIBLE, list.findViewById(R.id.loadBooked).getVisibility());
        }
        open(main, R.id.genres_i);
        // The genre list reports not-found rather than the no-more toast.
        toast(main.getString(R.string.ao_not_found));
        open(main, R.id.schedule_i);
        Backend.replies();
        // With its request failed, the schedule's Sunday list never receives an adapter.
        assertNull(((RecyclerView) main.findViewById(R.id.recyclerViewSunday)).getAdapter());
        for (String filter : new String[]{"genre_id", "year", "status_id", "type_id"}) {
            // Each filter key is both the name extra and the extra set to 1, so each taxonomy
            // query runs once and fails.
            Backend.launch(AoTaxonomy.class, new Intent(main, AoTaxonomy.class).putExtra("name", filter).putExtra(filter, 1));
            toast(noMore);
        }
    }

    @Test
    public void taxonomyTakesTheGenreBeforeTheYear() {
        // Both genre_id 2 and year 2021 are set; the rows are the Comedy genre's (Quiet Harbor
        // 2019, Moon Bakery 2022), not 2021's, so the genre wins.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AoTaxonomy.class)
                .putExtra("name", "Comedy").putExtra("genre_id", 2).putExtra("year", 2021);
        AoTaxonomy comedy = Backend.launch(AoTaxonomy.class, intent);
        assertEquals(Arrays.asList("Quiet Harbor", "2019", "Moon Bakery", "2022"), rows(comedy.findViewById(R.id.rv), 2));
    }

    @Test
    public void scheduleFillsEachWeekdayFromItsOwnDay() {
        open(main, R.id.schedule_i);
        int[] days = {R.id.recyclerViewSunday, R.id.recyclerViewMonday, R.id.recyclerViewTuesday, R.id.recyclerViewWednesday,
                R.id.recyclerViewThursday, R.id.recyclerViewFriday, R.id.recyclerViewSaturday};
        // A null title marks a weekday with no entries, checked as an empty list from rows(day,
        // 0).
        String[] titles = {"River Song", "Sky Blade", null, null, null, "Moon Bakery", null};
        for (int i = 0; i < days.length; i++) {
            RecyclerView day = main.findViewById(days[i]);
            assertEquals(titles[i] == null ? Collections.emptyList() : Collections.singletonList(titles[i]),
                    rows(day, titles[i] == null ? 0 : 1));
        }
    }
}
