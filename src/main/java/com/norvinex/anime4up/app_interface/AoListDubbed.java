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

/**
 * Paged list of dubbed titles. There is no end flag here, so every stop at the bottom of the list
 * requests again.
 */
public class AoListDubbed extends Fragment {
    private RecyclerView recyclerView;
    private AoAnimesListCA adapter;
    private SwipeRefreshLayout refresh;
    private ProgressBar loading;
    private int page = 1;
    /**
     * Created once and cleared on page 1, so every adapter built here works on this same list
     * instance.
     */
    private List<AoListAnimesItem> items = new ArrayList<>();
    private InterstitialAd interstitialAd;
    private SharedPreferences adSharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ao_animes,container,false);

        recyclerView = view.findViewById(R.id.recyclerView);
        refresh=view.findViewById(R.id.swipeRefreshLayout);
        loading=view.findViewById(R.id.loadBooked);

        //Sharing Prefrencess
        adSharedPreferences=this.getContext().getSharedPreferences("ads", Context.MODE_PRIVATE);

        //RecyclerView Setup
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this.getContext(),3);
        recyclerView.setLayoutManager(layoutManager);
        // null until the first page arrives; a view created again gets the loaded pages back.
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled( true );
        recyclerView.setDrawingCacheQuality( View.DRAWING_CACHE_QUALITY_HIGH);

        //Load Interstitial
        LoadDubbedInterstitial();
        //Run
        getListAnimes();

        //Load More
        onScrollReachBottom();

        //Refresh Setup
        OnRefresh();

        return view;
    }

    private void getListAnimes() {
        AoApiLinks aoApiLinks = AoApiBase.getRetrofit().create(AoApiLinks.class);

        // page is read when the call is built, so a refresh that sets page to 1 first requests the
        // first page.
        Call<AoListAnimesAll> call = aoApiLinks.getDubAnimes(page,getActivity().getPackageName(),"v2");

        call.enqueue(new Callback<AoListAnimesAll>() {
            @Override
            public void onResponse(Call<AoListAnimesAll> call, Response<AoListAnimesAll> response) {
                // A reply that lands after the fragment left its activity has nothing to fill.
                if(!isAdded()) return;
                AoListAnimesAll data=response.body();
                // An HTTP error has no body and is treated like a non-200 status.
                if(data!=null && data.getStatus()==200){
                    if(page==1){
                        // Page 1 clears and refills the shared list and installs a new adapter.
                        items.clear();
                        items.addAll(data.getData());
                        adapter=new AoAnimesListCA(getActivity().getApplicationContext(),items,interstitialAd);
                        recyclerView.setAdapter(adapter);
                        page=page+1;
                    }else{
                        int current_page=data.getPage();
                        // Items are appended only when the server echoes the requested page. For
                        // example, requesting 2 and receiving 2 appends the items and sets page to
                        // 3. Any other page number appends nothing; a later one is adopted as the
                        // next request, while an earlier one is already shown and page stays.
                        if(current_page==page) {
                            // The size before appending is the start index of the inserted range.
                            // For example, 30 items plus 15 new ones notifies 15 inserts at index
                            // 30.
                            int current_size=items.size();
                            items.addAll(data.getData());
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemRangeInserted(current_size, items.size()-current_size);
                                }
                            });
                            page=current_page+1;
                        }else{
                            page=Math.max(page,current_page);
                        }
                    }
                }else{
                    // Here the message is the only effect. page is unchanged, so the next stop at
                    // the bottom asks for the same page again.
                    Toast.makeText(getActivity().getApplicationContext(), R.string.ao_no_more, Toast.LENGTH_LONG).show();
                }
                loading.setVisibility(View.INVISIBLE);
                refresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<AoListAnimesAll> call, Throwable t) {
                loading.setVisibility(View.INVISIBLE);
                refresh.setRefreshing(false);
            }
        });
    }

    private void onScrollReachBottom(){
        //Load More
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each idle stop at the bottom issues a request, whether or not one is already in
                // flight.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //Bottom of the list!
                    refresh.setRefreshing(true);
                    getListAnimes();
                }
            }
        });
    }

    private void LoadDubbedInterstitial() {
        // Request an interstitial ad
        String ad_settings_json = adSharedPreferences.getString("ad_dubbed_interstitial","");
        Gson gson=new Gson();
        AoAdItem ad_settings = gson.fromJson(ad_settings_json,AoAdItem.class);
        // An interstitial is created only when active equals 1. Otherwise, or with no stored
        // setting, interstitialAd stays null and the adapter receives null.
        if(ad_settings!=null && ad_settings.getActive()==1){
            interstitialAd = new InterstitialAd(getContext(),ad_settings.getValue());
            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig()
                            .build());
        }
    }

    private void OnRefresh() {
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to the first page makes the response replace the list rather than
                // append to it.
                page=1;
                getListAnimes();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // interstitialAd is null when the ad setting was inactive.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
