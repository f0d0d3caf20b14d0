/*
 * Callback of an editions list request: editionsObtained receives the editions, and failed
 * receives the ContentException.
 */
package com.sollario.timessdk.util;

import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;

import java.util.List;

public interface ListEditionsListener {
    void editionsObtained(List<TemplateEdition> editions);

    void failed(ContentException ex);
}
