/*
 * Shows the list returned by getSubAnimes as a three-column grid that grows page by page.
 * onCreateView sets up the grid, queues the first request and installs two triggers: stopping at
 * the bottom fetches the page held in `page`, and a swipe sets `page` back to 1. Every reply goes
 * through one callback. A page-1 reply replaces `items` and builds a new adapter. A later reply is
 * appended only when the server confirms the page that was asked for. An interstitial ad read from
 * the "ads" preferences is handed to each new adapter.
 */
package com.norvinex.anime4up.app_interface;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

public class AoListSubbed extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Number of the next page to request; 1 means the reply replaces the list instead of extending
     * it. It goes past 1 only in the page-1 branch of the reply, after the adapter exists, so the
     * append branch never finds a null adapter.
     */
    private int page = 1;
    /**
     * Every item loaded since the last page-1 reply, in arrival order; cleared and refilled on
     * page 1, extended on confirmed later pages.
     */
    private List<AoListAnimesItem> items = new ArrayList<>();
    private AoAnimesListCA adapter;

    /**
     * Null unless the stored ad setting is active; each adapter built later receives it as it is.
     */
    private InterstitialAd interstitialAd;
    private SharedPreferences adSharedPreferences;

    private SwipeRefreshLayout refresh;
    /**
     * Hidden by the first reply or failure, and nothing here shows it again.
     */
    private ProgressBar loading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ao_animes,container,false);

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


        adSharedPreferences = getContext().getSharedPreferences("ads",Context.MODE_PRIVATE);
        // The request is asynchronous and Retrofit delivers its callback on the main thread after
        // onCreateView returns, so LoadSubbedInterstitial below has already set interstitialAd
        // before the adapter is built.
        getListAnimes();
        // Both triggers call getListAnimes with whatever `page` holds when they fire.
        onScrollReachBottom();
        OnRefresh();
        LoadSubbedInterstitial();

        return view;
    }

    private void LoadSubbedInterstitial(){
        // The key holds an AoAdItem as JSON. Only active == 1 creates and loads an ad; otherwise,
        // or with no stored setting, interstitialAd stays null and the adapter receives null.
        String interstitial_json = adSharedPreferences.getString("ad_subbed_interstitial","");
        Gson gson = new Gson();
        AoAdItem item = gson.fromJson(interstitial_json,AoAdItem.class);
        if (item != null && item.getActive() == 1){
            interstitialAd = new InterstitialAd(getContext(),item.getValue());
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().build());
        }
    }


    /**
     * Queues one request for the page in `page`, sending the package name and "v2", and handles
     * the reply or failure on the main thread.
     */
    private void getListAnimes(){
        AoApiBase.getRetrofit().create(AoApiLinks.class)
                .getSubAnimes(page,getActivity().getPackageName(),"v2")
                .enqueue(new Callback<AoListAnimesAll>() {
                    @Override
                    public void onResponse(Call<AoListAnimesAll> call, Response<AoListAnimesAll> response) {
                        // A reply that lands after the fragment left its activity has nothing to
                        // fill.
                        if (!isAdded()) return;
                        AoListAnimesAll animesAll = response.body();
                        // An HTTP error has no body and is treated like a non-200 status.
                        if (animesAll != null && animesAll.getStatus() == 200) {
                            // A page-1 reply, from the first load or a swipe, discards what was
                            // shown and builds a new adapter around the list.
                            if (page == 1){
                                items.clear();
                                items.addAll(animesAll.getData());

                                adapter = new AoAnimesListCA(getActivity().getApplicationContext(), items,interstitialAd);


                                recyclerView.setAdapter(adapter);

                                // Both terms read the same field, so from 1 this gives 2, the next
                                // page to ask for.
                                page = page + AoListSubbed.this.page;
                            }else {

                                int page_num_new = animesAll.getPage();

                                // A different reported page appends nothing. A later one becomes
                                // the next request; an earlier one is already shown, so asking
                                // for 6 and being told 5 asks for 6 again.
                                if (page_num_new == page) {

                                    // Taken before the append so the notification starts at the
                                    // first new position: with 30 shown and 30 arriving, it
                                    // reports 30 items inserted at position 30.
                                    final int current_size = items.size();
                                    items.addAll(animesAll.getData());

                                    // Posting sends the notification in a later main-thread
                                    // message rather than from inside this callback.
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemRangeInserted(current_size,items.size() - current_size);
                                        }
                                    });

                                    // The next request follows the confirmed page: told 4, it asks
                                    // for 5.
                                    page = page_num_new + 1;

                                }else {

                                    page = Math.max(page, page_num_new);
                                }
                            }
                        }else {

                            // A null body or any status other than 200 ends here; the list and
                            // `page` stay as they were, so the next stop at the bottom asks for
                            // the same page.
                            Toast.makeText(getActivity().getApplicationContext(), R.string.ao_no_more,
                                    Toast.LENGTH_LONG).show();
                        }

                        // Both indicators are cleared after every reply that gets this far,
                        // whichever branch ran.
                        loading.setVisibility(View.INVISIBLE);
                        refresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<AoListAnimesAll> call, Throwable t) {
                        if (!isAdded()) return;
                        // The connection message appears only when the device reports no connected
                        // network; other failures just clear the indicators and leave `page`
                        // unchanged, so the next trigger retries the same page.
                        if (!isNetworkAvailable()){
                            Toast.makeText(getActivity().getApplicationContext(), R.string.ao_check_connection,Toast.LENGTH_LONG).show();
                        }
                        loading.setVisibility(View.INVISIBLE);
                        refresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Queues a request each time scrolling comes to rest with no room left downward, turning the
     * spinner on until the reply or failure turns it off.
     */
    private void onScrollReachBottom(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE){
                    refresh.setRefreshing(true);
                    getListAnimes();
                }
            }
        });
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * counts as offline.
     */
    private boolean isNetworkAvailable(){

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * A swipe sets `page` back to 1 so the reply takes the replace branch; the spinner the swipe
     * shows stays on until that reply clears it.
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
}
