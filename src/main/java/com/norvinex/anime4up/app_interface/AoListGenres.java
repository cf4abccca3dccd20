/*
 * Shows a single list of genres fetched from the API in one request, with no paging. onCreateView
 * reads the ad settings from the "ads" preferences, creates the interstitial if it is enabled, and
 * then sends the request. The reply builds an adapter over the returned list and hands it the
 * interstitial, which is null when ads are off. A swipe sends the same request again, and its
 * reply replaces the adapter with a new one. Both callbacks end by hiding the progress bar and
 * stopping the swipe spinner.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.InterstitialAd;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_adapters.AoGenresListCA;
import com.norvinex.anime4up.app_api.AoAdItem;
import com.norvinex.anime4up.app_api.AoApiBase;
import com.norvinex.anime4up.app_api.AoApiLinks;
import com.norvinex.anime4up.app_api.AoGenreAll;
import com.norvinex.anime4up.app_api.AoTaxonomyItem;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AoListGenres extends Fragment {
    private RecyclerView recyclerView;
    private AoGenresListCA adapter;
    private SwipeRefreshLayout refresh;
    private ProgressBar loading;
    private SharedPreferences adSharedPreferences;
    private InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ao_items,container,false);

        adSharedPreferences=this.getContext().getSharedPreferences("ads", Context.MODE_PRIVATE);

        refresh=view.findViewById(R.id.r);
        loading=view.findViewById(R.id.l);
        recyclerView=view.findViewById(R.id.rv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The list stays empty until a successful reply installs an adapter. A refresh swaps in a
        // new adapter instead of updating the old one in place.
        recyclerView.setAdapter(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled( true );
        recyclerView.setDrawingCacheQuality( View.DRAWING_CACHE_QUALITY_HIGH);

        //Interstitial
        LoadGenresListInterstitial();

        getGenres();

        OnRefresh();

        return view;
    }

    //Load Genres List Interstitial
    private void LoadGenresListInterstitial() {
        // Each screen reads its own key, so ads can be turned on or off per screen.
        String ad_settings_json = adSharedPreferences.getString("ad_genres_interstitial","");
        Gson gson=new Gson();
        AoAdItem ad_settings = gson.fromJson(ad_settings_json,AoAdItem.class);
        // No stored setting means no ad.
        if(ad_settings!=null && ad_settings.getActive()==1){
            // getValue supplies the placement ID that the ad SDK's InterstitialAd constructor
            // takes.
            interstitialAd = new InterstitialAd(getContext(),ad_settings.getValue());
            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig()
                            .build());
        }
    }

    private void getGenres(){
        AoApiLinks aoApiLinks = AoApiBase.getRetrofit().create(AoApiLinks.class);
        // No page argument is sent, so the whole genre list comes back in a single reply.
        Call<AoGenreAll> call = aoApiLinks.getGenresData(getActivity().getPackageName(),"v2");

        call.enqueue(new Callback<AoGenreAll>() {
            @Override
            public void onResponse(Call<AoGenreAll> call, Response<AoGenreAll> response) {
                    // A reply that lands after the fragment left its activity has nothing to fill.
                    if(!isAdded()) return;
                    AoGenreAll data=response.body();
                    // An HTTP error has no body and shows the same message as a non-200 status.
                    if(data!=null && data.getStatus()==200){
                        List<AoTaxonomyItem> result=data.getData();
                        // The adapter is built over the reply's own list. A refresh therefore
                        // never mixes old and new genres.
                        adapter=new AoGenresListCA(getActivity().getApplicationContext(),result,interstitialAd);
                        recyclerView.setAdapter(adapter);
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(), R.string.ao_not_found, Toast.LENGTH_LONG).show();
                    }
                    // A failed status still clears both spinners, so a refresh always ends
                    // visibly.
                    loading.setVisibility(View.GONE);
                    refresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<AoGenreAll> call, Throwable t) {
                if(!isAdded()) return;
                // The failure path shows a fixed text, unlike the string resource shown for a bad
                // status.
                Toast.makeText(getActivity().getApplicationContext(), "Failed", Toast.LENGTH_LONG).show();
                loading.setVisibility(View.GONE);
                refresh.setRefreshing(false);
            }
        });
    }

    private void OnRefresh() {
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No page or end flag is kept, so a refresh is just the first request sent again.
                getGenres();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is null when ads were off, and then there is nothing to release.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
