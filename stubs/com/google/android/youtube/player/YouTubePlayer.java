// Stand-in for the YouTube Android Player API's YouTubePlayer (not served here).
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void play();

    void loadVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
