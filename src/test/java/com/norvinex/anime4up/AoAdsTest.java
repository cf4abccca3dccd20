/*
 * Checks, under Robolectric and against the test Backend, how the served ads settings decide
 * whether each screen creates an interstitial. Screens are reached either through AoMain's menu or
 * by launching their activities directly, and the private interstitialAd field is read by
 * reflection. With an empty ads list every screen must leave that field null. With only the
 * popular and anime settings on, just those screens create an ad, none of them loads, and taps on
 * cards and buttons still reach the next screen.
 */
package com.norvinex.anime4up;

import static com.norvinex.anime4up.AoMainTest.open;
import static com.norvinex.anime4up.Backend.rows;
import static com.norvinex.anime4up.Backend.started;
import static com.norvinex.anime4up.Backend.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.norvinex.anime4up.app_interface.AoAnime;
import com.norvinex.anime4up.app_interface.AoEpisode;
import com.norvinex.anime4up.app_interface.AoEpisodes;
import com.norvinex.anime4up.app_interface.AoSearch;
import com.norvinex.anime4up.app_interface.AoTaxonomy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AoAdsTest {
    /**
     * getDeclaredField looks only at the screen's own class and throws NoSuchFieldException when
     * that class does not declare the field, which fails the test.
     */
    private static InterstitialAd interstitial(Object screen) throws Exception {
        Field ad = screen.getClass().getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        return (InterstitialAd) ad.get(screen);
    }

    @Test
    public void withNoStoredSettingsEveryScreenOpensWithoutAds() throws Exception {
        // Replaces the served ads array with an empty one, so no screen finds any ad setting.
        Backend.reset(data -> data.add("ads", new JsonArray()));
        AoMain main = AoMainTest.signedIn();
        // The fragment visible right after sign-in must have no ad either.
        assertNull(interstitial(AoMainTest.shown(main)));
        for (int item : new int[]{R.id.subbed_i, R.id.dubbed_i, R.id.movies_i, R.id.completed_i, R.id.ongoing_i,
                R.id.popular_i, R.id.genres_i}) {
            assertNull(interstitial(open(main, item)));
        }
        assertNull(interstitial(open(main, R.id.bookmarks_i)));
        Application app = RuntimeEnvironment.getApplication();
        assertNull(interstitial(Backend.launch(AoSearch.class, new Intent(app, AoSearch.class))));
        assertNull(interstitial(Backend.launch(AoTaxonomy.class,
                new Intent(app, AoTaxonomy.class).putExtra("name", "Drama").putExtra("genre_id", 3))));
        assertNull(interstitial(Backend.launch(AoAnime.class,
                new Intent(app, AoAnime.class).putExtra("anime_slug", "sky-blade").putExtra("anime_poster", ""))));
        assertNull(interstitial(Backend.launch(AoEpisodes.class,
                new Intent(app, AoEpisodes.class).putExtra("anime_id", 1).putExtra("anime_title", "Sky Blade"))));
        assertNull(interstitial(Backend.launch(AoEpisode.class, AoEpisodesTest.episodeOne(app))));
        Backend.replies();
    }

    @Test
    public void activeSettingsCreateTheirAdsAndTapsStillReachTheirScreens() throws Exception {
        // Turns on only the three settings named here. Every other ad entry keeps whatever active
        // value the default data gives it.
        Backend.reset(data -> {
            for (JsonElement ad : data.getAsJsonArray("ads")) {
                String name = ad.getAsJsonObject().get("name").getAsString();
                if (Arrays.asList("ad_popular_interstitial", "ad_anime_interstitial", "ad_anime_native_banner").contains(name)) {
                    ad.getAsJsonObject().addProperty("active", 1);
                }
            }
        });
        AoMain main = AoMainTest.asGuest();
        Fragment subbed = open(main, R.id.subbed_i);
        // Subbed has no setting turned on, so its fragment keeps a null interstitial even while
        // the popular one is active.
        assertNull(interstitial(subbed));
        rows(subbed.getView().findViewById(R.id.recyclerView), 2);

        Fragment popular = open(main, R.id.popular_i);
        InterstitialAd ad = interstitial(popular);
        // The popular ad exists but is not loaded, and the card tap below must still start
        // AoAnime.
        assertFalse(ad.isAdLoaded());
        RecyclerView cards = popular.getView().findViewById(R.id.recyclerView);
        rows(cards, 2);
        cards.getChildAt(0).performClick();

        // ad_anime_interstitial is on, so AoAnime also creates an ad, which is likewise not
        // loaded.
        AoAnime anime = Backend.launch(AoAnime.class, started(AoAnime.class));
        assertFalse(interstitial(anime).isAdLoaded());
        // The episodes button is tapped only once it becomes visible, after the details have
        // arrived.
        waitFor(() -> anime.findViewById(R.id.eps).getVisibility() == View.VISIBLE);
        anime.findViewById(R.id.eps).performClick();
        // The tap must reach AoEpisodes even though the anime screen's interstitial and native
        // banner settings are on.
        started(AoEpisodes.class);
    }
}
