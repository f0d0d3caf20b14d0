package com.sollario.reader_sdk.component.embedding;

import android.content.Context;
import android.view.View;

import com.sollario.reader_sdk.component.object.content.MediaObject;

/** Makes the views that show embedded media inside the reader. */
public interface IEmbeddingManager {
    /** A player for a video media object, shown over the page; null when it can't be played inline. */
    View getLightboxVideoPlayerEmbed(Context context, MediaObject media);
}
