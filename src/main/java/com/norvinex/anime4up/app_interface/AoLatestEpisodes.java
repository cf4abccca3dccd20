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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.InterstitialAd;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_adapters.AoLatestEpisodesCA;
import com.norvinex.anime4up.app_api.AoAdItem;
import com.norvinex.anime4up.app_api.AoApiBase;
import com.norvinex.anime4up.app_api.AoApiLinks;
import com.norvinex.anime4up.app_api.AoLatestEpisodesAll;
import com.norvinex.anime4up.app_api.AoLatestEpisodesItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Paged list of the latest episodes. page holds the next page to request, and isEnded stops
 * scroll-triggered loads once the server answers with a status other than 200.
 */
public class AoLatestEpisodes extends Fragment {
    private RecyclerView recyclerView;
    private AoLatestEpisodesCA adapter;
    private SwipeRefreshLayout refresh;
    private ProgressBar loading;
    private List<AoLatestEpisodesItem> items;
    /**
     * Starts at 1. A response for page 1 replaces the list and adapter, and later pages are
     * appended.
     */
    private int page = 1;
    private boolean isEnded =false;
    private InterstitialAd interstitialAd;
    private SharedPreferences adSharedPreferences;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.ao_latest_episodes, container, false);

         // Ad settings are read as JSON strings from the "ads" preferences, one key per screen.
         adSharedPreferences=this.getContext().getSharedPreferences("ads", Context.MODE_PRIVATE);

         recyclerView = view.findViewById(R.id.recyclerView);
         refresh = view.findViewById(R.id.swipeRefreshLayout);
         loading = view.findViewById(R.id.loadBooked);


         //RecyclerView Setup
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The list has no adapter until the first page arrives, and the response handler installs
        // it. A view created again gets the adapter that holds the loaded pages.
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled( true );
        recyclerView.setDrawingCacheQuality( View.DRAWING_CACHE_QUALITY_HIGH);

        //Load Interstitial
        LoadLatestEpisodesInterstitial();

        //Run
         getLatestEpisodes();

        //Load More
        onScrollReachBottom();

        //Refresh Setup
        OnRefresh();

         return view;
   }

    /**
     * An interstitial is created and loaded only when the stored settings have active equal to 1.
     * Otherwise, or with no stored settings, interstitialAd stays null.
     */
    private void LoadLatestEpisodesInterstitial() {
         // Request an interstitial ad
         String ad_settings_json = adSharedPreferences.getString("ad_latest_interstitial","");
         Gson gson=new Gson();
         AoAdItem ad_settings = gson.fromJson(ad_settings_json,AoAdItem.class);
         if(ad_settings!=null && ad_settings.getActive()==1){
             interstitialAd = new InterstitialAd(getContext(),ad_settings.getValue());
             interstitialAd.loadAd(
                     interstitialAd.buildLoadAdConfig()
                             .build());
         }
     }

    private void getLatestEpisodes() {
        AoApiLinks aoApiLinks = AoApiBase.getRetrofit().create(AoApiLinks.class);

        // page is read when the call is built, so a refresh that sets page to 1 before calling
        // here requests the first page.
        Call<AoLatestEpisodesAll> call = aoApiLinks.getLatestEpisodes(page,getActivity().getPackageName(),"v2");

        call.enqueue(new Callback<AoLatestEpisodesAll>() {
            @Override
            public void onResponse(Call<AoLatestEpisodesAll> call, Response<AoLatestEpisodesAll> response) {
                // A reply that lands after the fragment left its activity has nothing to fill.
                if(!isAdded()) return;
                AoLatestEpisodesAll data=response.body();
                // An HTTP error has no body and is treated like a non-200 status.
                if(data!=null && data.getStatus()==200){
                    // Page 1 builds a fresh list and adapter, so a pull-to-refresh drops
                    // everything loaded before.
                    if(page==1){
                        items=new ArrayList<>();
                        items.addAll(data.getData());
                        adapter=new AoLatestEpisodesCA(getActivity().getApplicationContext(),items,interstitialAd);
                        recyclerView.setAdapter(adapter);
                        page=page+1;
                    }else{
                          int current_page=data.getPage();
                           // Items are appended only when the server echoes the requested page.
                           // For example, if page 3 is requested and page 3 returns, the items are
                           // appended and page becomes 4. If another page number comes back,
                           // nothing is appended, and a later number becomes the next request;
                           // an earlier one is already shown, so page stays.
                           if(current_page==page) {
                               // The size before appending is the start of the inserted range. For
                               // example, 20 items plus 10 new ones notifies 10 inserts starting
                               // at index 20.
                               int current_size=items.size();
                               items.addAll(data.getData());
                               // The insert notification is posted to a later pass on the UI
                               // thread.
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
                    Toast.makeText(getActivity().getApplicationContext(), R.string.ao_no_more, Toast.LENGTH_LONG).show();
                    // Any status other than 200 is treated as the end of the list. Only a refresh
                    // clears this flag.
                    isEnded=true;
                }
                loading.setVisibility(View.INVISIBLE);
                refresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<AoLatestEpisodesAll> call, Throwable t) {
                if(!isAdded()) return;
                loading.setVisibility(View.INVISIBLE);
                refresh.setRefreshing(false);
                // The connection message shows only when no network is active. Other failures just
                // stop the loading indicators.
                if(!isNetworkAvailable()){
                    Toast.makeText(getActivity().getApplicationContext(), R.string.ao_check_connection, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network at all.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void OnRefresh() {
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // page is reset before the fetch so the request asks for page 1.
                page = 1;
                getLatestEpisodes();
                isEnded = false;
            }
        });
    }

    private void onScrollReachBottom(){
        //Load More
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page loads only when the list cannot scroll further down, scrolling has
                // stopped, and the end has not been reached.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !isEnded) {
                    //Bottom of the list!
                    refresh.setRefreshing(true);
                    getLatestEpisodes();
                }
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
