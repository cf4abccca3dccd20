/*
 * Runs a keyword search screen whose results come back page by page from the app's Retrofit API
 * into a three-column grid. onCreate sets up the toolbar, the grid and an optional interstitial
 * ad, then waits for the keyboard's search action, which resets page to 1, sends the keyword and
 * installs a scroll listener bound to that keyword. getSearch, its callback and the scroll
 * listener share page, searchItems, adapter and the bottom spinner. The spinner's visibility marks
 * a request in flight: getSearch shows it, every reply or failure hides it, and the listener fires
 * only while it is hidden.
 */
package com.norvinex.anime4up.app_interface;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_adapters.AoSearchCA;
import com.norvinex.anime4up.app_api.AoAdItem;
import com.norvinex.anime4up.app_api.AoApiBase;
import com.norvinex.anime4up.app_api.AoApiLinks;
import com.norvinex.anime4up.app_api.AoSearchAll;
import com.norvinex.anime4up.app_api.AoSearchItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AoSearch extends AppCompatActivity {

    /**
     * Null until the first page-1 reply; each such reply replaces it with a new list that the new
     * adapter shares.
     */
    private List<AoSearchItem> searchItems;
    private AoSearchCA adapter;
    private EditText searchBar;
    private RecyclerView recycler;
    private RelativeLayout message;
    private ProgressBar bottomLoading;
    /**
     * Next page to request; each new search resets it to 1.
     */
    private int page = 1;
    private InterstitialAd interstitialAd;
    private SharedPreferences adSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao_search);

        Toolbar toolbar = findViewById(R.id.toolbarSearch);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be set before LoadSearchInterstitial, which reads the ad setting from it.
        adSharedPreferences = getSharedPreferences("ads", Context.MODE_PRIVATE);
        recycler = findViewById(R.id.recyclerViewSearch);
        message = findViewById(R.id.message);
        bottomLoading = findViewById(R.id.bottomLoading);

        searchBar = findViewById(R.id.searchBox);
        searchBar.requestFocus();

        recycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        // The grid starts without an adapter; the first page-1 reply installs one.
        recycler.setAdapter(null);
        recycler.setHasFixedSize(true);
        recycler.setItemViewCacheSize(20);
        recycler.setDrawingCacheEnabled(true);
        recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Runs before any search, so every adapter built from a page-1 reply receives the ad, or
        // null.
        LoadSearchInterstitial();

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, leaving them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    // A new search starts from page 1 whatever page the previous keyword reached.
                    page = 1;
                    getSearch(searchBar.getText().toString());
                    // Called on every search, replacing the listener so bottom scrolls page
                    // through the new keyword.
                    onScrollReachBottom(searchBar.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    private void LoadSearchInterstitial() {
        String interstitial_json = adSharedPreferences.getString("ad_search_interstitial", "");
        Gson gson = new Gson();
        AoAdItem wrapper = gson.fromJson(interstitial_json, AoAdItem.class);
        // No stored setting means no ad.
        if (wrapper != null && wrapper.getActive() == 1) {
            interstitialAd = new InterstitialAd(getApplicationContext(), wrapper.getValue());
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().build());
        }
    }

    private void getSearch(String keyword) {
        recycler.setVisibility(View.VISIBLE);
        message.setVisibility(View.INVISIBLE);
        // The spinner shown here also blocks further scroll requests until a reply or failure
        // hides it.
        bottomLoading.setVisibility(View.VISIBLE);
        final AoApiLinks apiLinks = AoApiBase.getRetrofit().create(AoApiLinks.class);
        apiLinks.getSearchData(keyword, page, getPackageName(), "v2")
                .enqueue(new Callback<AoSearchAll>() {
                    @Override
                    public void onResponse(Call<AoSearchAll> call, Response<AoSearchAll> response) {
                        AoSearchAll searchAll = response.body();
                        // An HTTP error has no body; its code stands in for the status.
                        final int status = searchAll == null ? response.code() : searchAll.getStatus();

                        if (status == 200) {
                            // Chosen by the page the server reports, not the one requested.
                            if (searchAll.getCurrent_page() == 1) {
                                // A new list for each first page, so results of an earlier keyword
                                // go along with their adapter.
                                searchItems = new ArrayList<>();
                                searchItems.addAll(searchAll.getData());
                                adapter = new AoSearchCA(getApplicationContext(), searchItems, interstitialAd);
                                recycler.setAdapter(adapter);
                                // The reported page is 1 here, so the next request is page 2.
                                page = searchAll.getCurrent_page() + 1;
                            } else {
                                // Appends while the reported page is within total_pages. Past the
                                // end, page stays at the reported page: with 3 total pages and
                                // page 4 reported, the next bottom scroll asks for page 4 again and
                                // the list keeps what it has.
                                if (searchAll.getCurrent_page() <= searchAll.getTotal_pages()) {
                                    // The size before addAll is the first new row: with 24 rows
                                    // and 24 more received, rows 24 to 47 are inserted.
                                    final int current_size = searchItems.size();
                                    searchItems.addAll(searchAll.getData());
                                    recycler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemRangeInserted(current_size, searchItems.size() - current_size);
                                        }
                                    });
                                    page = searchAll.getCurrent_page() + 1;
                                } else {
                                    page = searchAll.getCurrent_page();
                                }
                            }
                        } else {
                            // Any other status, an HTTP error code included, leaves page and the
                            // list unchanged and shows the no-more message.
                            Toast.makeText(getApplicationContext(), getString(R.string.ao_no_more), Toast.LENGTH_SHORT).show();
                        }

                        message.setVisibility(View.INVISIBLE);
                        // Hiding the spinner lets the scroll listener request the next page again.
                        bottomLoading.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onFailure(Call<AoSearchAll> call, Throwable throwable) {
                        // page is unchanged on failure, so the next bottom scroll asks for the
                        // same page.
                        bottomLoading.setVisibility(View.INVISIBLE);
                        message.setVisibility(View.INVISIBLE);
                    }
                });
    }

    private void onScrollReachBottom(final String keyword) {
        // Drop the listener of an earlier search so only the current keyword is paged
        recycler.clearOnScrollListeners();
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // No second request while the bottom spinner shows that one is on its way.
                if (bottomLoading.getVisibility() != View.VISIBLE && !recyclerView.canScrollVertically(1)
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Shown at once so further idle events at the bottom are ignored until this
                    // request ends.
                    bottomLoading.setVisibility(View.VISIBLE);
                    getSearch(keyword);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, not only home.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Built only when the ad was active, hence the null check.
        if (interstitialAd != null) interstitialAd.destroy();
    }

}
