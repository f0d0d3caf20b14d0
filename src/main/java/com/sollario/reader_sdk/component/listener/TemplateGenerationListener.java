/*
 * Receives a generated template page together with its HTML; failures are ignored unless an
 * implementer overrides failed.
 */
package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;

public interface TemplateGenerationListener {
    void templateGenerated(TemplatePage page, String html);
    default void failed(ContentException ex) { }
}
