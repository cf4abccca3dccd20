/*
 * Stand-in for the LowCostVideo library (not served by any registry here), with only the members
 * the app calls. find() fetches the host page off the main thread, takes every
 * <source src="..." label="..."> in it as one quality, keeps the cookie the page sets, and answers
 * on the main thread: onTaskCompleted with the list, or onError when the page can't be fetched or
 * holds no video.
 */
package com.htetznaing.lowcostvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.htetznaing.lowcostvideo.Model.XModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LowCostVideo {
    public interface OnTaskCompleted {
        void onTaskCompleted(ArrayList<XModel> vidURL, boolean multiple_quality);

        void onError();
    }

    private static final Pattern SOURCE = Pattern.compile("<source\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern SRC = Pattern.compile("\\ssrc=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern LABEL = Pattern.compile("\\slabel=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnTaskCompleted listener;

    public LowCostVideo(Context context) {
    }

    public void onFinish(OnTaskCompleted listener) {
        this.listener = listener;
    }

    public void find(String link) {
        new Thread(() -> {
            ArrayList<XModel> found = new ArrayList<>();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
                String cookie = connection.getHeaderField("Set-Cookie");
                if (cookie != null) {
                    cookie = cookie.split(";", 2)[0];
                }
                if (connection.getResponseCode() == 200) {
                    Matcher source = SOURCE.matcher(read(connection.getInputStream()));
                    while (source.find()) {
                        Matcher src = SRC.matcher(source.group());
                        if (src.find()) {
                            Matcher label = LABEL.matcher(source.group());
                            String url = new URL(new URL(link), src.group(1)).toString();
                            found.add(new XModel(label.find() ? label.group(1) : "Normal", url, cookie));
                        }
                    }
                }
            } catch (Exception e) {
                found.clear();
            }
            main.post(() -> {
                if (found.isEmpty()) {
                    listener.onError();
                } else {
                    listener.onTaskCompleted(found, found.size() > 1);
                }
            });
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
