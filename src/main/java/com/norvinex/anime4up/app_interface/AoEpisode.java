/*
 * Shows the streaming servers for one episode of an anime, whose title, number, id and slug arrive
 * as intent extras. On creation it sets the toolbar title, records the episode as explored in the
 * local database unless it is already recorded, starts loading an optional interstitial and native
 * ad described in the "ads" preferences, and requests the episode's servers by slug. The reply
 * builds a list adapter that also receives the interstitial and a label made from the app name,
 * title and episode. The native ad fills its layout only after it loads, and both ads are
 * destroyed with the activity.
 */
package com.norvinex.anime4up.app_interface;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.norvinex.anime4up.AoDataBaseManager;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_adapters.AoEpisodeServersCA;
import com.norvinex.anime4up.app_api.AoAdItem;
import com.norvinex.anime4up.app_api.AoApiBase;
import com.norvinex.anime4up.app_api.AoApiLinks;
import com.norvinex.anime4up.app_api.AoEpisodeAll;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AoEpisode extends AppCompatActivity {

    /**
     * Filled from the intent extras in init; both values feed the toolbar title and the label
     * given to the adapter.
     */
    private String anime_title = "";
    private String episode_number = "";

    private RecyclerView recyclerViewEpisodeServers;
    private AoEpisodeServersCA adapter;

    /**
     * Kept so the anonymous network callback can hand this activity to the adapter, because inside
     * the callback this refers to the callback itself.
     */
    private Activity activity;

    private ProgressBar loading;

    private Toolbar toolbar;

    private SharedPreferences adSharedPreferences;

    /**
     * Built during field initialization, with this activity as its argument, before onCreate runs.
     */
    private final AoDataBaseManager db = new AoDataBaseManager(this);

    private  InterstitialAd interstitialAd;
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao_episode);

        // init reads the extras that attach uses for the toolbar title, so init must run first.
        init();
        attach();

        // Must be set before the two ad loaders below, which read from it.
        adSharedPreferences = getSharedPreferences("ads", Context.MODE_PRIVATE);

        // The ad SDK is initialized before any ad object is created.
        AudienceNetworkAds.initialize(this);

        LoadEpisodeInterstitial();

        LoadNativeEpisode();

        int anime_id = getIntent().getExtras().getInt("anime_id");
        String episode_slug = getIntent().getExtras().getString("episode_slug");

        // The episode number string is parsed as a float: "12" gives 12.0 and "12.5" gives 12.5,
        // and a value that is not numeric makes Float.valueOf throw. The check keeps an episode
        // that was already viewed from being inserted twice.
        if (!db.isExplored(anime_id, Float.valueOf(episode_number))) {
            db.insertExplored(anime_id, Float.valueOf(episode_number));
        }

        // Requested last, after the interstitial field is set, so the adapter built in the reply
        // receives it.
        getEpisodeServers(episode_slug);
    }

    private void init() {
        loading = findViewById(R.id.loadBooked);
        anime_title = getIntent().getExtras().getString("anime_title");
        episode_number = getIntent().getExtras().getString("episode_number");

        recyclerViewEpisodeServers = findViewById(R.id.recyclerViewEpisodeServers);
        toolbar = findViewById(R.id.tb);

        activity = this;
    }

    private void attach() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(anime_title + " Episode " + episode_number);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerViewEpisodeServers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The list stays empty until the server list arrives.
        recyclerViewEpisodeServers.setAdapter(null);
    }

    private void LoadNativeEpisode() {
        String native_episode = adSharedPreferences.getString("ad_episode_native", "");
        AoAdItem aoAdItem = new Gson().fromJson(native_episode, AoAdItem.class);
        // Only an entry whose active value is 1 creates and loads the ad; any other value, or no
        // stored entry, leaves the ad layout empty.
        if (aoAdItem != null && aoAdItem.getActive() == 1) {
            // Built with this activity as its context, while the interstitial uses the application
            // context.
            nativeAd = new NativeAd(this, aoAdItem.getValue());

            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The listener acts only for the ad it was created with and inflates that ad
                    // once it has loaded; errors, clicks and impressions are ignored.
                    if (nativeAd != null && nativeAd == ad) {
                        inflateAd(nativeAd);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };

            NativeAdBase.NativeLoadAdConfig loadAdConfig = nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build();
            nativeAd.loadAd(loadAdConfig);
        }
    }

    private void LoadEpisodeInterstitial() {
        String episode_interstitial = adSharedPreferences.getString("ad_episode_interstitial", "");

        AoAdItem ad = new Gson().fromJson(episode_interstitial, AoAdItem.class);

        if (ad != null && ad.getActive() == 1) {
            interstitialAd = new InterstitialAd(getApplicationContext(), ad.getValue());

            InterstitialAd.InterstitialLoadAdConfig interstitialLoadAdConfig = interstitialAd.buildLoadAdConfig().build();
            interstitialAd.loadAd(interstitialLoadAdConfig);
        }
    }

    private void inflateAd(NativeAd nativeAd) {
        // Drops any views held by an earlier registration before the new views are registered
        // below.
        nativeAd.unregisterView();

        NativeAdLayout nativeAdLayout = findViewById(R.id.nativeAdLayout);
        LayoutInflater inflater = LayoutInflater.from(AoEpisode.this);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ao_native_ad_layout, nativeAdLayout, false);
        // The inflated ad view must be attached first, because the activity-wide lookup below
        // finds the ad choices container inside it.
        nativeAdLayout.addView(adView);

        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        // The container is cleared and the options view is inserted at index 0, so the options
        // view ends up as the container's only child.
        AdOptionsView adOptionsView = new AdOptionsView(AoEpisode.this, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocial = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocial.setText(nativeAd.getAdSocialContext());
        // The call-to-action button keeps its place in the layout but is hidden when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    private void getEpisodeServers(String episode_slug) {
        AoApiLinks aoApiLinks = AoApiBase.getRetrofit().create(AoApiLinks.class);

        // The package name and the "v2" tag are sent along with the slug.
        Call<AoEpisodeAll> call = aoApiLinks.getEpisodeData(episode_slug, getPackageName(), "v2");

        call.enqueue(new Callback<AoEpisodeAll>() {
            @Override
            public void onResponse(Call<AoEpisodeAll> call, Response<AoEpisodeAll> response) {

                AoEpisodeAll all = response.body();

                // An HTTP error has no body and is handled like a non-200 status.
                if (all != null && all.getStatus() == 200) {
                    // The label reads "[" + app name + "] " + title + " Episode " + number; for a
                    // title X and episode "3" it ends with "X Episode 3".
                    adapter = new AoEpisodeServersCA(activity, all.getData(), "[" + getString(R.string.app_name) + "] " + anime_title + " Episode " + episode_number, interstitialAd);
                    recyclerViewEpisodeServers.setAdapter(adapter);
                    loading.setVisibility(View.INVISIBLE);
                } else {
                    // A non-200 or empty reply only hides the spinner, leaving the list empty with
                    // no message.
                    loading.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<AoEpisodeAll> call, Throwable t) {
                // Only a transport failure shows this message; a bad status stays silent.
                Toast.makeText(getApplicationContext(), "Try Again Please!!", Toast.LENGTH_LONG).show();
                loading.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish closes this screen, and the call still goes on to the superclass handler.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The interstitial and the native ad are null when their entries were inactive.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
