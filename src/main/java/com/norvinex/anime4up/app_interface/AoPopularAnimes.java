/*
 * Shows a paged grid of popular anime in a fragment, three per row, fetched through the app's
 * Retrofit API. onCreateView wires the views, prepares an optional interstitial ad from the "ads"
 * preferences, requests the current page, then installs a bottom-scroll listener and a
 * pull-to-refresh listener. Those listeners and the request callback share page, items and
 * adapter: page holds the next page to ask for, a page-1 reply replaces the list and builds a new
 * adapter, and later replies append to the same list.
 */
package com.norvinex.anime4up.app_interface;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.InterstitialAd;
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

public class AoPopularAnimes extends Fragment {

    private ProgressBar loading;
    /**
     * Created in the constructor, not in onCreateView, so loaded pages outlive a recreated view;
     * the adapter holds this same list, so appends show after a range notification.
     */
    private List<AoListAnimesItem> items;
    private AoAnimesListCA adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refresh;
    /**
     * Next page to request; while it is 1, the reply replaces the list instead of appending.
     */
    private int page = 1;
    private InterstitialAd interstitialAd;
    private SharedPreferences adSharedPreferences;

    public AoPopularAnimes() {
        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ao_animes, container, false);

        // Must be set before LoadPopularInterstitial, which reads the ad setting from it.
        adSharedPreferences = getContext().getSharedPreferences("ads", Context.MODE_PRIVATE);

        refresh = view.findViewById(R.id.swipeRefreshLayout);
        loading = view.findViewById(R.id.loadBooked);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // null until the first page arrives; a view created again gets the loaded pages back.
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Runs before the first request, so the adapter built from the page-1 reply receives the
        // ad, or null when none is active.
        LoadPopularInterstitial();
        getPopular();
        onScrollReachBottom();
        OnRefresh();

        return view;
    }

    private void getPopular() {
        AoApiLinks apiLinks = AoApiBase.getRetrofit().create(AoApiLinks.class);
        // Sends the current page with the app's package name and "v2"; only the reply handling
        // below advances page.
        apiLinks.getPopular(page, getActivity().getPackageName(), "v2")
                .enqueue(new Callback<AoListAnimesAll>() {
                    @Override
                    public void onResponse(Call<AoListAnimesAll> call, final Response<AoListAnimesAll> response) {
                        // A reply that lands after the fragment left its activity has nothing
                        // to fill.
                        if (!isAdded()) return;
                        AoListAnimesAll all = response.body();
                        // An HTTP error has no body; its code stands in for the status.
                        final int status = all == null ? response.code() : all.getStatus();

                        if (status == 200) {
                            if (page == 1) {
                                items.clear();
                                items.addAll(all.getData());
                                // A fresh adapter over the same items list, carrying the
                                // interstitial ad, which may be null.
                                adapter = new AoAnimesListCA(getActivity().getApplicationContext(), items, interstitialAd);
                                recyclerView.setAdapter(adapter);
                                // page is 1 here, so this sets it to 2, the page the next bottom
                                // scroll asks for.
                                page += page;
                            } else {
                                final int current_page = all.getPage();
                                // Items are appended only when the server echoes the requested
                                // page. Otherwise nothing is added, and a later reported page is
                                // adopted; an earlier one is already shown, so asking for 3 and
                                // getting 2 keeps page at 3.
                                if (current_page == page) {
                                    // The size taken before addAll marks where the new rows start:
                                    // with 30 shown and 30 received, rows 30 to 59 are inserted.
                                    final int current_size = items.size();
                                    items.addAll(all.getData());
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemRangeInserted(current_size, items.size() - current_size);
                                        }
                                    });
                                    // Same as page + 1, since current_page equals page here.
                                    page = current_page + 1;
                                } else {
                                    page = Math.max(page, current_page);
                                }
                            }
                        } else {
                            // Any status other than 200, an HTTP error code included, shows the
                            // no-more message and leaves page as it was.
                            Toast.makeText(getActivity().getApplicationContext(), R.string.ao_no_more, Toast.LENGTH_LONG).show();
                        }
                        // Reached for every reply, so the spinner and the refresh indicator stop
                        // whatever the status.
                        loading.setVisibility(View.INVISIBLE);
                        refresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<AoListAnimesAll> call, Throwable throwable) {
                        // page is unchanged on failure, so the next bottom scroll or refresh asks
                        // for the same page again.
                        loading.setVisibility(View.INVISIBLE);
                        refresh.setRefreshing(false);
                    }
                });
    }

    private void LoadPopularInterstitial() {
        // The preference holds an AoAdItem as JSON. The ad is built only when active is 1;
        // otherwise, or with no stored setting, interstitialAd stays null.
        String interstitial_json = adSharedPreferences.getString("ad_popular_interstitial", "");
        Gson gson = new Gson();
        AoAdItem wrapper = gson.fromJson(interstitial_json, AoAdItem.class);
        if (wrapper != null && wrapper.getActive() == 1) {
            interstitialAd = new InterstitialAd(getContext(), wrapper.getValue());
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().build());
        }
    }

    private void onScrollReachBottom() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) false means the list can't move further down; with the
                // idle state this fires once scrolling comes to rest at the bottom.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The pull-to-refresh indicator doubles as the sign that the next page is
                    // loading; the reply turns it off.
                    refresh.setRefreshing(true);
                    getPopular();
                }
            }
        });
    }

    private void OnRefresh() {
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to 1, so the reply clears the list and replaces the adapter, dropping every
                // appended page.
                page = 1;
                getPopular();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no ad was active, hence the check.
        if (interstitialAd != null) interstitialAd.destroy();
    }

}
