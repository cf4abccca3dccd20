package com.norvinex.anime4up.app_interface;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.InterstitialAd;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_adapters.AoAnimeDbCA;
import com.norvinex.anime4up.app_api.AoAdItem;
import com.norvinex.anime4up.app_api.AoApiBase;
import com.norvinex.anime4up.app_api.AoApiLinks;
import com.norvinex.anime4up.app_api.AoListAnimesDBAll;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the signed-in user's bookmarked anime. Guests see the login prompt instead.
 */
public class AoBookmarkedAnimes extends Fragment {
//    Adapter
    private AoAnimeDbCA adapter;
    private LinearLayout empty_l;
    private InterstitialAd interstitialAd;
    private ProgressBar loadBooked;
    private SwipeRefreshLayout refreshBooked;
    private RecyclerView rv;
    private SharedPreferences adSharedPreferences;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ao_bookmarked_l, container, false);
        adSharedPreferences = getContext().getSharedPreferences("ads",Context.MODE_PRIVATE);
        refreshBooked = view.findViewById(R.id.refreshBooked);
        loadBooked = view.findViewById(R.id.loadBooked);
        rv = view.findViewById(R.id.rv);
        empty_l = view.findViewById(R.id.empty_l);
        RelativeLayout isnot_auth = view.findViewById(R.id.ao_need_login);
        rv.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("user",Context.MODE_PRIVATE);
        // Guests get no ad, no request and no refresh listener.
        if(sharedPreferences.getBoolean("isAuth",false)){
            // interstitialAd is created synchronously here, before the asynchronous fetch, so it is
            // already set or null when getData builds the adapter.
            LoadBookmarkedAnimesInterstitial();
            getData(sharedPreferences.getString("email",""));
            OnRefreshBookAnimes(sharedPreferences.getString("email",""));
        }else{
            isnot_auth.setVisibility(View.VISIBLE);
            loadBooked.setVisibility(View.GONE);
        }

        return view;
    }

    private void getData(String email){
        AoApiBase.getRetrofit().create(AoApiLinks.class).getBookmarkedAnimes(getContext().getPackageName(),"v2",email).enqueue(new Callback<AoListAnimesDBAll>() {
            @Override
            public void onResponse(Call<AoListAnimesDBAll> call, Response<AoListAnimesDBAll> response) {
                // A reply that lands after the fragment left its activity has nothing to fill.
                if(!isAdded()) return;
                // Each 200 response replaces the adapter with a fresh one built from the returned
                // list. An HTTP error has no body and shows the empty message.
                if(response.body() != null && response.body().getStatus() == 200){
                    adapter = new AoAnimeDbCA(getContext(),response.body().getData(),email,getContext().getPackageName(),interstitialAd);
                    rv.setAdapter(adapter);
                }else{
                    empty_l.setVisibility(View.VISIBLE);
                }
                // Success and failure both clear the progress bar and the refresh spinner.
                loadBooked.setVisibility(View.INVISIBLE);
                refreshBooked.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<AoListAnimesDBAll> call, Throwable t) {
                refreshBooked.setRefreshing(false);
                loadBooked.setVisibility(View.INVISIBLE);
            }
        });
    }
    /**
     * No listener is attached here. interstitialAd is only handed to the adapter in getData.
     */
    private void LoadBookmarkedAnimesInterstitial(){
        String interstitial_json = adSharedPreferences.getString("ad_bookmarked_interstitial", "");
        AoAdItem item = new Gson().fromJson(interstitial_json,AoAdItem.class);
        // No stored setting means no ad.
        if(item != null && item.getActive() == 1){
            interstitialAd = new InterstitialAd(getContext(),item.getValue());
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().build());
        }
    }
    private void OnRefreshBookAnimes(String email){
        // Refresh reuses the email read when the view was created.
        refreshBooked.setOnRefreshListener(()-> getData(email));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // interstitialAd is null for guests and when the ad setting was inactive.
        if(interstitialAd != null){
            interstitialAd.destroy();
        }
    }
}
