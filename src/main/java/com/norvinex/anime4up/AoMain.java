/*
 * Hosts the app's list screens in one container and switches between them from the options menu.
 * onCreate shows the latest episodes only on a fresh start, because after a restore the fragment
 * manager brings back the fragments it held. show hides every added fragment, then shows the one
 * tagged with the requested class name, adding it on its first request, so a hidden list keeps its
 * state. The search entry starts a separate activity instead of swapping a fragment.
 */
package com.norvinex.anime4up;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

/**
 * Main screen: shows the latest episodes first, and the menu switches to each list or opens the
 * search.
 */
public class AoMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao_main);
        Toolbar tb = findViewById(R.id.tb);
        setSupportActionBar(tb);
        // After a restore the fragments are already back in the manager, so the list that was
        // visible stays as it was instead of switching back to the latest episodes.
        if (savedInstanceState == null) {
            show(new AoLatestEpisodes());
        }
    }

    /**
     * Shows the list of that fragment's class. Each list is added once and then hidden, not
     * removed, so a reply that arrives after the user switched away still finds its activity.
     */
    private void show(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment about to be shown is hidden here too; the show call below comes later in
        // the same transaction, so it ends up visible.
        for (Fragment added : fm.getFragments()) {
            transaction.hide(added);
        }
        // The class name is the tag, so this method adds at most one fragment per list class. When
        // one already exists, the new instance passed in is dropped and the kept one is shown.
        String tag = fragment.getClass().getName();
        Fragment kept = fm.findFragmentByTag(tag);
        if (kept == null) {
            transaction.add(R.id.container, fragment, tag);
        } else {
            transaction.show(kept);
        }
        // commit schedules the transaction to run later on the main thread rather than at once.
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ao_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_i:
                // Search opens as its own activity on top of AoMain, so the list underneath stays
                // as it was.
                startActivity(new Intent(this, AoSearch.class));
                return true;
            case R.id.latest_i:
                show(new AoLatestEpisodes());
                return true;
            case R.id.subbed_i:
                show(new AoListSubbed());
                return true;
            case R.id.dubbed_i:
                show(new AoListDubbed());
                return true;
            case R.id.movies_i:
                show(new AoMoviesAnimes());
                return true;
            case R.id.completed_i:
                show(new AoCompletedAnimes());
                return true;
            case R.id.ongoing_i:
                show(new AoOngoingAnimes());
                return true;
            case R.id.popular_i:
                show(new AoPopularAnimes());
                return true;
            case R.id.genres_i:
                show(new AoListGenres());
                return true;
            case R.id.schedule_i:
                show(new AoListSchedule());
                return true;
            case R.id.bookmarks_i:
                show(new AoBookmarkedAnimes());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
