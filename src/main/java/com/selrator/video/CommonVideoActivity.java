/*
 * Full-screen video screen started by an Intent from IntentBuilder, which carries a mode, a URL
 * and an optional title, subtitle URL and start position. onCreate picks the player by mode. A
 * provided URL goes to a WpVideoFragment, and a YouTube link goes to a YouTubePlayerFragment. For
 * Vimeo, a config request looks up a stream URL, which is then played in a WpVideoFragment.
 * Whenever a video cannot be played here, fallBack opens the URL in the app's web navigation,
 * records it as an external link and closes this screen.
 */
package com.selrator.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.selrator.IMainApp;
import com.selrator.MainAppController;
import com.selrator.maincontroller.R;
import com.evrerel.flagship.json.VimeoMeta;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.VolleyError;

public class CommonVideoActivity extends AppCompatActivity {
    /**
     * Extra keys written by IntentBuilder and read back by the getters below; both sides use these
     * constants.
     */
    private static final String EXTRA_MODE = "EXTRA_MODE";
    private static final String EXTRA_URL = "EXTRA_URL";
    private static final String EXTRA_START_POSITION = "EXTRA_START_POSITION";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_SUBTITLES_URL = "EXTRA_SUBTITLES_URL";
    private static final String EXTRA_FORCE_LANDSCAPE = "EXTRA_FORCE_LANDSCAPE";

    /**
     * Mode values stored under EXTRA_MODE. A missing extra reads as 0, which matches no case in
     * onCreate, so no player is opened.
     */
    private static final int MODE_YOUTUBE = 1;
    private static final int MODE_PROVIDED = 2;
    private static final int MODE_VIMEO = 3;

    private static final String YOUTUBE_DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";
    private View progressView;
    private View contentView;
    private View errorView;
    /**
     * Held so onDestroy can cancel a config request still in flight.
     */
    private VimeoRequest vimeoRequest;

    /**
     * Replaces whatever is in the container without adding to the back stack; the commit runs
     * asynchronously.
     */
    public void addFragment(int container, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(container, fragment, null)
                .commit();
    }

    public void removeFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_video_common);
        // Views are looked up before any show method runs, since each of those methods sets all
        // three.
        progressView = findViewById(R.id.progress_view);
        errorView = findViewById(R.id.error_view);
        contentView = findViewById(R.id.content);

        final int mode = getMode();
        final String videoUrl = getVideoUrl();

        // An empty or missing URL shows the error view whatever the mode is.
        if (TextUtils.isEmpty(videoUrl)) {
            showError();
            return;
        }

        switch (mode) {
            case MODE_PROVIDED:
                openProvided(state);
                break;
            case MODE_YOUTUBE:
                openYouTube(state);
                break;
            case MODE_VIMEO:
                openVimeo(state);
            default:
                break;
        }
    }

    private boolean isForceLandscape() {
        return getIntent().getBooleanExtra(EXTRA_FORCE_LANDSCAPE, false);
    }

    private void openVimeo(Bundle state) {
        // After recreation the fragment manager has already restored the player, so no new request
        // is made.
        if (getSupportFragmentManager().findFragmentById(R.id.content) != null) return;
        showProgress();
        // The EXTRA_URL value is formatted into two string resources: the config address requested
        // here and the page address later handed to fallBack.
        final String vimeoConfigUrl = getString(R.string.vimeo_config_url, getVideoUrl());
        final String vimeoUrl = getString(R.string.vimeo_video_url, getVideoUrl());
        Response.Listener<VimeoMeta> successListener = new Response.Listener<VimeoMeta>() {
            @Override
            public void onResponse(VimeoMeta response) {
                // A config that yields no stream URL falls back to the page, the same as a network
                // or parse error does below.
                String url = new VimeoHandler().getVideoUrl(response);
                if (url != null) {
                    showContent();
                    showVimeo(url);
                } else {
                    fallBack(vimeoUrl);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                fallBack(vimeoUrl);
            }
        };

        IMainApp mainApp = (IMainApp) getApplication();
        // Queued on the app-wide request queue; the listeners above receive the parsed VimeoMeta
        // or the error.
        vimeoRequest = new VimeoRequest(vimeoConfigUrl, successListener, errorListener);
        mainApp.getMainAppController().getRequestQueue().add(vimeoRequest);
    }

    @Override
    protected void onDestroy() {
        // A config answer arriving after this would show a player, or open the page, for a closed
        // screen.
        if (vimeoRequest != null) vimeoRequest.cancel();
        super.onDestroy();
    }

    private void showVimeo(String url) {
        Fragment fragment = WpVideoFragment.newInstance(url, getVideoTitle(), getSubtitleUrl(), getStartPosition());
        // The answer may come after the state was saved (screen left). A player lost with that
        // state is asked for again when the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitNowAllowingStateLoss();
    }

    private void openProvided(Bundle state) {
        // Only a fresh start adds the fragment; after recreation the fragment manager restores it
        // with its arguments. commitNow attaches it before onCreate returns.
        if (state == null) {
            Fragment fragment = WpVideoFragment.newInstance(getVideoUrl(), getVideoTitle(), getSubtitleUrl(), getStartPosition());
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitNow();
        }
    }

    private String getSubtitleUrl() {
        return getIntent().getStringExtra(EXTRA_SUBTITLES_URL);
    }

    private String getVideoTitle() {
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    private int getStartPosition() {
        return getIntent().getIntExtra(EXTRA_START_POSITION, 0);
    }

    private void openYouTube(Bundle state) {
        final String url = getVideoUrl();
        final String videoId = YouTubeController.getVideoId(url);

        // videoId is null when the URL has neither a v query parameter nor an embed path, and the
        // URL then goes straight to fallBack.
        if (videoId != null) {
            YouTubePlayerFragment playerFragment;
            if (state == null) {
                playerFragment = YouTubePlayerFragment.newInstance();
                // YouTubePlayerFragment is a platform fragment, so it goes through
                // getFragmentManager rather than the support manager used by the other modes.
                getFragmentManager().beginTransaction().replace(R.id.content, playerFragment).commit();
            } else {
                // On recreation the restored fragment is looked up and initialized again with a
                // new controller, whose success callback then gets restored set.
                playerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.content);
            }
            playerFragment.initialize(YOUTUBE_DEVELOPER_KEY, new YouTubeController(this, videoId) {
                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                    fallBack(url);
                }
            });
        } else {
           fallBack(url);
        }
    }

    public void fallBack(String url) {
        IMainApp mainApp = (IMainApp) getApplication();
        MainAppController appController = mainApp.getMainAppController();
        appController.getNavigation().openWeb(this, url);
        appController.getMainTracker().trackExternalLink(url);
        // Closing this screen once the page is opened means going back does not land on an empty
        // player.
        finish();
    }

    private int getMode() {
        return getIntent().getIntExtra(EXTRA_MODE, 0);
    }

    private String getVideoUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    /**
     * Each show method sets all three views so that exactly one of them is visible.
     */
    private void showError() {
        errorView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    private void showContent() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    public static final String VIDEO_HOST_YOUTUBE = "youtube";
    public static final String VIDEO_HOST_VIMEO = "vimeo";

    /**
     * One of the open methods must run first, because it creates the Intent that the other setters
     * write into. Calling another open method starts a fresh Intent and drops the extras set
     * before it. build returns null if no open method was called.
     */
    public static class IntentBuilder {
        private Intent intent;

        public IntentBuilder openYouTube(Context context, String url) {
            intent = makeIntent(context, MODE_YOUTUBE, url);
            return this;
        }

        public IntentBuilder openGeneralVideo(Context context, String url) {
            intent = makeIntent(context, MODE_PROVIDED, url);
            return this;
        }

        public IntentBuilder openVimeo(Context context, String url) {
            intent = makeIntent(context, MODE_VIMEO, url);
            return this;
        }

        public IntentBuilder startVideoAt(int time) {
            intent.putExtra(EXTRA_START_POSITION, time);
            return this;
        }

        public IntentBuilder withTitle(String title) {
            intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public IntentBuilder withSubTitles(String url) {
            intent.putExtra(EXTRA_SUBTITLES_URL, url);
            return this;
        }

        public IntentBuilder forceLandScape(boolean landScape) {
            intent.putExtra(EXTRA_FORCE_LANDSCAPE, landScape);
            return this;
        }

        public Intent build() {
            return intent;
        }

        private static Intent makeIntent(Context context, int mode, String url) {
            // Targets this activity explicitly, so the extras are read back by its onCreate.
            Intent intent = new Intent(context, CommonVideoActivity.class);
            intent.putExtra(EXTRA_MODE, mode);
            intent.putExtra(EXTRA_URL, url);
            return intent;
        }
    }
}
