/*
 * Lists the episodes of one anime as rows labelled "EP" and the episode number, each marked
 * watched or unwatched from the local database. Tapping a row shows a loaded interstitial ad if
 * there is one. Otherwise it marks the row's icon as watched and opens AoEpisode with the episode
 * slug, anime id, anime title and episode number. Rows slide in with an animation the first time a
 * position further down the list is bound.
 */
package com.norvinex.anime4up.app_adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.norvinex.anime4up.AoDataBaseManager;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_api.AoListEpisodesItem;
import com.norvinex.anime4up.app_interface.AoEpisode;

import java.util.List;

public class AoAnimeEpisodesCA extends RecyclerView.Adapter<AoAnimeEpisodesCA.ViewHolder> {

    private final List<AoListEpisodesItem>  listdata ;
    private final Activity activity;
    private final String anime_title;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate.
     */
    private int lastPosition = -1;
    private final int anime_id;
    private final InterstitialAd interstitialAd;

    public AoAnimeEpisodesCA(Activity activity, List<AoListEpisodesItem> listdata, String anime_title, int anime_id, InterstitialAd interstitialAd) {
        this.activity = activity;
        this.listdata = listdata;
        this.anime_title = anime_title;
        this.anime_id = anime_id;
        this.interstitialAd = interstitialAd;
    }

    @NonNull
    @Override
    public AoAnimeEpisodesCA.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View listItem = layoutInflater.inflate(R.layout.ao_ep_item, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull AoAnimeEpisodesCA.ViewHolder holder, final int position) {
        final AoListEpisodesItem episode = listdata.get(position);

        // Every bind opens a new database manager and looks the episode up by the anime id and the
        // episode number converted to a float.
        if (new AoDataBaseManager(activity.getApplicationContext()).isExplored(anime_id, Float.valueOf(episode.getEp_number()))) {
            holder.explored.setImageResource(R.drawable.ao_watched_icon);
        } else {
            holder.explored.setImageResource(R.drawable.ao_unwatched_icon);
        }

        holder.ep_title.setText("EP " + episode.getEp_number());

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    // Only the icon changes here, so the row shows as watched at once; the next
                    // bind reads the state from the database again.
                    holder.explored.setImageResource(R.drawable.ao_watched_icon);
                    Intent i = new Intent(activity, AoEpisode.class);
                    i.putExtra("episode_slug", episode.getEp_slug());
                    i.putExtra("anime_id", anime_id);
                    i.putExtra("anime_title", anime_title);
                    i.putExtra("episode_number", episode.getEp_number());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                }
            }
        });
        // Runs on every bind, but setAnimation itself skips positions already passed.
        setAnimation(holder.root, position);
    }

    private void setAnimation(View view,  int position) {
        // Only positions beyond the furthest one seen animate. Binding 0 to 5 animates each and
        // leaves lastPosition at 5; scrolling back to 3 then shows no animation.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.ao_btu);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout root;
        private final TextView ep_title;
        private final ImageView explored;

        ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.ep_item_root);
            ep_title = itemView.findViewById(R.id.ep_title);
            explored = itemView.findViewById(R.id.explored);
        }
    }
}
