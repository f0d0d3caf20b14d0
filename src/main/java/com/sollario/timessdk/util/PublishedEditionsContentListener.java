/*
 * Callback of a published edition content request: the content model on success, or the
 * ContentException on failure.
 */
package com.sollario.timessdk.util;

import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.timessdk.data.model.PublishedEditionContentModel;

public interface PublishedEditionsContentListener {
    void publishedEditionContentObtained(PublishedEditionContentModel publishedEditionContentModel);

    void failed(ContentException ex);
}
