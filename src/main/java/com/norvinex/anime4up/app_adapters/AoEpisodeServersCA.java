/*
 * Shows the servers hosting one episode as rows, each with a choose button and a status radio
 * button. A tap shows the interstitial ad when one is loaded and does nothing else on that tap;
 * otherwise an external server's link is resolved through LowCostVideo, and any other server's
 * link goes straight to AoMyPlayer. Resolving puts up the shared loading dialog, and its callbacks
 * dismiss it. They then either list the found qualities in dialogQualities through an AoServerCA
 * adapter, or mark the row red and disable its button.
 */
package com.norvinex.anime4up.app_adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.norvinex.anime4up.AoMyPlayer;
import com.norvinex.anime4up.R;
import com.norvinex.anime4up.app_api.AoEpisodesHostItem;
import com.htetznaing.lowcostvideo.LowCostVideo;
import com.htetznaing.lowcostvideo.Model.XModel;

import java.util.ArrayList;
import java.util.List;

public class AoEpisodeServersCA extends RecyclerView.Adapter<AoEpisodeServersCA.ViewHolder> {
        private final List<AoEpisodesHostItem> list;
        private final Activity activity;
        /**
         * Replaced on every onCreateViewHolder call, so every row's quality list is shown in the
         * Dialog made for the latest holder.
         */
        private Dialog dialogQualities;
        /**
         * Set on each external-server tap and dismissed by whichever LowCostVideo callback fires.
         */
        private ProgressDialog loading;
        private final String title;
        private final InterstitialAd interstitialAd;

        public static class ViewHolder extends RecyclerView.ViewHolder{
            private final TextView serverName;
            private final Button choose;
            private final RadioButton status;

            ViewHolder(View itemView) {
            super(itemView);
            serverName=itemView.findViewById(R.id.server_name);
            choose=itemView.findViewById(R.id.choose);
            status=itemView.findViewById(R.id.status);
            }
        }

    public AoEpisodeServersCA(Activity activity, List<AoEpisodesHostItem> list, String title, InterstitialAd interstitialAd) {
        this.activity = activity;
        this.list = list;
        this.title=title;
        this.interstitialAd=interstitialAd;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.ao_host_i,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        dialogQualities = new Dialog(activity);
        return viewHolder;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The server is captured once at bind time, so the click handler acts on this row's item
        // until the holder is rebound.
        final AoEpisodesHostItem server=list.get(position);
        holder.serverName.setText(server.getName()+" Server");
        holder.choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing a loaded ad uses up the tap; the user has to tap again to reach the
                // server.
                if (interstitialAd!=null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
                else if(server.getExternal()) {
                    // Shown before the lookup starts so that both callbacks have a dialog to
                    // dismiss.
                    loading = ProgressDialog.show(activity, "", "Loading. Please wait...", true);
                    // The holder's own status and choose views are passed along so that a failure
                    // can mark this row.
                    fetchQualities(server.getLink(), holder.status, holder.choose, server.getName());
                }
                else {
                    Intent intent=new Intent(activity.getApplicationContext(), AoMyPlayer.class);
                    intent.putExtra("link",server.getLink());
                    // Needed because the activity is started from the application context rather
                    // than from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Registers the callbacks first and only then starts the lookup with find, so a result can't
     * arrive before a handler exists.
     */
    private void fetchQualities(String link,RadioButton status,Button choose,String server_name){
        LowCostVideo video=new LowCostVideo(activity);
        video.onFinish(new LowCostVideo.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(ArrayList<XModel> vidURL, boolean multiple_quality) {
                loading.dismiss();
                // With several qualities the dialog opens only for a non-null list; the
                // single-quality branch passes vidURL through as it is.
                if (multiple_quality) {
                    if(vidURL!=null)
                    showDialog(vidURL,server_name);
                } else {
                    showDialog(vidURL,server_name);
                }
            }
            @Override
            public void onError() {
                loading.dismiss();
                Toast.makeText(activity.getApplicationContext(),"Server Not Working!!",Toast.LENGTH_LONG)
                        .show();
                // Maps one state, enabled, to dark red, so the status button is tinted red while
                // enabled.
                ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled},}, new int[]{activity.getResources().getColor(android.R.color.holo_red_dark)});
                status.setButtonTintList(colorStateList);
                // Disabling the button stops further taps on a server that has already failed.
                choose.setEnabled(false);
                choose.setBackground(activity.getDrawable(R.drawable.ao_choose_back_disabled));
            }
        });
        video.find(link);
    }

    /**
     * Resets the dialog's content view on each call, so every call gets a new RecyclerView with a
     * fresh layout manager and an AoServerCA adapter carrying the title and server name.
     */
    private void showDialog(ArrayList<XModel> vidURL,String server_name) {
        dialogQualities.setContentView(R.layout.ao_choose_quality);
        RecyclerView recyclerView=dialogQualities.findViewById(R.id.recyclerViewQuality);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
        recyclerView.setAdapter(new AoServerCA(activity,vidURL,title,server_name));
        dialogQualities.show();
    }

}
