/*
 * Shows a video in the platform VideoView. Companion.finalstart is the way in: it packs the URI,
 * title and playback extras into an explicit Intent. onCreate then takes the data URI and the
 * "title" extra back out of that Intent.
 */
package org.videolan.vlc.gui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

// 加密视频的解码属于播放器库, 这里不可得: 用系统的 VideoView 代替它播放
public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // VideoView's start() before the player is prepared records the wish to play, so playback
        // begins once preparation finishes.
        videoView.setVideoURI(intent.getData());
        videoView.start();
    }

    public static class Companion {

        /**
         * The tests read "key", "fromStart" and the data URI straight off the Intent this builds.
         */
        public static void finalstart(Context context, Uri uri, String title, boolean fromStart, int openedPosition,
                                      String key, String deviceID) {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.setData(uri);
            intent.putExtra("title", title);
            intent.putExtra("fromStart", fromStart);
            intent.putExtra("openedPosition", openedPosition);
            intent.putExtra("key", key);
            intent.putExtra("deviceID", deviceID);
            // Starting an activity from a non-Activity context, such as the Application, needs
            // FLAG_ACTIVITY_NEW_TASK or the platform throws; from an Activity it joins that
            // Activity's task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
