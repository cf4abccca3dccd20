/*
 * Shows the user's bookmarked anime as rows with a poster, title, type, status and release date;
 * each row can be opened or removed. Tapping a row opens AoAnime for that anime, unless a loaded
 * interstitial ad is waiting. In that case the tap shows the ad and goes no further. Removing
 * sends the bookmark request with the given email and the anime id. Only a reply of true removes
 * the row, and it does so from the list the caller passed in, which the adapter changes in place.
 */
package com.norvinex.anime4up.app_adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.InterstitialAd;
import com.norvinex.anime4up.BuildConfig;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_api.AoApiBase;
import com.norvinex.anime4up.app_api.AoApiLinks;
import com.norvinex.anime4up.app_api.AoListAnimesDBItem;
import com.norvinex.anime4up.app_interface.AoAnime;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AoAnimeDbCA  extends RecyclerView.Adapter<AoAnimeDbCA.ViewHolder>{
    private final List<AoListAnimesDBItem> listdata ;
    private final Context context ;
    /**
     * The email identifies the user to the bookmark request; package_name is sent with it together
     * with the build's version name.
     */
    private final String email , package_name;
    /**
     * May be null; the click checks it before use, and every row shares the same ad object.
     */
    private InterstitialAd interstitialAd;

    public AoAnimeDbCA(Context context, List<AoListAnimesDBItem> listdata, String email , String package_name, InterstitialAd interstitialAd) {
        this.context = context;
        this.listdata = listdata;
        this.email = email ;
        this.package_name = package_name ;
        this.interstitialAd = interstitialAd;
    }

    @NonNull
    @Override
    public AoAnimeDbCA.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View listItem= layoutInflater.inflate(R.layout.ao_animedb, parent, false);
        return new AoAnimeDbCA.ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull AoAnimeDbCA.ViewHolder holder, int position) {
        final AoListAnimesDBItem anime = listdata.get(position );
        // Loads the poster resized to 250 by 300 pixels and centre-cropped to fill the image view.
        Glide.with(context).load(anime.getPoster()).override(250 , 300 ).centerCrop().into(holder.poster);
        holder.title.setText(anime.getTitle());
        holder.type.setText(anime.getType());
        holder.status.setText(anime.getStatus());
        holder.released.setText(anime.getReleased());

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an ad is loaded, the tap shows it and does not open the anime; the anime
                // opens only on a tap made while no ad is loaded.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an
                    // activity.
                    Intent i = new Intent(context, AoAnime.class);
                    i.putExtra("anime_id", anime.getId());
                    i.putExtra("anime_slug", anime.getSlug());
                    i.putExtra("anime_poster", anime.getPoster());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        });

        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is captured at bind time, so the request targets the anime that row
                // showed when it was tapped.
                RemoveAnimeFromBookmark(email , anime.getId());
            }
        });
    }

    /**
     * Sends package, version, email and id. A null body, a reply of false or a failure all leave
     * the list untouched.
     */
    private void RemoveAnimeFromBookmark(final String email, final int id){
        AoApiLinks apiService = AoApiBase.getRetrofit().create(AoApiLinks.class) ;
        Call<Boolean> call = apiService.bookmark(package_name , BuildConfig.VERSION_NAME , email ,id);
        call.enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
               if(Boolean.TRUE.equals(response.body())){
                   // The row is found by its id: an earlier removal or a rebind while scrolling
                   // may have moved it since the tap.
                   for (int index = 0; index < listdata.size(); index++) {
                       if (listdata.get(index).getId() == id) {
                           listdata.remove(index);
                           notifyItemRemoved(index);
                           break;
                       }
                   }
               }
            }

            // Failures are ignored: the row stays and the user gets no message.
            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * Holds a row's views, looked up once when the row is inflated so that binding does no view
     * searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView poster ;
        private final TextView title , type, status, released;
        private final ImageView remove;
        private final LinearLayout root;
        ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            poster = itemView.findViewById(R.id.anime_db_poster);
            title = itemView.findViewById(R.id.anime_db_title);
            type = itemView.findViewById(R.id.anime_db_type);
            status = itemView.findViewById(R.id.anime_db_status);
            released = itemView.findViewById(R.id.anime_db_released);
            remove = itemView.findViewById(R.id.remove);
        }
    }

}
