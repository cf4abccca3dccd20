/*
 * Shows search results as a rounded poster, title and release text. A tap on a row shows the
 * interstitial ad if it is loaded, and otherwise opens AoAnime with the result's title, slug and
 * poster. No anime id is passed here, so AoAnime gets only the slug to identify the series from
 * this screen. Rows bind without any entry animation.
 */
package com.norvinex.anime4up.app_adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.InterstitialAd;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_api.AoSearchItem;
import com.norvinex.anime4up.app_interface.AoAnime;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class AoSearchCA extends RecyclerView.Adapter<AoSearchCA.ViewHolder> {

       private final List<AoSearchItem> listdata;
       private final Context context;
       private final InterstitialAd interstitialAd;
       public static class ViewHolder extends RecyclerView.ViewHolder {
           private final TextView title;
           private final TextView released;
           private final RoundedImageView poster;
           private final LinearLayout root;
           ViewHolder(View itemView) {
               super(itemView);
               root = itemView.findViewById(R.id.root);
               poster = itemView.findViewById(R.id.anime_poster);
               title = itemView.findViewById(R.id.anime_title);
               released = itemView.findViewById(R.id.anime_released);
           }
       }

       public AoSearchCA(Context context, List<AoSearchItem> listdata, InterstitialAd interstitialAd) {
           this.context=context;
           this.listdata = listdata;
           this.interstitialAd=interstitialAd;
       }

       @NonNull
       @Override
       public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
           View listItem= LayoutInflater.from(context)
                   .inflate(R.layout.ao_anime_item,parent,false);
           return new ViewHolder(listItem);
       }

       @Override
       public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
           final AoSearchItem anime_data = listdata.get(position);
           // Loads into the RoundedImageView at 240 by 400 pixels, center-cropped.
           Glide.with(context)
                   .load(anime_data.getPoster())
                   .override(240,400)
                   .centerCrop()
                   .into(holder.poster);
           holder.title.setText(anime_data.getTitle());
           // Release text is set as given, with no check for an empty value.
           holder.released.setText(anime_data.getReleased());
           holder.poster.setContentDescription(anime_data.getTitle());
           holder.root.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    // The ad takes the tap whenever it is loaded; the anime page opens only when
                    // no loaded ad is present.
                    if (interstitialAd!=null && interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                       }
                   else {
                       // Unlike the series link in the latest-episodes list, these extras carry
                       // the title instead of an anime id.
                       Intent i = new Intent(context, AoAnime.class);
                       i.putExtra("anime_title", anime_data.getTitle());
                       i.putExtra("anime_slug", anime_data.getSlug());
                       i.putExtra("anime_poster", anime_data.getPoster());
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
}
