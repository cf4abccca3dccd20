package com.norvinex.anime4up;

import static com.norvinex.anime4up.AoMainTest.open;
import static com.norvinex.anime4up.Backend.rows;
import static com.norvinex.anime4up.Backend.started;
import static com.norvinex.anime4up.Backend.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.google.gson.JsonElement;
import com.norvinex.anime4up.app_interface.AoAnime;
import com.norvinex.anime4up.app_interface.AoEpisodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AoAdsTest {
    private static InterstitialAd interstitial(Object screen, String field) throws Exception {
        Field ad = screen.getClass().getDeclaredField(field);
        ad.setAccessible(true);
        return (InterstitialAd) ad.get(screen);
    }

    @Test
    public void activeSettingsCreateTheirAdsAndTapsStillReachTheirScreens() throws Exception {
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
        assertNull(interstitial(subbed, "interstitialAd"));
        rows(subbed.getView().findViewById(R.id.recyclerView), 2);

        Fragment popular = open(main, R.id.popular_i);
        InterstitialAd ad = interstitial(popular, "interstitialAd");
        assertFalse(ad.isAdLoaded());
        RecyclerView cards = popular.getView().findViewById(R.id.recyclerView);
        rows(cards, 2);
        cards.getChildAt(0).performClick();

        AoAnime anime = Backend.launch(AoAnime.class, started(AoAnime.class));
        assertFalse(interstitial(anime, "ia").isAdLoaded());
        waitFor(() -> anime.findViewById(R.id.eps).getVisibility() == View.VISIBLE);
        anime.findViewById(R.id.eps).performClick();
        started(AoEpisodes.class);
    }
}
