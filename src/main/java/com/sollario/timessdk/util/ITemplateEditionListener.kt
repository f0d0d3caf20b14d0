/*
 * Callback handed a TemplateEdition, which may be null, once obtained.
 */
package com.sollario.timessdk.util

import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition

interface ITemplateEditionListener {

    fun obtainedTemplateEdition(templateEdition: TemplateEdition?)

}
