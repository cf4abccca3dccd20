/*
 * Shows scheduled anime as a poster and a title, with no click handling and no animation. Each
 * bind loads the poster at 240 by 400 pixels through Glide and uses the title as the poster's
 * accessibility description.
 */
package com.norvinex.anime4up.app_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_api.AoScheduleItem;

import java.util.List;

public class AoScheduledAnimeCA extends RecyclerView.Adapter<AoScheduledAnimeCA.ViewHolder> {
    private final List<AoScheduleItem> listdata;
    private final Context context;
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView poster;
        ViewHolder(View itemView) {
            super(itemView);
            poster=itemView.findViewById(R.id.anime_poster);
            title=itemView.findViewById(R.id.anime_title);
        }
    }
    public AoScheduledAnimeCA(Context context, List<AoScheduleItem> listdata) {
        this.context=context;
        this.listdata = listdata;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(context)
                .inflate(R.layout.ao_schedule_i,parent,false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final AoScheduleItem anime_data = listdata.get(position);
        // Uses the same 240 by 400 center-cropped size as the search results.
        Glide.with(context)
                .load(anime_data.getPoster())
                .override(240,400)
                .centerCrop()
                .into(holder.poster);
        holder.title.setText(anime_data.getTitle());
        // Lets screen readers announce the poster by the anime's title.
        holder.poster.setContentDescription(anime_data.getTitle());
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }
}
