/*
 * Tells whether a template page is a PDF page: true when its current or its original template name
 * is "page_pdf", false for null.
 */
package com.sollario.reader_sdk.util;

import com.sollario.reader_sdk.component.object.content.template.TemplatePage;

public class DpsManipUtils {
    public static boolean isPdfPage(TemplatePage page) {
        return page != null && ("page_pdf".equals(page.getTemplateName()) || "page_pdf".equals(page.getOriginalTemplateName()));
    }
}
