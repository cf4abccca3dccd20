/*
 * Exercises the anime details screen against the test Backend. It covers the texts, genre chips
 * and backdrop, the taxonomy lists opened from year, status, type and genre, the episodes button,
 * sharing and the bookmark toggle. Each test reaches AoAnime as a user would, by opening a list in
 * AoMain and tapping its first card, then waits for the details view. Guest and signed-in runs
 * differ in what the bookmark item does, and failing endpoints check that errors leave the
 * bookmark icon and hidden details as they were.
 */
package com.norvinex.anime4up;

import static com.norvinex.anime4up.AoMainTest.open;
import static com.norvinex.anime4up.Backend.rows;
import static com.norvinex.anime4up.Backend.scrollToEnd;
import static com.norvinex.anime4up.Backend.started;
import static com.norvinex.anime4up.Backend.toast;
import static com.norvinex.anime4up.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.norvinex.anime4up.app_interface.AoAnime;
import com.norvinex.anime4up.app_interface.AoEpisodes;
import com.norvinex.anime4up.app_interface.AoTaxonomy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AoAnimeTest {
    @Before
    public void setUp() throws Exception {
        // Each test starts from fresh backend data, so a bookmark toggled in one test is not seen
        // by another.
        Backend.reset();
    }

    /** Opens the first card of a list of AoMain, as a guest or as the signed-in demo user. */
    static AoAnime fromList(int list, boolean signedIn) {
        // signedIn uses the demo user, whose bookmarks the toggle test edits.
        AoMain main = signedIn ? AoMainTest.signedIn() : AoMainTest.asGuest();
        RecyclerView cards = open(main, list).getView().findViewById(R.id.recyclerView);
        // The list must hold two cards before its first one is tapped.
        rows(cards, 2);
        cards.getChildAt(0).performClick();
        // Under Robolectric, startActivity only records the intent; launch turns that intent into
        // a running AoAnime.
        AoAnime anime = Backend.launch(AoAnime.class, started(AoAnime.class));
        // all_view becomes visible only once the details are shown. The error test relies on it
        // staying GONE when the details request fails.
        waitFor(() -> anime.findViewById(R.id.all_view).getVisibility() == View.VISIBLE);
        return anime;
    }

    private static String text(AoAnime anime, int id) {
        return ((TextView) anime.findViewById(id)).getText().toString();
    }

    /** Taps the button and opens the taxonomy list it asks for. */
    private static AoTaxonomy taxonomy(View button) {
        button.performClick();
        return Backend.launch(AoTaxonomy.class, started(AoTaxonomy.class));
    }

    private static MenuItem bookmarkItem(AoAnime anime) {
        // The bookmark action is the first item of the toolbar menu.
        return ((Toolbar) anime.findViewById(R.id.tb)).getMenu().getItem(0);
    }

    private static int icon(MenuItem item) {
        // Icons are compared by the drawable resource id they were created from, which
        // Robolectric's shadow records.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void showsTheDetailsAndOpensTaxonomiesAndEpisodes() {
        // Ongoing's first card is Sky Blade, id 1, as the episodes intent extras confirm at the
        // end of this test.
        AoAnime anime = fromList(R.id.ongoing_i, false);
        assertEquals("Sky Blade", text(anime, R.id.a_title));
        assertEquals("Sora no Tsurugi", text(anime, R.id.oNames));
        assertEquals("A young pilot guards the floating cities.", text(anime, R.id.story));
        ImageView backdrop = anime.findViewById(R.id.blured);
        // The backdrop is filled after the details arrive, so the test waits for a drawable
        // instead of asserting at once.
        waitFor(() -> backdrop.getDrawable() != null);
        RecyclerView genres = anime.findViewById(R.id.genres_rv);
        assertEquals(Arrays.asList("Action", "Fantasy"), rows(genres, 2));

        assertEquals("2021", text(anime, R.id.rel));
        AoTaxonomy year = taxonomy(anime.findViewById(R.id.rel));
        RecyclerView list = year.findViewById(R.id.rv);
        assertEquals(Arrays.asList("Sky Blade", "2021", "Iron Garden", "2021"), rows(list, 2));
        // The year list pages in: the first page holds two cards, a scroll to the end appends a
        // third, and the next scroll finds no more and toasts ao_no_more.
        scrollToEnd(list);
        rows(list, 3);
        scrollToEnd(list);
        toast(year.getString(R.string.ao_no_more));

        // Status and type each open their own taxonomy list. Each list pairs Sky Blade with a
        // different second anime, which shows that a different filter was applied.
        assertEquals("Ongoing", text(anime, R.id.state));
        assertEquals(Arrays.asList("Sky Blade", "2021", "Moon Bakery", "2022"),
                rows(taxonomy(anime.findViewById(R.id.state)).findViewById(R.id.rv), 2));
        assertEquals("TV", text(anime, R.id.cat));
        assertEquals(Arrays.asList("Sky Blade", "2021", "Quiet Harbor", "2019"),
                rows(taxonomy(anime.findViewById(R.id.cat)).findViewById(R.id.rv), 2));
        // The second genre chip, Fantasy, opens a list whose second card is Last Comet.
        assertEquals(Arrays.asList("Sky Blade", "2021", "Last Comet", "2020"),
                rows(taxonomy(genres.getChildAt(1)).findViewById(R.id.rv), 2));

        // The episodes button passes the anime's numeric id and its title, not its slug.
        anime.findViewById(R.id.eps).performClick();
        Intent episodes = started(AoEpisodes.class);
        assertEquals(1, episodes.getIntExtra("anime_id", 0));
        assertEquals("Sky Blade", episodes.getStringExtra("anime_title"));
    }

    @Test
    public void httpErrorsLeaveTheBookmarkAsItIsAndTheDetailsHidden() throws Exception {
        // With isBookmarked and bookmark both failing, neither the first check nor the tap can
        // move the icon off not-bookmarked.
        Backend.resetFailing("isBookmarked", "bookmark");
        AoAnime anime = fromList(R.id.completed_i, true);
        Backend.replies();
        MenuItem bookmark = bookmarkItem(anime);
        anime.onOptionsItemSelected(bookmark);
        Backend.replies();
        assertEquals(R.drawable.ao_notbookmarked_icon, icon(bookmark));

        // Now only the details request fails, so the screen toasts ao_not_found and keeps all_view
        // GONE.
        Backend.resetFailing("anime");
        AoAnime missing = Backend.launch(AoAnime.class,
                new Intent(anime, AoAnime.class).putExtra("anime_slug", "sky-blade").putExtra("anime_poster", ""));
        toast(missing.getString(R.string.ao_not_found));
        assertEquals(View.GONE, missing.findViewById(R.id.all_view).getVisibility());
    }

    @Test
    public void guestCannotBookmarkButCanShare() {
        AoAnime anime = fromList(R.id.ongoing_i, false);
        // clickMenuItem is true when the item is handled. For a guest, the bookmark item only
        // toasts the middleware message.
        assertTrue(shadowOf(anime).clickMenuItem(R.id.bookmark_i));
        toast(anime.getString(R.string.ao_middleware_message));
        assertTrue(shadowOf(anime).clickMenuItem(R.id.share_i));
        // Sharing goes through a chooser, so the ACTION_SEND intent sits inside the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(anime).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Watch Sky Blade", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.norvinex.anime4up"));
    }

    @Test
    public void signedInUserTogglesTheBookmarkBothWays() throws Exception {
        // Completed's first card is Quiet Harbor, id 2, which the demo user has bookmarked in the
        // default data.
        AoAnime anime = fromList(R.id.completed_i, true);
        assertEquals("Quiet Harbor", text(anime, R.id.a_title));
        MenuItem bookmark = bookmarkItem(anime);
        // The first bookmark check answers asynchronously, so the test waits for the filled icon.
        waitFor(() -> icon(bookmark) == R.drawable.ao_bookmarked_icon);

        anime.onOptionsItemSelected(bookmark);
        waitFor(() -> icon(bookmark) == R.drawable.ao_notbookmarked_icon);
        // Removing the only bookmark leaves the demo user's array empty on the server.
        assertEquals(new JsonArray(), Backend.data().getAsJsonObject("bookmarks").get("demo@example.com"));

        anime.onOptionsItemSelected(bookmark);
        waitFor(() -> icon(bookmark) == R.drawable.ao_bookmarked_icon);
        // Bookmarking again stores id 2, Quiet Harbor, as the first entry.
        assertEquals(2, Backend.data().getAsJsonObject("bookmarks").getAsJsonArray("demo@example.com").get(0).getAsInt());
    }
}
