/*
 * Lists anime as cards with a rounded poster, title and release date, each animated in the first
 * time its position is reached while scrolling down. A tap opens AoAnime with the title, id, slug
 * and poster. If a loaded interstitial ad is waiting, the tap shows the ad instead and opens
 * nothing. The adapter keeps the list it is given, so it reflects later changes the caller makes
 * to that list.
 */
package com.norvinex.anime4up.app_adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.InterstitialAd;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_api.AoListAnimesItem;
import com.norvinex.anime4up.app_interface.AoAnime;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class AoAnimesListCA  extends RecyclerView.Adapter<AoAnimesListCA.ViewHolder> {
    private final List<AoListAnimesItem> listdata;
    private final Context context;
    /**
     * Furthest position animated so far; starting at -1 lets the first row animate.
     */
    private int lastPosition = -1;
    private InterstitialAd interstitialAd;

    public AoAnimesListCA(Context context, List<AoListAnimesItem> listdata, InterstitialAd interstitialAd) {
        this.context = context;
        this.listdata = listdata;
        this.interstitialAd = interstitialAd;
    }

    @NonNull
    @Override
    public AoAnimesListCA.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false keeps the row layout's parameters and leaves
        // attaching the view to RecyclerView.
        @SuppressLint("InflateParams") View listItem = layoutInflater.inflate(R.layout.ao_anime_item, parent, false);
        return new AoAnimesListCA.ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull AoAnimesListCA.ViewHolder holder, int position) {
        final AoListAnimesItem anime = listdata.get(position);
        // The poster is resized to 240 by 400 and centre-cropped.
        Glide.with(context).load(anime.getPoster()).override(240, 400).centerCrop().into(holder.poster);
        holder.title.setText(anime.getTitle());
        holder.released.setText(anime.getReleased());
        // The title serves as the poster's content description for screen readers.
        holder.poster.setContentDescription(anime.getTitle());

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an ad is loaded, the tap shows it and nothing else; the anime opens only
                // on a tap made while no ad is loaded.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent i = new Intent(context, AoAnime.class);
                    // Unlike the bookmark list, this adapter also passes the title along with the
                    // id, slug and poster.
                    i.putExtra("anime_title", anime.getTitle());
                    i.putExtra("anime_id", anime.getId());
                    i.putExtra("anime_slug", anime.getSlug());
                    i.putExtra("anime_poster", anime.getPoster());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        });
        setAnimation(holder.root, position);
    }

    private void setAnimation(View view, int position) {
        // Animates only past the furthest position seen. For example, after rows 0 to 7 have
        // animated, lastPosition is 7, so rebinding row 4 while scrolling back up plays nothing.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.ao_btu);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout root;
        private final RoundedImageView poster;
        private final TextView title, released;

        ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            poster = itemView.findViewById(R.id.anime_poster);
            title = itemView.findViewById(R.id.anime_title);
            released = itemView.findViewById(R.id.anime_released);
        }
    }
}
