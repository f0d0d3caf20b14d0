/*
 * Builds the view that plays a media object's video over a page: a SimpleMediaPlayer given the
 * media's target, or null when the context, media or target is missing, or when the target is not
 * an http, https or file: address.
 */
package com.sollario.reader_sdk.component.embedding;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.widget.video.SimpleMediaPlayer;

public class PSEmbeddingManager implements IEmbeddingManager {
    protected final IReaderManager mReaderManager;

    public PSEmbeddingManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    @Override
    public View getLightboxVideoPlayerEmbed(Context context, MediaObject media) {
        if (context == null || media == null || TextUtils.isEmpty(media.getTarget())) return null;
        String target = media.getTarget();
        if (!target.startsWith("http://") && !target.startsWith("https://") && !target.startsWith("file:")) return null;
        SimpleMediaPlayer player = new SimpleMediaPlayer(context);
        player.setVideoUrl(target);
        return player;
    }
}
