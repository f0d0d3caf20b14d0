/*
 * Initialization listener for a YouTube player fragment that plays one video id, plus a helper
 * that extracts that id from a URL. Subclasses supply onInitializationFailure.
 */
package com.selrator.video;

import android.util.Log;

import com.google.android.youtube.player.YouTubePlayer;

import java.net.URL;

abstract class YouTubeController implements YouTubePlayer.OnInitializedListener {
    private static final String TAG = "YouTubeListener";
    private final String videoId;
    private CommonVideoActivity commonVideoActivity;
    public YouTubeController(CommonVideoActivity commonVideoActivity, String videoId) {
        this.commonVideoActivity = commonVideoActivity;
        this.videoId = videoId;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
        // A restored player already holds the video, so it only resumes; a new one loads the id.
        if (restored) {
            player.play();
        } else {
            player.loadVideo(videoId);
        }
    }

    public static String getVideoId(String url) {
        String videoId = null;
        try {
            URL urlObject = new URL(url);
            String query = urlObject.getQuery();
            if (query != null) {
                String[] parts = query.split("&");
                for (String part : parts) {
                    String[] varValue = part.split("=");
                    if (varValue[0].equals("v")) {
                        videoId = varValue[1];
                    }
                }
            } else {
                if (url.contains("embed")) {
                    // embed url
                    videoId = url.substring(url.lastIndexOf("/") + 1);
                }
            }
        } catch (Exception ignored) {
            Log.w(TAG, "bad url: " + url);
        }
        return videoId;
    }
}
