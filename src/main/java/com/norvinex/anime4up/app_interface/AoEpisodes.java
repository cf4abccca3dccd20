/*
 * Lists every episode of one anime, identified by the id and title in the intent extras, in a
 * vertical list. onCreate wires the views, initializes the ad SDK, starts loading an optional
 * native banner and interstitial from the "ads" preferences, and then requests the episode list.
 * The reply builds an adapter over a fresh list, together with the anime title, id and
 * interstitial. A sort menu item flips the order between ascending and descending episode number
 * and swaps its icon. The home button finishes the activity, and both ads are destroyed with it.
 */
package com.norvinex.anime4up.app_interface;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_adapters.AoAnimeEpisodesCA;
import com.norvinex.anime4up.app_api.AoAdItem;
import com.norvinex.anime4up.app_api.AoApiBase;
import com.norvinex.anime4up.app_api.AoApiLinks;
import com.norvinex.anime4up.app_api.AoListEpisodesAll;
import com.norvinex.anime4up.app_api.AoListEpisodesItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AoEpisodes extends AppCompatActivity {

    /**
     * Kept so the network callback can pass this activity to the adapter.
     */
    private Activity activity;
    private RecyclerView rv;
    private Toolbar tb;
    /**
     * Set in onCreateOptionsMenu; the sort handler changes the icon of its first item.
     */
    private Menu menu_eps;

    /**
     * Starts true, so the first sort tap sorts ascending; each tap flips the flag before sorting.
     */
    private boolean is_descending = true;

    /**
     * Null until the first successful reply; the sort handler checks for this.
     */
    private List<AoListEpisodesItem> items;
    private AoAnimeEpisodesCA aoAnimeEpisodesCA;

    private ProgressBar loadEpisodes;

    private int _anime_id;
    private String _anime_title;

    /**
     * Built in init with the application context and installed in attach.
     */
    private LinearLayoutManager layoutManager;

    private InterstitialAd interstitialAd;
    private NativeBannerAd nativeBannerAd;

    private SharedPreferences adSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao_episodes);

        // init must run before attach, which installs the layout manager created there.
        init();
        attach();

        adSharedPreferences = getSharedPreferences("ads", Context.MODE_PRIVATE);

        AudienceNetworkAds.initialize(this);

        // attach has already installed the toolbar as the action bar, so the title can be set on
        // it here.
        _anime_title = getIntent().getExtras().getString("anime_title");
        _anime_id = getIntent().getExtras().getInt("anime_id");
        getSupportActionBar().setTitle(_anime_title + " Episodes");

        // The banner is loaded once, after the ad SDK is initialized.
        LoadNativeBanner();
        // Loaded before getAnimeEpisodes, so the field is set, or null, when the reply builds the
        // adapter.
        LoadEpisodesInterstitial();

        getAnimeEpisodes();
    }

    private void init() {
        tb = findViewById(R.id.tb);
        loadEpisodes = findViewById(R.id.loadBooked);
        rv = findViewById(R.id.recyclerViewAnimeEpisodes);
        layoutManager = new LinearLayoutManager(getApplicationContext());
    }

    private void attach() {
        setSupportActionBar(tb);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv.setLayoutManager(layoutManager);
        // The list has no adapter until the episodes arrive.
        rv.setAdapter(null);

        activity = this;
    }

    private void getAnimeEpisodes() {

        AoApiLinks aoApiLinks = AoApiBase.getRetrofit().create(AoApiLinks.class);

        Call<AoListEpisodesAll> call = aoApiLinks.getAnimeEpisodes(_anime_id, getPackageName(), "v2");

        call.enqueue(new Callback<AoListEpisodesAll>() {
            @Override
            public void onResponse(Call<AoListEpisodesAll> call, Response<AoListEpisodesAll> response) {

                AoListEpisodesAll all = response.body();

                // An HTTP error has no body and, like a non-200 status, leaves the list empty.
                if (all != null && all.getStatus() == 200) {

                    // Each successful reply creates a new list; the adapter receives it and later
                    // sorts reorder it.
                    items = new ArrayList<>();
                    items.addAll(all.getData());

                    // interstitialAd is null when no active entry was configured.
                    aoAnimeEpisodesCA = new AoAnimeEpisodesCA(activity, items, _anime_title, _anime_id, interstitialAd);
                    rv.setAdapter(aoAnimeEpisodesCA);
                }
                // The spinner is hidden after a successful reply and after a bad one alike.
                loadEpisodes.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<AoListEpisodesAll> call, Throwable t) {
                // A failure leaves items null, so sort taps do nothing.
                loadEpisodes.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void LoadEpisodesInterstitial() {
        String episodes_interstitial = adSharedPreferences.getString("ad_episodes_interstitial", "");
        AoAdItem aoAdItem = new Gson().fromJson(episodes_interstitial, AoAdItem.class);

        // Only an entry whose active value is 1 creates the interstitial and starts loading it.
        if (aoAdItem != null && aoAdItem.getActive() == 1) {
            interstitialAd = new InterstitialAd(getApplicationContext(), aoAdItem.getValue());

            InterstitialAd.InterstitialLoadAdConfig interstitialLoadAdConfig = interstitialAd.buildLoadAdConfig().build();
            interstitialAd.loadAd(interstitialLoadAdConfig);
        }
    }

    /**
     * Episode numbers are compared as numbers, so ascending order puts "2" before "10", the
     * reverse of plain string order, and "2.5" between them. Passing true reverses the comparison.
     */
    private void sortEpisodes(boolean descending) {
        // Collections.sort reorders items in place. Each comparison parses both episode numbers
        // again, and a number that is not numeric makes Float.valueOf throw.
        Collections.sort(items, new Comparator<AoListEpisodesItem>() {
            @Override
            public int compare(AoListEpisodesItem o1, AoListEpisodesItem o2) {
                if (descending) {
                    // Swapping the operands puts larger numbers first, for example 10, 2.5, 2.
                    return Float.valueOf(o2.getEp_number()).compareTo(Float.valueOf(o1.getEp_number()));
                }

                return Float.valueOf(o1.getEp_number()).compareTo(Float.valueOf(o2.getEp_number()));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ao_episodes, menu);
        // Kept so the sort handler can swap the icon later.
        menu_eps = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sort: {
                // Nothing to sort until the episodes have arrived.
                if (items == null) {
                    break;
                }
                // Trace: starting from true, the icon becomes the down icon and the flag becomes
                // false, so sortEpisodes(false) sorts ascending; the next tap sets the up icon and
                // sorts descending.
                if (is_descending) {
                    menu_eps.getItem(0).setIcon(R.drawable.ao_sortdown_icon);
                    is_descending = !is_descending;
                } else {
                    menu_eps.getItem(0).setIcon(R.drawable.ao_sortup_icon);
                    is_descending = !is_descending;
                }

                sortEpisodes(is_descending);
                // The whole list was reordered in place, so the adapter is told to redraw
                // everything rather than a single range.
                aoAnimeEpisodesCA.notifyDataSetChanged();
                break;
            }
            case android.R.id.home: {
                finish();
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        // Sort and home are handled here and report true; any other item goes to the superclass.
        return true;
    }

    private void LoadNativeBanner() {
        String native_episodes_banner = adSharedPreferences.getString("ad_episodes_native_banner", "");
        AoAdItem aoAdItem = new Gson().fromJson(native_episodes_banner, AoAdItem.class);

        // Looked up before the listener is built, so the listener can capture it and pass it to
        // inflateAd.
        NativeAdLayout nativeAdLayout = findViewById(R.id.nativeAdLayout);

        if (aoAdItem != null && aoAdItem.getActive() == 1) {
            nativeBannerAd = new NativeBannerAd(this, aoAdItem.getValue());
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Inflates only for the banner this listener was created for.
                    if (nativeBannerAd != null && ad == nativeBannerAd) {
                        inflateAd(nativeBannerAd, nativeAdLayout);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            NativeBannerAd.NativeLoadAdConfig nativeLoadAdConfig = nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build();
            nativeBannerAd.loadAd(nativeLoadAdConfig);

        }
    }

    private void inflateAd(NativeBannerAd nativeBannerAd, NativeAdLayout nativeAdLayout) {
        // Clears any earlier view registration before the new views are registered below.
        nativeBannerAd.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ao_native_banner_ad_layout, nativeAdLayout, false);
        // The views below, including the options container, are looked up inside adView itself,
        // not across the whole activity.
        nativeAdLayout.addView(adView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        // The container is cleared first, which leaves the options view as its only child.
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // The button is hidden, not removed, when the ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                adView, nativeAdIconView, clickableViews);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // interstitialAd and nativeBannerAd are null when their entries were inactive.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
    }
}
