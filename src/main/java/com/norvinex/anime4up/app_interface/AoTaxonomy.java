/*
 * Shows a three-column grid of anime filtered by one value taken from the launching intent: a
 * genre, a release year, a status or a type. It loads that list page by page from the API.
 * onCreate picks the filter, requests the first page through the matching getAnimesBy method and
 * attaches the matching scroll listener, which asks for the next page each time the list comes to
 * rest at its bottom. The four loaders differ only in the endpoint they call. They share the page
 * counter, the item list, the adapter and the isEnd flag, so each response decides what the next
 * request asks for. Separately, an interstitial ad, handed to the adapter, and a native banner are
 * built from JSON settings kept in the "ads" preferences and destroyed with the activity.
 */
package com.norvinex.anime4up.app_interface;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_adapters.AoAnimesListCA;
import com.norvinex.anime4up.app_api.AoAdItem;
import com.norvinex.anime4up.app_api.AoApiBase;
import com.norvinex.anime4up.app_api.AoApiLinks;
import com.norvinex.anime4up.app_api.AoListAnimesAll;
import com.norvinex.anime4up.app_api.AoListAnimesItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AoTaxonomy extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Next page number to request, starting at 1. Page 1 rebuilds the list and the adapter, and
     * every later accepted page sets this to the reported page plus one.
     */
    private int page=1;
    private SharedPreferences adSharedPreferences;
    /**
     * Rows shown so far, in the order the server sent them. This list is handed to the adapter
     * when page 1 arrives, and later pages are appended to it before the adapter is told about the
     * new range.
     */
    private List<AoListAnimesItem> items=new ArrayList<>();
    /**
     * Stays null until the first page has loaded, because only the page-1 branch of a loader
     * creates it.
     */
    private AoAnimesListCA adapter;
    /**
     * Set once a response has no body or a status other than 200, after which the scroll listener
     * stops requesting pages. A network failure does not set it, so the same page is asked for
     * again the next time the list settles at the bottom.
     */
    private boolean isEnd=false;
    /**
     * Hidden after every response and every failure.
     */
    private ProgressBar loading;
    /**
     * Null unless the interstitial setting was active; it is passed to the adapter as it stands,
     * null or not.
     */
    private InterstitialAd interstitialAd;
    /**
     * Null unless the banner setting was active; onAdLoaded compares the loaded ad against this
     * field.
     */
    private NativeBannerAd nativeBannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao_taxon);
        Toolbar tb=findViewById(R.id.tb);
        setSupportActionBar(tb);
        // A tap on this up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title always comes from the "name" extra, whichever filter is in use.
        String toolbarName=getIntent().getExtras().getString("name");
        getSupportActionBar().setTitle(toolbarName);
        // Both ad loaders read from these preferences, so this must be assigned before they are
        // called.
        adSharedPreferences=getSharedPreferences("ads",MODE_PRIVATE);
        LoadTaxonomyInterstitial();
        LoadTaxonomyMainNativeAd();
        loading=findViewById(R.id.loadBooked);
        recyclerView=findViewById(R.id.rv);
        GridLayoutManager gm=new GridLayoutManager(getApplicationContext(),3);
        recyclerView.setLayoutManager(gm);
        // The grid has no adapter until the first page arrives; the page-1 branch of a loader
        // attaches a new one.
        recyclerView.setAdapter(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The extras are checked in this order, so an intent carrying both genre_id and year would
        // be treated as a genre filter only. Only one branch runs, so exactly one first load
        // starts, with page at 1, and exactly one scroll listener is registered for that filter.
        if(getIntent().hasExtra("genre_id"))
        {
            int genre_id=getIntent().getExtras().getInt("genre_id");
            getAnimesByGenre(genre_id);
            onScrollReachBottomGenres(genre_id);
        } else if (getIntent().hasExtra("year")) {
            int year=getIntent().getExtras().getInt("year");
            getAnimesByYear(year);
            onScrollReachBottomReleasedDate(year);
        } else if (getIntent().hasExtra("status_id")) {
            int status_id=getIntent().getExtras().getInt("status_id");
            getAnimesByStatus(status_id);
            onScrollReachBottomStatus(status_id);
        } else if (getIntent().hasExtra("type_id")) {
            int type_id=getIntent().getExtras().getInt("type_id");
            getAnimesByType(type_id);
            onScrollReachBottomType(type_id);
        }
        else {
            // With none of the four extras, nothing is requested and the grid stays empty; a toast
            // is the only feedback.
            Toast.makeText(getApplicationContext(), R.string.ao_check_connection, Toast.LENGTH_LONG).show();
        }
    }

    private void LoadTaxonomyInterstitial(){
        String ad_settings_json=adSharedPreferences.getString("ad_anime_interstitial","");
        Gson gson=new Gson();
        // The ad settings are stored as JSON under the "ads" preferences. An active value of 1
        // enables the ad, and any other value, or none stored, skips it.
        AoAdItem aoAdItem=gson.fromJson(ad_settings_json,AoAdItem.class);
        if(aoAdItem!=null && aoAdItem.getActive()==1)
        {
            interstitialAd=new InterstitialAd(getApplicationContext(),aoAdItem.getValue());
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().build());
        }
    }

    /**
     * Requests the current page of anime released in the given year. The call is asynchronous, and
     * it is the callback, not this method, that updates page, items and isEnd. Retrofit on Android
     * runs the callback on the main thread, which lets it touch views directly.
     */
    private void getAnimesByYear(int year)
    {
        AoApiLinks aoApiLinks= AoApiBase.getRetrofit().create(AoApiLinks.class);
        Call<AoListAnimesAll> animesCall=aoApiLinks.getAnimesByYear(year,page,getPackageName(),"v2");
        animesCall.enqueue(new Callback<AoListAnimesAll>() {
            @Override
            public void onResponse(Call<AoListAnimesAll> call, Response<AoListAnimesAll> response) {
                AoListAnimesAll ai=response.body();
                // An HTTP error has no body and ends the list like a non-200 status.
                if(ai!=null && ai.getStatus()==200)
                {
                    // The first page replaces whatever the list held and wraps it in a new adapter
                    // together with the interstitial, which may be null.
                    if(page==1)
                    {
                        items.clear();
                        items.addAll(ai.getData());
                        adapter=new AoAnimesListCA(getApplicationContext(),items,interstitialAd);
                        recyclerView.setAdapter(adapter);
                        page=page+1;
                    }
                    else
                    {
                        // Later pages trust the page number echoed by the server: a match appends
                        // the rows and moves on to the next page, and a later value makes that
                        // page the next one requested.
                        int cu_page=ai.getPage();
                        // Worked case: two idle events both request page 2. The first reply
                        // reports 2, so its rows are appended and page becomes 3. The second also
                        // reports 2, which no longer matches, so nothing is appended and page
                        // stays at max(3, 2) = 3.
                        if(cu_page==page)
                        {
                            // Read before the append so the insertion starts at the old end. With
                            // 30 rows shown and 30 new ones, the adapter is told of 30 items
                            // inserted at position 30.
                            int current_size=items.size();
                            items.addAll(ai.getData());
                            // The notification runs in a later pass of the main thread's queue,
                            // after this callback returns. The count it reports is whatever
                            // items.size() is at that moment, minus the size captured above.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemRangeInserted(current_size,items.size()-current_size);
                                }
                            });
                            page=cu_page+1;
                        }
                        else
                        {
                            // No rows are added here. A later reported page is the next one
                            // requested; an earlier one is already shown, so page stays.
                            page=Math.max(page,cu_page);
                        }
                    }

                }
                else
                {
                    // Also reached when page 1 itself comes back without a body or with a non-200
                    // status, so an empty filter shows this same toast and stops further loading.
                    Toast.makeText(getApplicationContext(),R.string.ao_no_more,Toast.LENGTH_LONG).show();
                    isEnd=true;
                }
                // Hidden on both branches, so the bar does not stay visible after a successful
                // page or after the end of the list.
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<AoListAnimesAll> call, Throwable t) {
                // Neither page nor isEnd changes here, so the next time the list settles at the
                // bottom, the same page is requested again.
                Toast.makeText(getApplicationContext(),R.string.ao_failed,Toast.LENGTH_LONG).show();
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as getAnimesByYear, but filtered by genre id. Its replies update the shared page,
     * items and isEnd exactly as the year loader's do.
     */
    private void getAnimesByGenre(int genre_id)
    {
        AoApiLinks aoApiLinks= AoApiBase.getRetrofit().create(AoApiLinks.class);
        Call<AoListAnimesAll> animesCall=aoApiLinks.getAnimesByGenre(genre_id,page,getPackageName(),"v2");
        animesCall.enqueue(new Callback<AoListAnimesAll>() {
            @Override
            public void onResponse(Call<AoListAnimesAll> call, Response<AoListAnimesAll> response) {
                AoListAnimesAll ai=response.body();
                if(ai!=null && ai.getStatus()==200)
                {
                    if(page==1)
                    {
                        items.clear();
                        items.addAll(ai.getData());
                        adapter=new AoAnimesListCA(getApplicationContext(),items,interstitialAd);
                        recyclerView.setAdapter(adapter);
                        page=page+1;
                    }
                    else
                    {
                        int cu_page=ai.getPage();
                        if(cu_page==page)
                        {
                            int current_size=items.size();
                            items.addAll(ai.getData());
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemRangeInserted(current_size,items.size()-current_size);
                                }
                            });
                            page=cu_page+1;
                        }
                        else
                        {
                            page=Math.max(page,cu_page);
                        }
                    }

                }
                else
                {
                    Toast.makeText(getApplicationContext(),R.string.ao_no_more,Toast.LENGTH_LONG).show();
                    isEnd=true;
                }
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<AoListAnimesAll> call, Throwable t) {
                Toast.makeText(getApplicationContext(),R.string.ao_failed,Toast.LENGTH_LONG).show();
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as getAnimesByYear, filtered by status id. It shares the page counter and item
     * list with the other loaders.
     */
    private void getAnimesByStatus(int status_id)
    {
        AoApiLinks aoApiLinks= AoApiBase.getRetrofit().create(AoApiLinks.class);
        Call<AoListAnimesAll> animesCall=aoApiLinks.getAnimesByStatus(status_id,page,getPackageName(),"v2");
        animesCall.enqueue(new Callback<AoListAnimesAll>() {
            @Override
            public void onResponse(Call<AoListAnimesAll> call, Response<AoListAnimesAll> response) {
                AoListAnimesAll ai=response.body();
                if(ai!=null && ai.getStatus()==200)
                {
                    if(page==1)
                    {
                        items.clear();
                        items.addAll(ai.getData());
                        adapter=new AoAnimesListCA(getApplicationContext(),items,interstitialAd);
                        recyclerView.setAdapter(adapter);
                        page=page+1;
                    }
                    else
                    {
                        int cu_page=ai.getPage();
                        if(cu_page==page)
                        {
                            int current_size=items.size();
                            items.addAll(ai.getData());
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemRangeInserted(current_size,items.size()-current_size);
                                }
                            });
                            page=cu_page+1;
                        }
                        else
                        {
                            page=Math.max(page,cu_page);
                        }
                    }

                }
                else
                {
                    Toast.makeText(getApplicationContext(),R.string.ao_no_more,Toast.LENGTH_LONG).show();
                    isEnd=true;
                }
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<AoListAnimesAll> call, Throwable t) {
                Toast.makeText(getApplicationContext(),R.string.ao_failed,Toast.LENGTH_LONG).show();
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as getAnimesByYear, filtered by type id. It shares the page counter and item list
     * with the other loaders.
     */
    private void getAnimesByType(int type_id)
    {
        AoApiLinks aoApiLinks= AoApiBase.getRetrofit().create(AoApiLinks.class);
        Call<AoListAnimesAll> animesCall=aoApiLinks.getAnimesByType(type_id,page,getPackageName(),"v2");
        animesCall.enqueue(new Callback<AoListAnimesAll>() {
            @Override
            public void onResponse(Call<AoListAnimesAll> call, Response<AoListAnimesAll> response) {
                AoListAnimesAll ai=response.body();
                if(ai!=null && ai.getStatus()==200)
                {
                    if(page==1)
                    {
                        items.clear();
                        items.addAll(ai.getData());
                        adapter=new AoAnimesListCA(getApplicationContext(),items,interstitialAd);
                        recyclerView.setAdapter(adapter);
                        page=page+1;
                    }
                    else
                    {
                        int cu_page=ai.getPage();
                        if(cu_page==page)
                        {
                            int current_size=items.size();
                            items.addAll(ai.getData());
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemRangeInserted(current_size,items.size()-current_size);
                                }
                            });
                            page=cu_page+1;
                        }
                        else
                        {
                            page=Math.max(page,cu_page);
                        }
                    }

                }
                else
                {
                    Toast.makeText(getApplicationContext(),R.string.ao_no_more,Toast.LENGTH_LONG).show();
                    isEnd=true;
                }
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<AoListAnimesAll> call, Throwable t) {
                Toast.makeText(getApplicationContext(),R.string.ao_failed,Toast.LENGTH_LONG).show();
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Registers the listener that fetches further genre pages. It fires when scrolling stops and
     * canScrollVertically(1) reports that the list cannot move further down. Waiting for the idle
     * state means one request per finished scroll, not one per scroll frame. Once isEnd is set,
     * the listener does nothing.
     */
    private void onScrollReachBottomGenres(int genre_id)
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(!recyclerView.canScrollVertically(1) && newState== RecyclerView.SCROLL_STATE_IDLE)
                {
                    if(!isEnd)
                        getAnimesByGenre(genre_id);
                }
            }
        });
    }

    /**
     * The year counterpart of onScrollReachBottomGenres, with the same idle and bottom conditions
     * and the same isEnd check.
     */
    private void onScrollReachBottomReleasedDate(int year)
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(!recyclerView.canScrollVertically(1) && newState== RecyclerView.SCROLL_STATE_IDLE)
                {
                    if(!isEnd)
                        getAnimesByYear(year);
                }
            }
        });
    }

    /**
     * The type counterpart of onScrollReachBottomGenres, requesting the next page of
     * getAnimesByType.
     */
    private void onScrollReachBottomType(int type_id)
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(!recyclerView.canScrollVertically(1) && newState== RecyclerView.SCROLL_STATE_IDLE)
                {
                    if(!isEnd)
                        getAnimesByType(type_id);
                }
            }
        });
    }

    /**
     * The status counterpart of onScrollReachBottomGenres, requesting the next page of
     * getAnimesByStatus.
     */
    private void onScrollReachBottomStatus(int status_id)
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(!recyclerView.canScrollVertically(1) && newState== RecyclerView.SCROLL_STATE_IDLE)
                {
                    if(!isEnd)
                        getAnimesByStatus(status_id);
                }
            }
        });
    }

    /**
     * Loads the native banner only when its stored setting is active. When the ad is inactive or
     * has no setting, the container is left as it is.
     */
    private void LoadTaxonomyMainNativeAd(){
        String ad_settings_json=adSharedPreferences.getString("ad_taxonomy_native_banner","");
        Gson gson=new Gson();
        AoAdItem aoAdItem=gson.fromJson(ad_settings_json,AoAdItem.class);
        // Looked up before the check so the listener below can capture it for inflateAd.
        NativeAdLayout nativeAdLayout=findViewById(R.id.nativeAdLayout);
        if(aoAdItem!=null && aoAdItem.getActive()==1)
        {
            // Built with the activity as context, while the interstitial uses the application
            // context.
            nativeBannerAd=new NativeBannerAd(this,aoAdItem.getValue());
            NativeAdListener nativeAdListener=new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Only handle the ad this listener was created for
                    if (nativeBannerAd == null || nativeBannerAd != ad) {
                        return;
                    }
                    // Inflate Native Banner Ad into Container
                    inflateAd(nativeBannerAd, nativeAdLayout);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            // Loading is asynchronous, and the banner is inflated only from onAdLoaded. onError
            // does nothing, so a failed load also leaves the container untouched.
            nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
        }
    }

    /**
     * Builds the banner view from ao_native_banner_ad_layout inside the given container, fills its
     * text from the loaded ad and registers its views for clicks. It must run after the ad has
     * loaded, since every getter reads the ad's loaded data.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd, NativeAdLayout nativeAdLayout) {
        // Unregister last ad
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with attachToRoot set to false and then added explicitly. The container
        // supplies the layout parameters, and the view is attached exactly once.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ao_native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        // Cleared first so that this AdOptionsView is the only child, placed at index 0.
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        // Only these two views react to taps; the icon is passed separately to the registration
        // call as the media view.
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                adView,
                nativeAdIconView,
                clickableViews);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home. The activity finishes, and the item is still
        // passed on to the superclass.
        if(item.getItemId()==android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The interstitial and the banner exist only when their settings were active at
        // creation, hence the null checks.
        if(interstitialAd!=null)
        {
            interstitialAd.destroy();
        }
        if(nativeBannerAd!=null)
        {
            nativeBannerAd.destroy();
        }
        // Both ads are released before the superclass call runs.
        super.onDestroy();
    }
}
