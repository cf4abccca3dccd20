/*
 * Lists genres by name; a tap on a row shows the loaded interstitial ad, or else opens AoTaxonomy
 * with the genre's name and id. Rows slide in from R.anim.ao_btu as they are bound, and the
 * lastPosition field makes sure each position animates only the first time scrolling reaches it.
 */
package com.norvinex.anime4up.app_adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_api.AoTaxonomyItem;
import com.norvinex.anime4up.app_interface.AoTaxonomy;

import java.util.List;

public class AoGenresListCA extends RecyclerView.Adapter<AoGenresListCA.ViewHolder> {
    private final List<AoTaxonomyItem> listdata;
    private final Context context;
    /**
     * Starts at -1 so that position 0 passes the position > lastPosition test on its first bind.
     */
    private int lastPosition=-1;
    private InterstitialAd interstitialAd;
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private LinearLayout root;
        ViewHolder(View itemView) {
            super(itemView);
            root=itemView.findViewById(R.id.root);
            name=itemView.findViewById(R.id.genre_title);
        }
    }
    public AoGenresListCA(Context context, List<AoTaxonomyItem> listdata, InterstitialAd interstitialAd) {
        this.context=context;
        this.listdata = listdata;
        this.interstitialAd=interstitialAd;
    }

@Override
public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(context)
        .inflate(R.layout.ao_genre_i,parent,false);
        return new ViewHolder(listItem);
        }

@Override
public void onBindViewHolder(final ViewHolder holder, final int position) {
final AoTaxonomyItem genre_data = listdata.get(position);
holder.name.setText(genre_data.getName());
holder.root.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        // When an ad is loaded the tap only shows it; navigation waits for a later tap once the ad
        // is no longer loaded.
        if (interstitialAd!=null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
        else {
            Intent i = new Intent(context, AoTaxonomy.class);
            i.putExtra("name", genre_data.getName());
            i.putExtra("genre_id", genre_data.getId());
            // Required because the stored context need not be an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
        }
        });
        // Runs on every bind, but setAnimation ignores positions at or above the furthest one
        // already shown.
        setAnimation(holder.root,position);
        }

// Animates only items appearing below the furthest position shown so far
private void setAnimation(View root, int position) {
        // Example: after scrolling down to position 10 and back up to 3, position 3 fails the 3 >
        // 10 test and appears without animating.
        if(position>lastPosition){
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.ao_btu);
        root.startAnimation(animation);
        lastPosition=position;
        }
        }

@Override
public int getItemCount() {
        return listdata.size();
        }
}
