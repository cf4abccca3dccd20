/*
 * Shows the completed-anime list as a three-column grid, fetched page by page and appended to one
 * shared item list. The first page creates the adapter over that list; later pages add to the list
 * and tell the adapter which range was inserted. A scroll that stops at the bottom asks for the
 * next page, and pull-to-refresh resets the page to 1 so the next reply rebuilds the list. The
 * swipe indicator doubles as the in-flight flag: it is set before a scroll-triggered request and
 * cleared by both callbacks. An optional interstitial, configured in the "ads" preferences, is
 * handed to the adapter and destroyed with the fragment.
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

public class AoCompletedAnimes extends Fragment {

    private RecyclerView recyclerView;

    private AoAnimesListCA adapter;

    /**
     * The one list the adapter is built over; a page-1 reply clears and refills it and later pages
     * only append, so the field is never reassigned.
     */
    private List<AoListAnimesItem> items = new ArrayList<>();

    private ProgressBar loading;

    private SwipeRefreshLayout refresh;

    /**
     * Page number the next request asks for: it becomes 2 after the first page, then the reply's
     * own page plus one, and goes back to 1 on refresh. Failed or non-200 replies leave it
     * unchanged, so the next bottom scroll asks for the same page again.
     */
    private int page = 1;

    /**
     * Null unless an active entry was found; the adapter receives it either way.
     */
    private InterstitialAd interstitialAd;
    private SharedPreferences adSharedPreferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ao_animes, container, false);

        // Read here because LoadCompletedAnimesInterstitial, called below, reads from it.
        adSharedPreferences = getContext().getSharedPreferences("ads", Context.MODE_PRIVATE);

        refresh = view.findViewById(R.id.swipeRefreshLayout);

        loading = view.findViewById(R.id.loadBooked);

        recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The adapter is created only when the first page arrives; a view created again gets the
        // one that already holds the loaded pages.
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen grid cells so that short scrolls back can reuse them without
        // binding again.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        // Runs before getCompleted, so interstitialAd is already set, or left null, when the
        // asynchronous reply builds the adapter.
        LoadCompletedAnimesInterstitial();

        getCompleted();
        onScrollReachBottom();
        OnRefresh();

        return view;
    }

    private void LoadCompletedAnimesInterstitial() {
        String ad_completed_interstitial = adSharedPreferences.getString("ad_completed_interstitial", "");

        // Gson turns the stored JSON entry into an item with an active flag and a placement id;
        // only an active value of 1 creates an ad.
        AoAdItem ad = new Gson().fromJson(ad_completed_interstitial, AoAdItem.class);

        if (ad != null && ad.getActive() == 1) {
            interstitialAd = new InterstitialAd(getContext(), ad.getValue());

            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig().build();
            // Loading starts here with no listener, so this fragment does not track when or
            // whether it finishes.
            interstitialAd.loadAd(loadAdConfig);
        }

    }

    private void getCompleted() {
        // Each call builds a fresh API client and asks for the current page, sending the package
        // name and the "v2" tag along with it.
        AoApiLinks aoApiLinks = AoApiBase.getRetrofit().create(AoApiLinks.class);

        Call<AoListAnimesAll> call = aoApiLinks.getCompleted(page, getActivity().getPackageName(), "v2");

        call.enqueue(new Callback<AoListAnimesAll>() {
            @Override
            public void onResponse(Call<AoListAnimesAll> call, Response<AoListAnimesAll> response) {

                // A reply that lands after the fragment left its activity has nothing to fill.
                if (!isAdded()) return;

                AoListAnimesAll all = response.body();

                // An HTTP error has no body and is treated like any other non-200 status.
                if (all != null && all.getStatus() == 200) {
                    // Page 1 means a first load or a refresh, so the list is refilled and a new
                    // adapter replaces any earlier one.
                    if (page == 1) {
                        items.clear();

                        items.addAll(all.getData());

                        adapter = new AoAnimesListCA(getActivity().getApplicationContext(), items, interstitialAd);

                        recyclerView.setAdapter(adapter);

                        // This branch only runs with page at 1, so the result is 1 + 1 = 2.
                        page = page + page;
                    } else {
                        // Size before appending. For example, 24 items followed by a page of 24
                        // gives notifyItemRangeInserted(24, 24).
                        final int current_size = items.size();
                        items.addAll(all.getData());

                        // The insert notice is posted to the view's message queue, so it runs
                        // after this callback has returned.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemRangeInserted(current_size, items.size() - current_size);
                            }
                        });

                        // Follows the page number that the reply reports, so a reply for page 3
                        // makes the next request ask for page 4.
                        page = all.getPage() + 1;
                    }
                } else {
                    // Any reply without a 200 status shows the "no more" notice and leaves page
                    // and items unchanged.
                    Toast.makeText(getActivity().getApplicationContext(), R.string.ao_no_more, Toast.LENGTH_LONG).show();
                }

                // Both the initial spinner and the swipe indicator are cleared on every reply,
                // which lets the bottom-scroll check fire again.
                loading.setVisibility(View.INVISIBLE);
                refresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<AoListAnimesAll> call, Throwable t) {
                // A failure keeps page and items as they were; only the indicators are reset, so a
                // later scroll or pull can retry.
                loading.setVisibility(View.INVISIBLE);
                refresh.setRefreshing(false);
            }
        });
    }

    private void onScrollReachBottom() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is SCROLL_STATE_IDLE, and canScrollVertically(1) being false means the
                // list is at its bottom. The next page is requested only once scrolling has
                // stopped there, and not while the indicator shows a request still on its way.
                if (!refresh.isRefreshing() && !recyclerView.canScrollVertically(1) && newState == 0) {
                    // Turning the indicator on before the request is what stops repeated idle
                    // events from sending a second request; the callbacks turn it off.
                    refresh.setRefreshing(true);
                    getCompleted();
                }
            }
        });
    }

    private void OnRefresh() {
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Nothing is cleared here; the page-1 reply does that, so the old list stays
                // visible until the reply arrives.
                page = 1;
                getCompleted();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no active interstitial entry was found.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
