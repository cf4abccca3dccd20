/*
 * Shows the getOnGoing results as a three-column grid that extends when the user reaches the
 * bottom, with a swipe reloading from the first page. onCreateView loads the interstitial from the
 * "ads" preferences, queues the first request and installs the scroll and swipe triggers. Each of
 * these calls getOnGoing with the shared `page` field. A page-1 reply replaces `items` and the
 * adapter. Any later reply is appended, and the page the server reports chooses the next request.
 * The ad is destroyed with the fragment.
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

public class AoOngoingAnimes extends Fragment {
    //======> Variables
    private int page = 1;
    /**
     * Items from every reply since the last page-1 reply, in arrival order; page 1 clears it.
     */
    private List<AoListAnimesItem> items = new ArrayList<>();
    /**
     * Null until the first page-1 reply. `page` goes past 1 only in that same branch, so the
     * append branch always finds an adapter.
     */
    private AoAnimesListCA adapter;

    private RecyclerView recyclerView;

    /**
     * Hidden by the first reply or failure, and nothing here shows it again.
     */
    private ProgressBar loading;
    private SwipeRefreshLayout refresh;

    private SharedPreferences adSharedPreferences;

    /**
     * Null unless the stored setting is active; each new adapter receives it as it is.
     */
    private InterstitialAd interstitialAd;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.ao_animes,container,false);

        adSharedPreferences = getContext().getSharedPreferences("ads", Context.MODE_PRIVATE);


        refresh = parentView.findViewById(R.id.swipeRefreshLayout);
        loading = parentView.findViewById(R.id.loadBooked);

        recyclerView = parentView.findViewById(R.id.recyclerView);

        // Three items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        // null until the first page arrives; a view created again gets the loaded pages back.
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LoadOngoingInterstitial();
        getOnGoing();
        onScrollReachBottom();
        OnRefresh();
        return parentView;
    }

    private void LoadOngoingInterstitial(){
        // The key holds an AoAdItem as JSON. Only active == 1 creates and loads an ad; with no
        // stored setting there is none.
        String ongoingSharedPref = adSharedPreferences.getString("ad_ongoing_interstitial","");

        Gson gson = new Gson();
        AoAdItem item = gson.fromJson(ongoingSharedPref,AoAdItem.class);
        if (item != null && item.getActive() == 1){
            interstitialAd = new InterstitialAd(getContext(),item.getValue());
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().build());
        }

    }

    /**
     * Queues one request for the current page, sending the package name and "v2"; the reply or
     * failure is handled on the main thread.
     */
    private void getOnGoing(){
        AoApiBase.getRetrofit().create(AoApiLinks.class)
                .getOnGoing(page,getActivity().getPackageName(),"v2")
                .enqueue(new Callback<AoListAnimesAll>() {
            @Override
            public void onResponse(Call<AoListAnimesAll> call, Response<AoListAnimesAll> response) {
                // A reply that lands after the fragment left its activity has nothing to fill.
                if (!isAdded()) return;
                AoListAnimesAll animesAll = response.body();

                // An HTTP error has no body and is treated like a non-200 status.
                if (animesAll != null && animesAll.getStatus() == 200){
                    // Page 1, from the first load or a swipe, clears the list and builds a new
                    // adapter around it.
                    if (page == 1) {
                        items.clear();
                        items.addAll(animesAll.getData());

                        adapter = new AoAnimesListCA(getActivity().getApplicationContext(),items,interstitialAd);

                        recyclerView.setAdapter(adapter);

                        // From 1 this makes the next request page 2.
                        page = page + 1;

                    }else {

                        // Taken before appending so the inserted range starts at the first new
                        // item: 40 shown plus 20 new notifies 20 items at position 40.
                        final int current_size = items.size();
                        // Appended without comparing the reported page to the requested one.
                        items.addAll(animesAll.getData());

                        // Sent in a later main-thread message instead of from inside the callback.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemRangeInserted(current_size,items.size() - current_size);
                            }
                        });

                        int page_num_new = animesAll.getPage();

                        // The server's page number, not the requested one, sets the next request.
                        // Asked for 3 and told 3, the next request is 4; told 5, it is 6.
                        page = page_num_new + 1;

                    }

                }else {

                    // A null body or any status other than 200 ends here with the list and `page`
                    // unchanged, so the next trigger asks for the same page.
                    Toast.makeText(getActivity().getApplicationContext(),R.string.ao_no_more,Toast.LENGTH_LONG).show();
                }

                loading.setVisibility(View.INVISIBLE);
                refresh.setRefreshing(false);

            }

            @Override
            public void onFailure(Call<AoListAnimesAll> call, Throwable t) {
                if (!isAdded()) return;
                // The connection message appears only when the device reports no connected
                // network; any failure leaves `page` as it was for a retry.
                if (!isNetworkAvailable()){

                    Toast.makeText(getActivity().getApplicationContext(),R.string.ao_check_connection,Toast.LENGTH_LONG).show();
                }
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

                // Fires when scrolling stops with no room left downward, unless the indicator
                // shows that a request is still on its way.
                if (!refresh.isRefreshing() && !recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE){
                    // Turning the spinner on is what the guard above checks, until the reply or
                    // failure turns it off.
                    refresh.setRefreshing(true);
                    getOnGoing();

                }
            }
        });
    }


    /**
     * A swipe sets `page` to 1. While the swipe's spinner is showing, the bottom-of-list guard
     * holds off further requests until the reply clears it.
     */
    private void OnRefresh(){
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getOnGoing();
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
     * Releases the ad created in LoadOngoingInterstitial; when the setting was inactive there is
     * nothing to release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

}
