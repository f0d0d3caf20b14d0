// Stand-in for the Brightcove player SDK's BaseVideoView (the Brightcove SDK is not served here).
// It holds the video list and play state and emits the player events; it renders no media.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitterImpl();
    private final BrightcoveMediaController mediaController = new BrightcoveMediaController();
    private final Map<Integer, String> listenerTokens = new HashMap<>();
    private final List<Video> videos = new ArrayList<>();
    private Video currentVideo;
    private boolean playing;

    public BaseVideoView(Context context) {
        super(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public BrightcoveMediaController getBrightcoveMediaController() {
        return mediaController;
    }

    public int addListener(String eventType, EventListener listener) {
        int token = eventEmitter.on(eventType, listener);
        listenerTokens.put(token, eventType);
        return token;
    }

    public void removeListeners() {
        for (Map.Entry<Integer, String> entry : listenerTokens.entrySet()) {
            eventEmitter.off(entry.getValue(), entry.getKey());
        }
        listenerTokens.clear();
    }

    public void add(Video video) {
        videos.add(video);
        if (currentVideo == null) {
            currentVideo = video;
            Map<String, Object> properties = new HashMap<>();
            properties.put("video", video);
            eventEmitter.emit("didSetVideo", properties);
        }
    }

    public Video getCurrentVideo() {
        return currentVideo;
    }

    public void clear() {
        videos.clear();
        currentVideo = null;
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        if (currentVideo != null && !playing) {
            playing = true;
            eventEmitter.emit("didPlay");
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            eventEmitter.emit("didPause");
        }
    }

    public void stopPlayback() {
        if (playing) {
            playing = false;
            eventEmitter.emit("didStop");
        }
    }

    public long getDurationLong() {
        return currentVideo != null ? currentVideo.getDurationLong() : 0;
    }

    public int getDuration() {
        return (int) getDurationLong();
    }

    /**
     * Always 0 in this stub, unlike Brightcove's video view, which reports the playback position
     * of the media it is playing.
     */
    public int getCurrentPosition() {
        return 0;
    }
}
