/*
 * Fills seven horizontal rows, one per weekday, each from its own API request. onCreateView gives
 * every row a horizontal linear layout and an empty adapter, then calls getSchedule with a day
 * name and the row that day should fill. The seven requests run independently, and each reply
 * installs a new adapter on the row it was given. Replies can arrive in any order, and a day whose
 * request fails leaves only its own row empty. The items and adapter fields are overwritten by
 * each reply, while each row keeps its own adapter.
 */
package com.norvinex.anime4up.app_interface;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_adapters.AoScheduledAnimeCA;
import com.norvinex.anime4up.app_api.AoApiBase;
import com.norvinex.anime4up.app_api.AoApiLinks;
import com.norvinex.anime4up.app_api.AoScheduleItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AoListSchedule extends Fragment {
    /**
     * Overwritten by every day's reply, so it ends up holding whichever day answered last. Each
     * row still keeps the adapter it was given.
     */
    private AoScheduledAnimeCA adapter;
    private List<AoScheduleItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ao_schedule_d,container,false);

        RecyclerView recyclerViewSunday = view.findViewById(R.id.recyclerViewSunday);
        RecyclerView recyclerViewMonday = view.findViewById(R.id.recyclerViewMonday);
        RecyclerView recyclerViewTuesday = view.findViewById(R.id.recyclerViewTuesday);
        RecyclerView recyclerViewWednesday = view.findViewById(R.id.recyclerViewWednesday);
        RecyclerView recyclerViewThursday = view.findViewById(R.id.recyclerViewThursday);
        RecyclerView recyclerViewFriday = view.findViewById(R.id.recyclerViewFriday);
        RecyclerView recyclerViewSaturday = view.findViewById(R.id.recyclerViewSaturday);

        //Sunday
        RecyclerView.LayoutManager layoutManagerSunday = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        // A layout manager can serve only one RecyclerView, so each row gets its own.
        recyclerViewSunday.setLayoutManager(layoutManagerSunday);

        //Monday
        RecyclerView.LayoutManager layoutManagerMonday = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        recyclerViewMonday.setLayoutManager(layoutManagerMonday);

        //Tuesday
        RecyclerView.LayoutManager layoutManagerTuesday = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        recyclerViewTuesday.setLayoutManager(layoutManagerTuesday);

        //Wednesday
        RecyclerView.LayoutManager layoutManagerWednesday = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        recyclerViewWednesday.setLayoutManager(layoutManagerWednesday);

        //Thursday
        RecyclerView.LayoutManager layoutManagerThursday = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        recyclerViewThursday.setLayoutManager(layoutManagerThursday);

        //Friday
        RecyclerView.LayoutManager layoutManagerFriday = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        recyclerViewFriday.setLayoutManager(layoutManagerFriday);

        //Saturday
        RecyclerView.LayoutManager layoutManagerSaturday = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        recyclerViewSaturday.setLayoutManager(layoutManagerSaturday);

        //Adapters
        recyclerViewSunday.setAdapter(null);
        recyclerViewMonday.setAdapter(null);
        recyclerViewTuesday.setAdapter(null);
        recyclerViewWednesday.setAdapter(null);
        recyclerViewThursday.setAdapter(null);
        recyclerViewFriday.setAdapter(null);
        recyclerViewSaturday.setAdapter(null);

        // All seven requests start at once. Each call passes the row its reply should fill, so the
        // callback needs no lookup by day name.
        getSchedule("sunday",recyclerViewSunday);
        getSchedule("monday",recyclerViewMonday);
        getSchedule("tuesday",recyclerViewTuesday);
        getSchedule("wednesday",recyclerViewWednesday);
        getSchedule("thursday",recyclerViewThursday);
        getSchedule("friday",recyclerViewFriday);
        getSchedule("saturday",recyclerViewSaturday);

        return view;
    }

    /**
     * The recyclerView parameter is captured by the callback, which binds this day's reply to that
     * row alone.
     */
    private void getSchedule(String day, RecyclerView recyclerView) {
        AoApiLinks aoApiLinks = AoApiBase.getRetrofit().create(AoApiLinks.class);

        // The reply is a bare list with no status field or page number, unlike the other screens,
        // so an empty day simply shows an empty row.
        Call<List<AoScheduleItem>> call = aoApiLinks.getSchedule(day,getActivity().getPackageName(),"v2");

        call.enqueue(new Callback<List<AoScheduleItem>>() {
            @Override
            public void onResponse(Call<List<AoScheduleItem>> call, Response<List<AoScheduleItem>> response) {
                List<AoScheduleItem> data=response.body();
                // A reply that lands after the fragment left its activity has nothing to fill, and
                // an HTTP error has no body: the day's row stays empty.
                if(!isAdded() || data==null) return;
                // A fresh list is built for each reply, so no two rows share a backing list even
                // though the field is reused.
                items=new ArrayList<>();
                items.addAll(data);
                adapter=new AoScheduledAnimeCA(getActivity().getApplicationContext(),items);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<List<AoScheduleItem>> call, Throwable t) {
                // The message appears only while the fragment is attached and no network is
                // connected. Other failures stay silent. If all seven requests fail offline, up to
                // seven messages queue.
                if(isAdded() && !isNetworkAvailable()){
                    Toast.makeText(getActivity().getApplicationContext(), R.string.ao_check_connection, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns false when there is no active network, or when the active one is not connected yet.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
