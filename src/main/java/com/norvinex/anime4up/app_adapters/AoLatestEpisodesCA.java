/*
 * Shows recent episodes as cards with a poster, title, optional genres and an episode number.
 * Tapping the card opens AoEpisode for that episode, and tapping gohome opens AoAnime for its
 * series. A loaded interstitial ad takes the place of either action on that tap. Cards slide in
 * the first time their position is reached, tracked by lastPosition.
 */
package com.norvinex.anime4up.app_adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.InterstitialAd;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_api.AoLatestEpisodesItem;
import com.norvinex.anime4up.app_interface.AoAnime;
import com.norvinex.anime4up.app_interface.AoEpisode;

import java.util.List;

public class AoLatestEpisodesCA extends RecyclerView.Adapter<AoLatestEpisodesCA.ViewHolder> {
    private final List<AoLatestEpisodesItem> listdata;
    private final Context context;
    /**
     * Holds the furthest position animated so far; -1 lets position 0 animate.
     */
    private int lastPosition=-1;
    private InterstitialAd interstitialAd;
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView ep_number;
        private final TextView genres;
        private final ImageView poster;
        private final ImageView gohome;
        private final LinearLayout root;
        ViewHolder(View itemView) {
            super(itemView);
            root=itemView.findViewById(R.id.root);
            gohome=itemView.findViewById(R.id.gohome);
            poster=itemView.findViewById(R.id.poster);
            title=itemView.findViewById(R.id.title);
            genres=itemView.findViewById(R.id.genres);
            ep_number=itemView.findViewById(R.id.ep_number);
        }
    }
    public AoLatestEpisodesCA(Context context, List<AoLatestEpisodesItem> listdata, InterstitialAd interstitialAd) {
        this.context=context;
        this.listdata = listdata;
        this.interstitialAd=interstitialAd;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(context)
                .inflate(R.layout.ao_episode_item,parent,false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final AoLatestEpisodesItem episode_data = listdata.get(position);
        // Loads the poster at 230 by 300 pixels, cropped to fill the view.
        Glide.with(context)
                .load(episode_data.getPoster())
                .override(230,300)
                .centerCrop()
                .into(holder.poster);
        holder.title.setText(episode_data.getTitle());
        // An empty genres string hides the view; the VISIBLE branch is needed because recycled
        // holders may still be hidden from an earlier item.
        if(episode_data.getGenres().equals("")) {
            holder.genres.setVisibility(View.GONE);
        }else {
            holder.genres.setVisibility(View.VISIBLE);
            holder.genres.setText(episode_data.getGenres());
        }
        // For example, episode number 12 is shown as "EP 12".
        holder.ep_number.setText("EP "+episode_data.getEp_number());
        // The description joins the title and episode number, such as "Title EP 12", so screen
        // readers tell episodes of one series apart.
        holder.poster.setContentDescription(episode_data.getTitle()+" EP "+episode_data.getEp_number());
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same ad check guards both the card and the gohome button.
                if (interstitialAd!=null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
                else {
                    // Passes both the anime and the episode identifiers as ids and slugs, plus the
                    // title and number.
                    Intent i = new Intent(context, AoEpisode.class);
                    i.putExtra("anime_id", episode_data.getAnime_id());
                    i.putExtra("anime_slug", episode_data.getAnime_slug());
                    i.putExtra("episode_id", episode_data.getId());
                    i.putExtra("episode_slug", episode_data.getSlug());
                    i.putExtra("anime_title", episode_data.getTitle());
                    i.putExtra("episode_number", episode_data.getEp_number());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        });
        // Opens the series page rather than the episode, with the anime id, slug and poster.
        holder.gohome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd!=null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
                else {
                    Intent i = new Intent(context, AoAnime.class);
                    i.putExtra("anime_id", episode_data.getAnime_id());
                    i.putExtra("anime_slug", episode_data.getAnime_slug());
                    i.putExtra("anime_poster",episode_data.getPoster());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        });
        // Attached to root, the view that also takes the card click.
        setAnimation(holder.root,position);
    }

    // Animates only items appearing below the furthest position shown so far
    private void setAnimation(View root, int position) {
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
