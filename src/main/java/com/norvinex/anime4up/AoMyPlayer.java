/*
 * Plays the URI from the "link" extra in a VideoView with a MediaController for pause and seek.
 * Playback starts as soon as the activity is created.
 */
package com.norvinex.anime4up;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the "link" extra with the platform's video view and its controls.
 */
public class AoMyPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao_my_player);
        VideoView video = findViewById(R.id.video);
        video.setMediaController(new MediaController(this));
        // The launching intent must carry a "link" string extra for there to be anything to parse
        // and play.
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("link")));
        video.start();
    }
}
