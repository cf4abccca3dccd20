/*
 * Fills a list with one row per stream quality from a list of XModel entries, and each row offers
 * three actions. Tapping watch hands the stream URL to an external video player, opening its store
 * listing instead if it is not installed. Tapping the size icon fetches the content length on a
 * background task and shows it formatted. Tapping download checks storage permission and queues
 * the file with the system DownloadManager. When the model has a cookie, all three paths send it
 * as a header. The shared title names both the downloaded file and the player's title.
 */
package com.norvinex.anime4up.app_adapters;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvinex.anime4up.R;
import com.htetznaing.lowcostvideo.Model.XModel;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Also implements the permission result callback, so a denied storage request can be reported.
 */
public class AoServerCA extends RecyclerView.Adapter<AoServerCA.ViewHolder>
        implements ActivityCompat.OnRequestPermissionsResultCallback
{

    /**
     * The caller's list itself is stored, not copied, so getItemCount and onBindViewHolder see
     * later changes to it.
     */
    private final ArrayList<XModel> list;
    private final Activity activity;
    /**
     * title is reused as the download file name, with .mp4 appended, and as the player's title
     * extra.
     */
    private final String server_name, title;

    public AoServerCA(Activity activity,
                      ArrayList<XModel> list,
                      String title,
                      String server_name) 
    {
      this.activity = activity;
      this.list = list;
      this.title = title;
      this.server_name = server_name;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the row gets the parent's layout params while RecyclerView
        // handles attaching it.
        View view = LayoutInflater.from(activity).inflate(R.layout.ao_quality_i, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Listeners are rebuilt on every bind and capture this model and holder, so a recycled row
        // acts on its new position.
        final XModel model = list.get(position);

        holder.quality_name.setText(filterQualityName(model.getQuality()));
        holder.watch.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) {
                    openMxPlayer(model);
                }
            });
        holder.quality_size.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) {
                    // The spinner takes the size button's place while the lookup runs, and
                    // checkFileSize swaps it for the text when done.
                    holder.loadSize.setVisibility(View.VISIBLE);
                    holder.quality_size.setVisibility(View.GONE);
                    checkFileSize(model, holder.loadSize, holder.text_size);
                }
            });

        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing, this tap only triggers the request, and the user
                // must tap again after granting to start the download.
                if (isWriteStoragePermissionGranted()) {
                    Toast.makeText(activity.getApplicationContext(), "Downloading...", Toast.LENGTH_SHORT).show();
                    downloadEpisode(model, title + ".mp4");
                }
            }
        });
    }

    /**
     * Maps a raw quality string to a localized label by substring match. Each check tests the
     * value as already replaced by earlier checks, and a string matching none is returned
     * unchanged. quality must not be null. Example: "720p" becomes the ao__720 label, and so does
     * "Normal", because that check lowercases first.
     */
    private String filterQualityName(String quality) {
        if (quality.contains("1080")) {
            quality = activity.getString(R.string.ao__1080);
        }
        if (quality.contains("720") || quality.toLowerCase().contains("normal")) {
            quality = activity.getString(R.string.ao__720);
        }
        if (quality.contains("480")) {
            quality = activity.getString(R.string.ao__480);
        }
        if (quality.contains("360") || quality.contains("380")) {
            quality = activity.getString(R.string.ao__360);
        }
        if (quality.contains("240")) {
            quality = activity.getString(R.string.ao__240);
        }
        if (quality.contains("144")) {
            quality = activity.getString(R.string.ao__144);
        }
        return quality;
    }

    /**
     * Queues the stream over mobile or Wi-Fi, with roaming and metered networks allowed, and a
     * notification that stays after completion. The destination is
     * Downloads/OroAnime/<title>/<title>, and title already ends in .mp4, so "Ep 3.mp4" lands at
     * Downloads/OroAnime/Ep 3.mp4/Ep 3.mp4. If the service is unavailable, nothing happens and no
     * toast shows. Any exception building or enqueuing the request gives a generic toast.
     */
    private void downloadEpisode(XModel model, String title) {
        Uri uri = Uri.parse(model.getUrl());
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        if (downloadManager != null) {
            try {
                DownloadManager.Request request = new DownloadManager.Request(uri)
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                        .setTitle(title)
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(true)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "OroAnime/" + title + "/" + title)
                        .setMimeType(getMimeType(uri));

                // The cookie header is added only when the model has one.
                if (model.getCookie() != null) {
                   request.addRequestHeader("cookie", model.getCookie());
                }
                
                downloadManager.enqueue(request);
                Toast.makeText(activity.getApplicationContext(), "Download Started!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(activity.getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String getMimeType(Uri uri) {
        ContentResolver contentResolver = activity.getContentResolver();
        MimeTypeMap mim = MimeTypeMap.getSingleton();
        // A web link has no content type here, so the type comes from the file's extension.
        String type = contentResolver.getType(uri);
        // getFileExtensionFromUrl drops any query or fragment, so ".../ep.mp4?t=1" maps to
        // video/mp4, while an unknown or missing extension yields null.
        return type != null ? type : mim.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Plays the stream in an external player and prefers the pro package when both are installed.
     * If neither is installed, it opens the free package's store listing and returns without
     * playing. It falls back to the store web page when no app handles the market scheme.
     */
    private void openMxPlayer(final XModel model) {
        // check if app mx player installed or not 
        String PACKAGE_NAME_FREE = "com.mxtech.videoplayer.ad";
        String PACKAGE_NAME_PRO = "com.mxtech.videoplayer.pro";
        
        boolean free = isAppInstalled(PACKAGE_NAME_FREE);
        boolean pro = isAppInstalled(PACKAGE_NAME_PRO);
        if (!free && !pro) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME_FREE)));
            } catch (ActivityNotFoundException anfe) 
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME_FREE)));
            }

            return;
        }
        
        // The free package is the default. The pro package uses a different activity class, so
        // package and class switch together.
        String PACKAGE_NAME = PACKAGE_NAME_FREE;
        String CLASS_NAME = "com.mxtech.videoplayer.ad.ActivityScreen";
        if (pro) {
            CLASS_NAME = "com.mxtech.videoplayer.ActivityScreen";
            PACKAGE_NAME = PACKAGE_NAME_PRO;
        }

        // open mx player
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The type is fixed to an HLS playlist whatever the URL points to, and setClassName
            // targets the player's activity directly.
            intent.setDataAndType(Uri.parse(model.getUrl()), "application/x-mpegURL");
            intent.setPackage(PACKAGE_NAME);
            intent.setClassName(PACKAGE_NAME, CLASS_NAME);
            
            if (model.getCookie() != null) {
                  // Headers are passed as a flat array of name then value, here a single cookie
                  // pair.
                  intent.putExtra("headers", new String[] { 
                          "cookie",model.getCookie() 
                  });
                  intent.putExtra("secure_uri", true);
            }
            intent.putExtra("title", title);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any failure, including the target activity being absent, is only logged under
            // errorMx.
            e.fillInStackTrace();
            Log.d("errorMx",e.getMessage());
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package not present, and that is the
     * not-installed signal here.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * The method is static, so the anonymous task holds only the model and the two views, not the
     * adapter. doInBackground connects off the main thread and reads the length. onPostExecute
     * runs on the main thread and swaps the spinner for the text.
     */
    private static void checkFileSize(final XModel model, final ProgressBar loadSize, final TextView size_text) 
    {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                if (model.getUrl() != null) {
                    try {
                        URL url = new URL(model.getUrl());
                        URLConnection urlConnection = url.openConnection();
                        if(model.getCookie() != null) {
                          urlConnection.setRequestProperty("Cookie", model.getCookie());
                        }
                        urlConnection.connect();
                        // getContentLength is -1 when the header is absent or the length exceeds
                        // Integer.MAX_VALUE, and calculateFileSize shows that as "0".
                        long size = urlConnection.getContentLength();

                        return calculateFileSize(size);
                    } catch (IOException e) {
                        // A malformed URL or a failed connection falls through to return null,
                        // which is then set as the text.
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String size) {
                super.onPostExecute(size);
                
                loadSize.setVisibility(View.GONE);
                size_text.setVisibility(View.VISIBLE);
                size_text.setText(size);
            }
        }.execute();
    }

    /**
     * Uses base-1024 units, where the log ratio picks the unit index. For 1,572,864 bytes, log1024
     * ≈ 2.06 gives index 2, and 1572864 / 1024² = 1.5, so the result is "1.5 MB". For 500 bytes
     * the index is 0 and the result is "500 B". Zero or negative sizes give "0". The units cover
     * indexes 0 to 4, which means sizes below 1024^5 bytes.
     */
    private static String calculateFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Acts only on API 23+. It first passes the result to the activity, then shows a toast if
     * request code 1, the code isWriteStoragePermissionGranted uses, comes back denied. A grant
     * does not start the download.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.onRequestPermissionsResult(requestCode, permissions, grantResults);

            if (requestCode == 1) {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Below API 23 the permission is granted at install, so it returns true. On newer versions it
     * returns true only if already granted. Otherwise it starts the request with code 1 and
     * returns false, so the caller stops on that call.
     */
    private boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { 
            
            return true;
        }
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not search the hierarchy
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView watch, download, quality_size;
        private ProgressBar loadSize;
        private TextView quality_name,text_size;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            watch = itemView.findViewById(R.id.watch);
            download = itemView.findViewById(R.id.download);
            quality_size = itemView.findViewById(R.id.quality_size);
            quality_name = itemView.findViewById(R.id.quality_name);
            loadSize = itemView.findViewById(R.id.loadSize);
            text_size = itemView.findViewById(R.id.text_size);
        }
    }
}
