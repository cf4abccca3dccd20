/*
 * Pages the list returned by getListMovies into a three-column grid and destroys its interstitial
 * ad when the fragment is destroyed. onCreateView reads the "ads" preferences and loads the ad
 * before queuing the first request. It then installs the bottom-of-list and swipe triggers. Each
 * of these calls getListAnimes, which uses the shared `page` field to choose between replacing the
 * list (page 1) and appending a confirmed later page. `items` and `adapter` stay on the fragment
 * from one reply to the next.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class AoMoviesAnimes extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Next page to request; 1 selects the replace branch. It moves past 1 only after a page-1
     * reply has built the adapter, which the append branch relies on.
     */
    private int page = 1;
    /**
     * Items from every reply since the last page-1 reply, in arrival order.
     */
    private List<AoListAnimesItem> items = new ArrayList<>();
    private AoAnimesListCA adapter;

    private SwipeRefreshLayout refresh;
    /**
     * Hidden by the first reply or failure, and nothing here shows it again.
     */
    private ProgressBar loading;

    private SharedPreferences adSharedPreferences;
    /**
     * Null unless the stored setting is active; each adapter built from a reply gets this same
     * instance or null.
     */
    private InterstitialAd interstitialAd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ao_animes,container,false);
        adSharedPreferences = getContext().getSharedPreferences("ads",Context.MODE_PRIVATE);

        recyclerView = view.findViewById(R.id.recyclerView);
        refresh = view.findViewById(R.id.swipeRefreshLayout);
        loading = view.findViewById(R.id.loadBooked);

        // Three items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        // null until the first page arrives; a view created again gets the loaded pages back.
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LoadMoviesInterstitial();
        getListAnimes();
        onScrollReachBottom();
        OnRefresh();

        return view;
    }

    private void LoadMoviesInterstitial(){
        // The key holds an AoAdItem as JSON. Only active == 1 creates and loads an ad; otherwise,
        // or with no stored setting, interstitialAd stays null and the adapter receives null.
        String interstitial_json = adSharedPreferences.getString("ad_movies_interstitial","");

        Gson gson = new Gson();
        AoAdItem item = gson.fromJson(interstitial_json,AoAdItem.class);
        if (item != null && item.getActive() == 1){
            interstitialAd = new InterstitialAd(getContext(),item.getValue());
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().build());
        }
    }

    /**
     * Queues one request for the current page, sending the package name and "v2", and handles its
     * reply or failure on the main thread.
     */
    private void getListAnimes(){
        AoApiBase.getRetrofit().create(AoApiLinks.class)
                .getListMovies(page,getActivity().getPackageName(),"v2")
                .enqueue(new Callback<AoListAnimesAll>() {
                    @Override
                    public void onResponse(Call<AoListAnimesAll> call, Response<AoListAnimesAll> response) {
                        // A reply that lands after the fragment left its activity has nothing to
                        // fill.
                        if (!isAdded()) return;
                        AoListAnimesAll animesAll = response.body();
                        // An HTTP error has no body and is treated like a non-200 status.
                        if (animesAll != null && animesAll.getStatus() == 200) {
                            // Page 1, from the first load or a swipe, clears the list and replaces
                            // the adapter.
                            if (page == 1){
                                items.clear();
                                items.addAll(animesAll.getData());

                                adapter = new AoAnimesListCA(getActivity().getApplicationContext(), items,interstitialAd);


                                recyclerView.setAdapter(adapter);

                                // Both terms read the same field, so 1 + 1 makes the next request
                                // page 2.
                                page = page + AoMoviesAnimes.this.page;
                            }else {

                                int page_num_new = animesAll.getPage();

                                // A mismatched reported page appends nothing. A later reported
                                // page becomes the next request; an earlier one, already shown,
                                // does not, so asking for 6 and being told 5 asks for 6 again.
                                if (page_num_new == page) {

                                    // The old size, taken before appending, is where the inserted
                                    // range begins: 20 shown plus 20 new notifies 20 items from
                                    // position 20.
                                    final int current_size = items.size();
                                    items.addAll(animesAll.getData());

                                    // Sent in a later main-thread message rather than from inside
                                    // the network callback.
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemRangeInserted(current_size,items.size() - current_size);
                                        }
                                    });

                                    // A confirmed page 3 makes the next request page 4.
                                    page = page_num_new + 1;

                                }else {

                                    page = Math.max(page, page_num_new);
                                }
                            }
                        }else {

                            // Reached on a null body or any status other than 200; the list and
                            // `page` are unchanged, so the same page is asked for next time.
                            Toast.makeText(getActivity().getApplicationContext(), R.string.ao_no_more,
                                    Toast.LENGTH_LONG).show();
                        }

                        loading.setVisibility(View.INVISIBLE);
                        refresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<AoListAnimesAll> call, Throwable t) {
                        // A failed request only stops both indicators; it shows no message and
                        // leaves `page` as it was, so the next trigger retries the same page.
                        loading.setVisibility(View.INVISIBLE);
                        refresh.setRefreshing(false);

                    }
                });
    }

    private void onScrollReachBottom(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Each stop at the very bottom queues a request, with the spinner on until the
                // reply or failure clears it.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE){
                    refresh.setRefreshing(true);
                    getListAnimes();
                }
            }
        });
    }


    /**
     * Swiping resets `page` to 1 so the next reply rebuilds the list instead of extending it.
     */
    private void OnRefresh(){
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getListAnimes();
            }
        });
    }

    /**
     * Releases the ad created in LoadMoviesInterstitial; when the setting was inactive there is
     * nothing to release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interstitialAd != null){
            interstitialAd.destroy();
        }
    }
}
