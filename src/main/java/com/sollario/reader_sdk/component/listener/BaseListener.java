package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

/** Base of the SDK's callbacks: every one can fail. */
public interface BaseListener {
    void failed(ContentException ex);
}
