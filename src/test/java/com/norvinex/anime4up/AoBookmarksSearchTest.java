/*
 * Covers the bookmarks list and the search screen against the test Backend. Bookmarks are checked
 * as the signed-in demo user: rows open AoAnime, remove buttons delete the tapped anime on the
 * server, and an empty or failing list shows the empty layout. Search is driven through the IME
 * search action. Its paging is checked by stopping or scrolling at the bottom of the results,
 * including a second stop while a page is still loading and requests beyond the last page.
 */
package com.norvinex.anime4up;

import static com.norvinex.anime4up.AoMainTest.open;
import static com.norvinex.anime4up.Backend.rows;
import static com.norvinex.anime4up.Backend.scrollToEnd;
import static com.norvinex.anime4up.Backend.started;
import static com.norvinex.anime4up.Backend.stopAtBottom;
import static com.norvinex.anime4up.Backend.toast;
import static com.norvinex.anime4up.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvinex.anime4up.app_interface.AoAnime;
import com.norvinex.anime4up.app_interface.AoSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AoBookmarksSearchTest {
    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    @Test
    public void signedInUserListsOpensAndRemovesBookmarks() throws Exception {
        AoMain main = AoMainTest.signedIn();
        View screen = open(main, R.id.bookmarks_i).getView();
        RecyclerView list = screen.findViewById(R.id.rv);
        // The default data bookmarks only Quiet Harbor, so there is one row with its title, type,
        // status and year.
        assertEquals(Arrays.asList("Quiet Harbor", "TV", "Completed", "2019"), rows(list, 1));
        list.getChildAt(0).performClick();
        // A row passes its slug, not its id, to AoAnime.
        assertEquals("quiet-harbor", started(AoAnime.class).getStringExtra("anime_slug"));

        // Removing the only row empties both the list and the server's array.
        list.getChildAt(0).findViewById(R.id.remove).performClick();
        rows(list, 0);
        assertTrue(Backend.data().getAsJsonObject("bookmarks").getAsJsonArray("demo@example.com").size() == 0);
        // After a refresh the server has no bookmarks, so the empty layout shows while the sign-in
        // prompt stays GONE for a signed-in user.
        Backend.pullToRefresh(screen.findViewById(R.id.refreshBooked));
        View empty = screen.findViewById(R.id.empty_l);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.ao_need_login).getVisibility());
    }

    @Test
    public void removingOneRowAfterAnotherRemovesTheTappedBookmarks() throws Exception {
        // The server array becomes [2, 1, 3]. Removing row 0 deletes 2, and then the second of the
        // two remaining rows deletes 3, which leaves [1], Sky Blade.
        Backend.reset(data -> {
            data.getAsJsonObject("bookmarks").getAsJsonArray("demo@example.com").add(1);
            data.getAsJsonObject("bookmarks").getAsJsonArray("demo@example.com").add(3);
        });
        RecyclerView list = open(AoMainTest.signedIn(), R.id.bookmarks_i).getView().findViewById(R.id.rv);
        rows(list, 3);
        list.getChildAt(0).findViewById(R.id.remove).performClick();
        rows(list, 2);
        list.getChildAt(1).findViewById(R.id.remove).performClick();
        assertEquals(Arrays.asList("Sky Blade", "TV", "Ongoing", "2021"), rows(list, 1));
        assertEquals("[1]", Backend.data().getAsJsonObject("bookmarks").get("demo@example.com").toString());
    }

    @Test
    public void anHttpErrorShowsNoBookmarksAndNoResults() throws Exception {
        // With bookmark_list and search both failing, bookmarks fall back to the empty layout and
        // a search toasts ao_no_more as if nothing matched.
        Backend.resetFailing("bookmark_list", "search");
        View screen = open(AoMainTest.signedIn(), R.id.bookmarks_i).getView();
        waitFor(() -> screen.findViewById(R.id.empty_l).getVisibility() == View.VISIBLE);
        AoSearch search = Backend.launch(AoSearch.class, new Intent(screen.getContext(), AoSearch.class));
        EditText box = search.findViewById(R.id.searchBox);
        box.setText("a");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        toast(search.getString(R.string.ao_no_more));
    }

    @Test
    public void searchPagesInTheResultsOfTheKeyword() {
        // Search needs no sign-in, so a guest opens it from the menu.
        AoMain main = AoMainTest.asGuest();
        assertTrue(shadowOf(main).clickMenuItem(R.id.search_i));
        AoSearch search = Backend.launch(AoSearch.class, started(AoSearch.class));
        EditText box = search.findViewById(R.id.searchBox);
        RecyclerView results = search.findViewById(R.id.recyclerViewSearch);

        // A keyword with no match toasts ao_no_more straight away.
        box.setText("zzz");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        toast(search.getString(R.string.ao_no_more));

        box.setText("a");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Pages hold two results each, and "a" starts with Sky Blade and Quiet Harbor.
        assertEquals(Arrays.asList("Sky Blade", "2021", "Quiet Harbor", "2019"), rows(results, 2));
        // a second stop while page 2 is on its way asks for nothing
        stopAtBottom(results);
        stopAtBottom(results);
        Backend.replies();
        // Only page 2 arrived, giving 2 + 2 = 4 rows; a repeated request for it would have made 6.
        assertEquals(4, results.getAdapter().getItemCount());
        scrollToEnd(results);
        // Page 3 brings the count to six, the last page there is.
        rows(results, 6);
        // a page past total_pages appends nothing
        scrollToEnd(results);
        // Waits for the bottom loader to hide, then idles 200 ms so that any late append would
        // already have landed.
        waitFor(() -> search.findViewById(R.id.bottomLoading).getVisibility() != View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(6, results.getAdapter().getItemCount());
        // nor does the next stop, which keeps the results already shown
        scrollToEnd(results);
        Backend.replies();
        assertEquals(6, results.getAdapter().getItemCount());

        // A new keyword replaces the earlier results instead of appending to them, and "blade"
        // matches only Sky Blade.
        box.setText("blade");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        rows(results, 1);
        results.getChildAt(0).performClick();
        // Tapping a search result opens AoAnime by its slug.
        assertEquals("sky-blade", started(AoAnime.class).getStringExtra("anime_slug"));
    }
}
