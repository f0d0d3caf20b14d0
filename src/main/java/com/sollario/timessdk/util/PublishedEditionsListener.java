/*
 * Callback of a published editions request: the editions model on success, or the ContentException
 * on failure.
 */
package com.sollario.timessdk.util;

import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.timessdk.data.model.PublishedEditionsModel;

public interface PublishedEditionsListener {
    void publishedEditionsObtained(PublishedEditionsModel publishedEditionsModel);

    void failed(ContentException ex);
}
