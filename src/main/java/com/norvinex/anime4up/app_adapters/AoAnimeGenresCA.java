/*
 * Shows each genre as a button labelled with its name; a tap opens AoTaxonomy with that genre's
 * name and id. If a loaded interstitial ad is waiting, the tap shows the ad instead and the genre
 * is not opened on that tap.
 */
package com.norvinex.anime4up.app_adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_api.AoTaxonomyItem;
import com.norvinex.anime4up.app_interface.AoTaxonomy;

import java.util.List;

public class AoAnimeGenresCA extends RecyclerView.Adapter<AoAnimeGenresCA.ViewHolder> {


    private final List<AoTaxonomyItem>  listdata ;
    private final Context context ;
    /**
     * May be null; the click checks it before use, and every row shares the same ad object.
     */
    private final InterstitialAd interstitialAd ;

    public AoAnimeGenresCA(Context context, List<AoTaxonomyItem> listdata, InterstitialAd interstitialAd) {
        this.context = context;
        this.listdata = listdata;
        this.interstitialAd = interstitialAd;
    }

    @NonNull
    @Override
    public AoAnimeGenresCA.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View listItem= layoutInflater.inflate(R.layout.ao_genre_b, parent, false);
        return new AoAnimeGenresCA.ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull AoAnimeGenresCA.ViewHolder holder, int position) {
        final AoTaxonomyItem genre = listdata.get(position );
        holder.name.setText(genre.getName());

        // The listener is set on the button itself, not on the row's root view.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    // Passes the genre name and id as extras. FLAG_ACTIVITY_NEW_TASK lets a
                    // context that is not an activity start the screen.
                    Intent i = new Intent(context, AoTaxonomy.class);
                    i.putExtra("name", genre.getName());
                    i.putExtra("genre_id", genre.getId());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final Button name ;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.genre_name);
        }
    }
}
