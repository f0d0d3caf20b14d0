package com.sollario.timessdk.ui.component.embedding

import android.content.Context
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.embedding.PSEmbeddingManager
import com.sollario.reader_sdk.util.PSLanguageTranslations

/**
 * Manager for handling embeds in template content
 */
class TemplateEmbeddingManager(readerManager: IReaderManager?) : PSEmbeddingManager(readerManager) {

    /**
     * Every method below forwards to this one handler, created once per manager.
     */
    val templateEmbedHandler = TemplateEmbedHandler()
    
    /**
     * Process HTML content for multi-column template embeds
     */
    fun processEmbedsForMultiColumn(
        htmlContent: String,
        isMultiColumn: Boolean,
        buttonText: String,
        pageId: String
    ): String {
        return templateEmbedHandler.processEmbedsForMultiColumn(
            htmlContent = htmlContent,
            isMultiColumn = isMultiColumn,
            buttonText = buttonText,
            pageId = pageId
        )
    }
    
    /**
     * Get template embed data
     */
    fun getTemplateEmbedData(embedIndex: Int, pageId: String): TemplateEmbedHandler.EmbedData? {
        // The result is nullable, so callers must handle having no embed for that index and page.
        return templateEmbedHandler.getEmbedData(embedIndex, pageId)
    }
    
    /**
     * Show a template embed in a dialog
     */
    fun showTemplateEmbedDialog(
        context: Context,
        embedData: TemplateEmbedHandler.EmbedData,
        onDismiss: (() -> Unit)? = null
    ) {
        // onDismiss defaults to null, so callers may omit it.
        templateEmbedHandler.showEmbedDialog(context, embedData, onDismiss)
    }
    
    /**
     * Clear template embeds for a specific page
     */
    fun clearTemplateEmbeds(pageId: String) {
        templateEmbedHandler.clearEmbeds(pageId)
    }
    
    /**
     * Clear all template embeds
     */
    fun clearAllTemplateEmbeds() {
        templateEmbedHandler.clearAllEmbeds()
    }
    
    /**
     * Get the button text for template embeds
     */
    fun getTemplateEmbedButtonText(): String {
        // Falls back to the English text when no translation is available.
        return PSLanguageTranslations.getInstance().tapToOpenEmbed ?: "Tap to open embed"
    }
}
