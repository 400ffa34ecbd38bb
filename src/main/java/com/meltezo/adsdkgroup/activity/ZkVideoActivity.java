/*
 * Supplies a looping VideoView as the content of the inherited read-task screen, so the counting
 * and reporting of ReadTaskActivity stay the same and only what is shown changes.
 */
package com.meltezo.adsdkgroup.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

/**
 * A video task (openType 3): plays task.clkUrl (looping) and counts and reports like
 * ReadTaskActivity; a video asks for no page jumps.
 */
public class ZkVideoActivity extends ReadTaskActivity {
    @Override
    protected View createContent() {
        final VideoView videoView = new VideoView(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the video playing until the screen closes, rather than stopping at
                // its end.
                mp.setLooping(true);
                videoView.start();
            }
        });
        videoView.setVideoURI(Uri.parse(task.clkUrl));
        return videoView;
    }
}
