// Stand-in for the Brightcove player SDK's VolumeChangeMonitor (the Brightcove SDK is not served
// here): counts the seconds the music stream spends at volume zero while monitoring.
package com.brightcove.player.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.SystemClock;

public class VolumeChangeMonitor {
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    private final Context context;
    private final AudioManager audioManager;
    private long zeroSinceMs = -1;
    private long zeroTotalMs;
    private BroadcastReceiver receiver;

    public VolumeChangeMonitor(Context context) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public synchronized void startMonitoring() {
        if (receiver != null) {
            return;
        }
        zeroTotalMs = 0;
        zeroSinceMs = -1;
        update();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                update();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    public synchronized void stopMonitoring() {
        if (receiver == null) {
            return;
        }
        context.unregisterReceiver(receiver);
        receiver = null;
        if (zeroSinceMs >= 0) {
            zeroTotalMs += SystemClock.elapsedRealtime() - zeroSinceMs;
            zeroSinceMs = -1;
        }
    }

    public synchronized long getVolumeZeroDuration() {
        long total = zeroTotalMs;
        if (zeroSinceMs >= 0) {
            total += SystemClock.elapsedRealtime() - zeroSinceMs;
        }
        return total / 1000;
    }

    private synchronized void update() {
        boolean muted = audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        long now = SystemClock.elapsedRealtime();
        if (muted && zeroSinceMs < 0) {
            zeroSinceMs = now;
        } else if (!muted && zeroSinceMs >= 0) {
            zeroTotalMs += now - zeroSinceMs;
            zeroSinceMs = -1;
        }
    }
}
