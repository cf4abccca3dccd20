/*
 * Shows the detail page for one anime. It fetches the anime's data by the slug passed in the
 * intent, fills the header, buttons and genre list, and wires taps to taxonomy or episode pages
 * behind an optional interstitial ad. onCreate finds the views, reads the ad configs from the
 * "ads" preferences and starts the fetch. The fetch callback stores the id and title that
 * Episodes, sharing and bookmarking read later. For signed-in users a second call reads the
 * bookmark state, and the bookmark menu item toggles only after both calls have answered.
 * onDestroy releases both ads and cancels the fetch.
 */
package com.norvinex.anime4up.app_interface;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_adapters.AoAnimeGenresCA;
import com.norvinex.anime4up.app_api.AoAdItem;
import com.norvinex.anime4up.app_api.AoAnimeAll;
import com.norvinex.anime4up.app_api.AoAnimeInfosItem;
import com.norvinex.anime4up.app_api.AoApiBase;
import com.norvinex.anime4up.app_api.AoApiLinks;
import com.norvinex.anime4up.app_api.AoTaxonomyItem;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views, ad objects and the fetched id and title are fields because click lambdas, ad listeners,
 * Retrofit callbacks and menu handlers are created at different times and all need them.
 */
public class AoAnime extends AppCompatActivity{
    private ImageView blured;
    private TextView a_title,oNames,eps;
    private RoundedImageView poster;
    private Button rel,state,cat;
    private RecyclerView genres_rv;
    private TextView story;
    private AoAnimeGenresCA genresAdapter;
    /**
     * Kept so onDestroy can cancel a fetch that is still in flight. It stays null until
     * getAnimeData runs.
     */
    private Call<AoAnimeAll> callAnime = null;
    private NestedScrollView all_view;
    private ProgressBar loadAnime;
    /**
     * Null when the interstitial config is inactive. The rel, state, cat and eps handlers and the
     * genre adapter all share this one instance.
     */
    private InterstitialAd interstitialAd;
    /**
     * Held so onAdLoaded can check that the ad it receives is still the current one.
     */
    private NativeBannerAd nativeBannerAd;
//   For Checking if anime is bookmarked
    private boolean anime_is_bookmarked = false;
    /**
     * Set only after a status-200 body has filled the page. Together with check_is_Done it gates
     * the bookmark menu item.
     */
    private boolean fetch_is_done = false;
    /**
     * Set only when the bookmark-status call gets a response. It stays false for guests and when
     * that call fails, so the bookmark item then does nothing.
     */
    private boolean check_is_Done = false;
    /**
     * Stays 0, and _an_title stays null, until a successful fetch. Episodes, sharing and
     * bookmarking read both values.
     */
    private int _an_id;
    private String _an_title;
    /**
     * Read from the "user" preferences key isAuth, and false when that key is absent.
     */
    private boolean is_auth = false;
    private SharedPreferences sharedPreferences;
//    menu
    private Menu my_menu;
    /**
     * Holds the per-screen ad configs as JSON strings, read by the two Load methods.
     */
    private SharedPreferences adSharedPreferences;
    private Toolbar tb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao_anime);
        // init must run before attach, because attach uses tb and genres_rv, which init looks up.
        init();
        attach();
        // The blurred backdrop loads from the poster URL in the intent extras, so it can show
        // before the fetch returns. It is decoded at 99x301 and then blurred with radius 32.
        Glide.with(getApplicationContext())
                .load(getIntent().getExtras().getString("anime_poster"))
                .override(99, 301).transform(new BlurTransformation(32))
                .into(blured);
        // Must be assigned before LoadAnimeInterstitial and LoadAnimeNative, because both read
        // their ad config from it.
        adSharedPreferences = getSharedPreferences("ads",MODE_PRIVATE);
        // Both ads start loading asynchronously here. Their listeners fire later on the main
        // thread.
        LoadAnimeInterstitial();
        LoadAnimeNative();
        AudienceNetworkAds.initialize(AoAnime.this);
        String _slug = getIntent().getExtras().getString("anime_slug");
        // Assigned before getAnimeData, because the fetch callback and the menu handler read the
        // "email" key from it.
        sharedPreferences = getSharedPreferences("user",MODE_PRIVATE);
        is_auth = sharedPreferences.getBoolean("isAuth",false);
        // Every later state change depends on this call: page content, fetch_is_done, and the
        // optional bookmark check.
        getAnimeData(_slug);
    }
    /**
     * Reads a JSON ad config stored under "ad_anime_native_banner". The banner is built only when
     * active is exactly 1. Any other value, or no stored config, leaves nativeAdLayout empty.
     */
    private void LoadAnimeNative(){
        String native_json = adSharedPreferences.getString("ad_anime_native_banner", "");
        AoAdItem item = new Gson().fromJson(native_json,AoAdItem.class);
        // Captured by the listener, so the banner is inflated into this container only once
        // onAdLoaded fires.
        NativeAdLayout nativeAdLayout = findViewById(R.id.nativeAdLayout);
        if(item != null && item.getActive() == 1){
            // item.getValue() is passed as the ad placement id.
            nativeBannerAd = new NativeBannerAd(AoAnime.this,item.getValue());
            final NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (nativeBannerAd == null || nativeBannerAd != ad) {
                        // Race condition, load() called again before last ad was displayed
                        return;
                    }
                    inflateAnimeAd(nativeBannerAd,nativeAdLayout);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            // Loading is asynchronous. Any result arrives only through nativeAdListener, and
            // onError does nothing, so a failed load leaves the container empty.
            nativeBannerAd.loadAd(
                    nativeBannerAd.buildLoadAdConfig()
                            .withAdListener(nativeAdListener)
                            .build());

        }
    }
    /**
     * Builds the banner view from the loaded ad's metadata and adds it to nativeAdLayout. It runs
     * only from onAdLoaded, after the current-ad check.
     */
    private void inflateAnimeAd(NativeBannerAd nativeBannerAd,NativeAdLayout nativeAdLayout){
        // Unregister last ad
        nativeBannerAd.unregisterView();
        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(AoAnime.this);
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout)
                inflater.inflate(R.layout.ao_native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adView);
        // Add the AdOptionsView
        RelativeLayout adChoicesContainer =  adView.findViewById(R.id.ad_choices_container);
        // The container is cleared before the AdOptionsView goes in at index 0, so it holds only
        // this one options view.
        AdOptionsView adOptionsView = new AdOptionsView(AoAnime.this, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // The icon goes in as the ad's media view. Of the other views, only the title and the
        // call-to-action button respond to clicks.
        nativeBannerAd.registerViewForInteraction(
                adView, nativeAdIconView,clickableViews);
    }
    /**
     * Sets up the interstitial from "ad_anime_interstitial". If the config is not active or not
     * stored, interstitialAd stays null, and every click handler then navigates directly.
     */
    private void LoadAnimeInterstitial(){
        String interstitial_json = adSharedPreferences.getString("ad_anime_interstitial", "");
        AoAdItem item = new Gson().fromJson(interstitial_json,AoAdItem.class);
        if(item != null && item.getActive() == 1){
            // Built with the application context rather than the activity.
            interstitialAd = new InterstitialAd(getApplicationContext(),item.getValue());
            final InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Any dismissal of this interstitial opens the episodes page, whichever of
                    // this page's buttons showed it. Episodes reads _an_id and _an_title, which
                    // are set by then, because the buttons get their handlers only after a
                    // successful fetch.
                    Episodes();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A failed load requests a new one with this listener, so a later click may
                    // still find an ad ready and its dismissal still opens the episodes.
                    interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(this).build());
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            // The first load request. Ready state is checked later with isAdLoaded() inside each
            // click handler.
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
        }
    }

    /**
     * loadAnime is the spinner bound to R.id.loadBooked. It is visible until the fetch answers.
     */
    private void init(){
        blured = findViewById(R.id.blured);
        a_title = findViewById(R.id.a_title);
        oNames = findViewById(R.id.oNames);
        poster = findViewById(R.id.a_p);
        rel = findViewById(R.id.rel);
        state = findViewById(R.id.state);
        cat = findViewById(R.id.cat);
        genres_rv = findViewById(R.id.genres_rv);
        story = findViewById(R.id.story);
        eps = findViewById(R.id.eps);
        tb = findViewById(R.id.tb);
        all_view = findViewById(R.id.all_view);
        loadAnime = findViewById(R.id.loadBooked);
    }
    private void attach(){
        setSupportActionBar(tb);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.ao_anime_infos);
        genres_rv.setLayoutManager(new LinearLayoutManager(AoAnime.this, RecyclerView.HORIZONTAL,false));
        // Starts with no adapter. The fetch callback installs a real one when the genres arrive.
        genres_rv.setAdapter(null);
    }
    private void getAnimeData(String slug){
        // Sends the slug, the app's package name and the "v2" tag. The call is stored in callAnime
        // so onDestroy can cancel it.
        callAnime = AoApiBase.getRetrofit().create(AoApiLinks.class).getAnimeData(slug,getPackageName(),"v2");
        callAnime.enqueue(new Callback<AoAnimeAll>() {
            @Override
            public void onResponse(Call<AoAnimeAll> call, Response<AoAnimeAll> response) {
                AoAnimeAll animeAll = response.body();
                // Success is judged by the status field in the body, not the HTTP code. Anything
                // other than 200, or an HTTP error with no body, shows the not-found toast and
                // keeps the content hidden.
                if(animeAll != null && animeAll.getStatus() == 200){
                    AoAnimeInfosItem data = animeAll.getData();
//                    This is for going to episodes page
                    _an_id = data.getId();
                    _an_title = data.getTitle();
                    a_title.setText(data.getTitle());
//                   Anime Released Date
                    rel.setText(String.valueOf(data.getReleased()));
//                   Taxonomy Filter
                    rel.setOnClickListener(v -> {
                       // A loaded ad takes precedence, and this tap then opens no taxonomy page.
                       // Without an ad, or with interstitialAd null, the taxonomy page opens
                       // directly.
                       if(interstitialAd != null){
                           if(interstitialAd.isAdLoaded()){
                               interstitialAd.show();
                           }else{
                               Intent intent = new Intent(getApplicationContext(),AoTaxonomy.class);
                               intent.putExtra("name",String.valueOf(data.getReleased()));
                               // "name" carries the label for the taxonomy page. "year" carries
                               // getReleased() with its own type, unlike the text copy above.
                               intent.putExtra("year",data.getReleased());
                               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                               startActivity(intent);
                           }
                       } else{
                           Intent intent = new Intent(getApplicationContext(),AoTaxonomy.class);
                           intent.putExtra("name",String.valueOf(data.getReleased()));
                           intent.putExtra("year",data.getReleased());
                           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           startActivity(intent);
                       }
                    });
                    story.setText(data.getStory());

//                   State Button
                    state.setText(data.getStatus().getName());
                    // Same three-way choice as the released button: show a loaded ad, otherwise
                    // open the taxonomy page, and go straight there when there is no ad object.
                    state.setOnClickListener(view -> {
                        if(interstitialAd != null){
                            if(interstitialAd.isAdLoaded()){
                                interstitialAd.show();
                            }else{
                                Intent intent = new Intent(getApplicationContext(),AoTaxonomy.class);
                                intent.putExtra("name",data.getStatus().getName());
                                intent.putExtra("status_id",data.getStatus().getId());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } else{
                            Intent intent = new Intent(getApplicationContext(),AoTaxonomy.class);
                            intent.putExtra("name",data.getStatus().getName());
                            intent.putExtra("status_id",data.getStatus().getId());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                    });

//                   Category Button
                    cat.setText(data.getType().getName());
                    cat.setOnClickListener(view -> {
                        if(interstitialAd != null){
                            if(interstitialAd.isAdLoaded()){
                                interstitialAd.show();
                            }else{
                                Intent intent = new Intent(getApplicationContext(),AoTaxonomy.class);
                                intent.putExtra("name",data.getType().getName());
                                intent.putExtra("type_id",data.getType().getId());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }else{
                            Intent intent = new Intent(getApplicationContext(),AoTaxonomy.class);
                            intent.putExtra("name",data.getType().getName());
                            intent.putExtra("type_id",data.getType().getId());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });

//                   SET Anime Image
                    Glide.with(getApplicationContext())
                            .load(data.getPoster())
                            .override(400, 550)
                            .centerCrop()
                            .into(poster);
//                   Anime Other Theme Names
                    if(data.getOther_names().equals("")){
                        oNames.setVisibility(View.GONE);
                    }else{
                        oNames.setText(data.getOther_names());
                    }
//                   Anime Genres Entry
                    List<AoTaxonomyItem> genres_data = data.getGenres();
                    // Replaces the null adapter set in attach. It passes the same interstitialAd,
                    // which may be null, so genre taps use the same ad instance as the buttons.
                    genresAdapter = new AoAnimeGenresCA(getApplicationContext(),genres_data,interstitialAd);
                    genres_rv.setAdapter(genresAdapter);

//                   Anime Episodes entry
                    eps.setOnClickListener(view -> {
                        if(interstitialAd != null){
                            if(interstitialAd.isAdLoaded()){
                                interstitialAd.show();
                            }else{
                                Episodes();
                            }
                        }else{
                            Episodes();
                        }
                    });

                    // The content and the episodes entry are revealed only here. On a non-200 or
                    // empty body they stay hidden behind the toast.
                    eps.setVisibility(View.VISIBLE);
                    loadAnime.setVisibility(View.GONE);
                    all_view.setVisibility(View.VISIBLE);
                    // Set after the page is filled, so the bookmark item cannot act on an id of 0.
                    fetch_is_done = true;
                    // The bookmark check runs only for signed-in users. For guests check_is_Done
                    // stays false.
                    if(is_auth){
//                        Check if anime is bookmarked or not
                        isAnimeBookmarked(sharedPreferences.getString("email",""),_an_id);
                    }
                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.ao_not_found), Toast.LENGTH_SHORT).show();
                }
                // Runs in both branches, so the spinner is hidden whether the page was filled or
                // the toast was shown.
                loadAnime.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<AoAnimeAll> call, Throwable t) {
                // A network failure only hides the spinner. No toast appears and the content stays
                // hidden.
                loadAnime.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Asks the server whether this email has bookmarked this anime id. On true it switches the
     * first menu item to the bookmarked icon and records that in anime_is_bookmarked.
     */
    private void isAnimeBookmarked(String _email,int _an_id){
        AoApiBase.getRetrofit().create(AoApiLinks.class).isBookmarked(getPackageName(),"v2",_email,_an_id).enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                // An HTTP error has no body and counts as not bookmarked.
                if(Boolean.TRUE.equals(response.body())){
                    // Item 0 of the inflated ao_anime menu is the bookmark item, whose icon shows
                    // the state.
                    my_menu.getItem(0).setIcon(R.drawable.ao_bookmarked_icon);
                    anime_is_bookmarked = true;
                }
                // Set after any response, whether true, false or an HTTP error, so the toggle is
                // enabled once the server has answered at all.
                check_is_Done = true;
            }

            // A failure leaves check_is_Done false, so bookmark taps stay ignored on this page.
            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {

            }
        });
    }
    /**
     * The same request both adds and removes a bookmark. A true reply means the change succeeded,
     * and the local flag and icon flip. For example, if anime_is_bookmarked is true and the reply
     * is true, the icon becomes the not-bookmarked one and the flag becomes false. A false reply
     * or a failure leaves both unchanged.
     */
    private void BookMarkAnime(String _email,int _an_id){
        AoApiBase.getRetrofit().create(AoApiLinks.class).bookmark(getPackageName(),"v2",_email,_an_id).enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                // An HTTP error has no body and changes nothing.
                if(Boolean.TRUE.equals(response.body())){
                    if(anime_is_bookmarked){
                        my_menu.getItem(0).setIcon(R.drawable.ao_notbookmarked_icon);
                        anime_is_bookmarked = false;
                    }else{
                        my_menu.getItem(0).setIcon(R.drawable.ao_bookmarked_icon);
                        anime_is_bookmarked = true;
                    }
                }
            }
            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {

            }
        });
    }
    // Method for going to episode activity
    private void Episodes(){
        // Passes the id and title saved by the fetch as "anime_id" and "anime_title".
        Intent intent = new Intent(getApplicationContext(),AoEpisodes.class);
        intent.putExtra("anime_id",_an_id);
        intent.putExtra("anime_title",_an_title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ao_anime,menu);
        // Kept so the bookmark callbacks can reach item 0 and swap its icon.
        my_menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item){
        switch (item.getItemId()){
            // The toolbar's up arrow closes this page, returning to whatever started it.
            case android.R.id.home:
                finish();
                return true;
            case R.id.bookmark_i:
//                Bookmark Anime
                if(fetch_is_done && check_is_Done){
                    if(is_auth){
                        BookMarkAnime(sharedPreferences.getString("email",""),_an_id);
                    }
                }
//                Middleware
                if(!is_auth){
                    Toast.makeText(getApplicationContext(), getString(R.string.ao_middleware_message), Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.share_i:
                // Shares plain text through the system chooser: the subject names the anime and
                // the body points to the app's store page, built from the package name.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String _title = "Watch " + _an_title;
                String _link = "Get the app from https://play.google.com/store/apps/details?id=" + getPackageName();
                intent.putExtra(Intent.EXTRA_SUBJECT,_title);
                intent.putExtra(Intent.EXTRA_TEXT,_link);
                startActivity(Intent.createChooser(intent,"Share Using"));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the ads and cancels the pending fetch before the activity goes away.
        if(interstitialAd != null){
            interstitialAd.destroy();
        }
        if(nativeBannerAd != null){
            nativeBannerAd.destroy();
        }
        if(callAnime != null){
            callAnime.cancel();
        }
        // Called last, after the ads are destroyed and the call is cancelled.
        super.onDestroy();
    }
}
