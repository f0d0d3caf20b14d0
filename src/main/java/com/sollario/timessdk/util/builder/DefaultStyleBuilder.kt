/*
 * Builds a default AppStyle for the reader from string and integer resources plus hardcoded font
 * family names. buildDefault creates the AppStyle and fills its ReaderSettings with the results of
 * five protected open builders. Each builder styles one screen: the edition browser, page browser,
 * bookmarks browser, loading screen or helper screens. A subclass can override any single builder
 * to change one screen. Any Throwable raised while building is reported through ReaderManager, and
 * buildDefault then returns null, so callers must handle a null style. Font maps are built with
 * insertValues over a fresh HashMap, so the order of the pairs does not matter.
 */
package com.sollario.timessdk.util.builder

import android.content.Context
import com.sollario.configlib.model.AppStyle
import com.sollario.configlib.model.ButtonStyle
import com.sollario.configlib.model.ExtendedStyleSettings
import com.sollario.configlib.model.Font
import com.sollario.configlib.model.ReaderSettings
import com.sollario.configlib.model.StyleSettings
import com.sollario.configlib.model.Toolbar
import com.sollario.configlib.util.TemplateConsts
import com.sollario.configlib.util.TemplateConsts.TemplateFonts.FONT_DESCRIPTION
import com.sollario.configlib.util.TemplateConsts.TemplateFonts.FONT_HEADLINE
import com.sollario.configlib.util.TemplateConsts.TemplateFonts.FONT_SUBHEADLINE
import com.sollario.configlib.util.TemplateConsts.TemplateFonts.FONT_SUBTITLE
import com.sollario.configlib.util.TemplateConsts.TemplateFonts.FONT_TITLE
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.util.insertValues

/**
 * Every resource lookup in the builders goes through mContext. Because it is protected and open, a
 * subclass may supply its own.
 */
open class DefaultStyleBuilder(protected open var mContext: Context) {
    /**
     * The builders run in the order the ReaderSettings constructor takes them: edition, page,
     * bookmark, loading, then helper. A failure in any of them stops the others and yields null.
     */
    open fun buildDefault(): AppStyle? { return try{
        AppStyle().apply {
            // After ReaderSettings is set, useEditionNameLoadingScreen is read from a bool
            // resource through ReaderManagerInstance's application context, not mContext. It
            // becomes true if the instance, context or resources is null.
            this.reader = ReaderSettings(
                    this@DefaultStyleBuilder.buildEditionBrowser(),
                    this@DefaultStyleBuilder.buildPageBrowser(),
                    this@DefaultStyleBuilder.buildBookmarkBrowser(),
                    this@DefaultStyleBuilder.buildLoadingScreen(),
                    this@DefaultStyleBuilder.buildHelperScreens())

                // Set Whether the Loading screen will present the archive name (edition name) Style Config Field
                this.reader?.useEditionNameLoadingScreen = ReaderManagerInstance.getInstance()?.applicationContext?.resources?.getBoolean(R.bool.useEditionNameLoadingScreen) ?: true
            }
        }catch (ex: Throwable){
        // The error is tagged with the runtime class's simple name, so a subclass reports its own
        // name. The whole build then returns null.
        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        null
    }}

    /**
     * The background reuses the helper screens' background colour resource. Only title and
     * description fonts are set.
     */
    protected open fun buildLoadingScreen(): ExtendedStyleSettings{
        return ExtendedStyleSettings(
                backgroundColor = mContext.getString(R.string.defaults_helperScreens_backgroundColour),
                fonts = HashMap<TemplateConsts.TemplateFonts, Font>().insertValues(listOf(
            FONT_TITLE to Font(mContext.getString(R.string.defaults_loadingScreens_title_color), "TimesModern-Bold",
                    mContext.resources.getInteger(R.integer.defaults_loadingScreens_title_textSize)),
            FONT_DESCRIPTION to Font(mContext.getString(R.string.defaults_loadingScreens_desc_color), "TimesModern-Regular",
                    mContext.resources.getInteger(R.integer.defaults_loadingScreens_desc_textSize))
        )))
    }

    /**
     * The exit button uses the same colour resource for its text colour and its font colour. Its
     * label is the literal "Exit", not a string resource.
     */
    protected open fun buildHelperScreens(): ExtendedStyleSettings {
        return ExtendedStyleSettings(
            backgroundColor = mContext.getString(R.string.defaults_helperScreens_backgroundColour),
            exitButtonStyle = ButtonStyle(
                mContext.getString(R.string.defaults_helperScreens_exitButton_backgroundColor),
                mContext.getString(R.string.defaults_helperScreens_exitButton_textColor),
                Font(mContext.getString(R.string.defaults_helperScreens_exitButton_textColor), "TimesModern-Regular",
                    mContext.resources.getInteger(R.integer.defaults_helperScreens_exitButton_textSize)),
                "Exit"),
            fonts = HashMap<TemplateConsts.TemplateFonts, Font>().insertValues(listOf(
                FONT_TITLE to Font(mContext.getString(R.string.defaults_helperScreens_title_color), "TimesModern-Bold",
                    mContext.resources.getInteger(R.integer.defaults_helperScreens_title_textSize)),
                FONT_DESCRIPTION to Font(mContext.getString(R.string.defaults_helperScreens_desc_color), "TimesModern-Regular",
                    mContext.resources.getInteger(R.integer.defaults_helperScreens_desc_textSize))
            ))
        )
    }

    /**
     * The same defaults_tabs_noSection string fills both the second constructor argument and the
     * toolbar title, and toolbar plugins are hidden. Title and subtitle share colour and size and
     * differ only in font weight. Description reuses the subheadline colour and size.
     */
    protected open fun buildBookmarkBrowser(): StyleSettings {
        return StyleSettings(mContext.getString(R.string.defaults_backgroundColour),
                mContext.getString(R.string.defaults_tabs_noSection),
                Toolbar(title = mContext.getString(R.string.defaults_tabs_noSection),
            hiddenPlugins = true),
            fonts = HashMap<TemplateConsts.TemplateFonts, Font>().insertValues(listOf(
                FONT_TITLE to Font(mContext.getString(R.string.defaults_bookmarksBrowser_title_color), "Lato-Bold",
                        mContext.resources.getInteger(R.integer.defaults_bookmarksBrowser_title_textSize)),
                FONT_SUBTITLE to Font(mContext.getString(R.string.defaults_bookmarksBrowser_title_color), "Lato-Regular",
                        mContext.resources.getInteger(R.integer.defaults_bookmarksBrowser_title_textSize)),
                FONT_HEADLINE to Font(mContext.getString(R.string.defaults_bookmarksBrowser_headline_color), "TimesModern-Regular",
                        mContext.resources.getInteger(R.integer.defaults_bookmarksBrowser_headline_textSize)),
                FONT_SUBHEADLINE to Font(mContext.getString(R.string.defaults_bookmarksBrowser_subheadline_color), "TimesModern-Regular",
                        mContext.resources.getInteger(R.integer.defaults_bookmarksBrowser_subheadline_textSize)),

                FONT_DESCRIPTION to Font(mContext.getString(R.string.defaults_bookmarksBrowser_subheadline_color), "TimesModern-Regular",
                        mContext.resources.getInteger(R.integer.defaults_bookmarksBrowser_subheadline_textSize)))))
    }

    /**
     * The secondary text colour serves both as the second constructor argument and as the
     * subheadline font colour. Subheadline and subtitle both take the title text size rather than
     * sizes of their own.
     */
    protected open fun buildPageBrowser(): StyleSettings {
        return StyleSettings(mContext.getString(R.string.defaults_backgroundColour),
                mContext.getString(R.string.defaults_textSecondaryColour),
                Toolbar(hiddenPlugins = true),
            fonts = HashMap<TemplateConsts.TemplateFonts, Font>().insertValues(listOf(
                FONT_HEADLINE to Font(mContext.getString(R.string.defaults_pageBrowser_headline_color), "TimesModern-Regular",
                        mContext.resources.getInteger(R.integer.defaults_pageBrowser_headline_textSize)),
                FONT_SUBHEADLINE to Font(mContext.getString(R.string.defaults_textSecondaryColour), "TimesModern-Regular",
                        mContext.resources.getInteger(R.integer.defaults_pageBrowser_title_textSize)),
                FONT_TITLE to Font(mContext.getString(R.string.defaults_pageBrowser_title_color), "Lato-Bold",
                        mContext.resources.getInteger(R.integer.defaults_pageBrowser_title_textSize)),
                FONT_SUBTITLE to Font(mContext.getString(R.string.defaults_pageBrowser_subtitle_color), "Lato-Regular",
                        mContext.resources.getInteger(R.integer.defaults_pageBrowser_title_textSize)))))
    }

    /**
     * No toolbar is passed, so StyleSettings uses its own default. Only four fonts are set here,
     * with no description font. Title and subtitle share one colour and size.
     */
    protected open fun buildEditionBrowser(): StyleSettings {
        return StyleSettings(mContext.getString(R.string.defaults_backgroundColour),
                mContext.getString(R.string.defaults_highlightColour),
                fonts = HashMap<TemplateConsts.TemplateFonts, Font>().insertValues(listOf(
                FONT_TITLE to Font(mContext.getString(R.string.defaults_editionBrowser_title_color), "Lato-Bold",
                        mContext.resources.getInteger(R.integer.defaults_editionBrowser_title_textSize)),
                FONT_SUBTITLE to Font(mContext.getString(R.string.defaults_editionBrowser_title_color), "Lato-Regular",
                        mContext.resources.getInteger(R.integer.defaults_editionBrowser_title_textSize)),
                FONT_HEADLINE to Font(mContext.getString(R.string.defaults_editionBrowser_headline_color), "Lato-Bold",
                        mContext.resources.getInteger(R.integer.defaults_editionBrowser_headline_textSize)),
                FONT_SUBHEADLINE to Font(mContext.getString(R.string.defaults_editionBrowser_subheadline_color), "Lato-Regular",
                        mContext.resources.getInteger(R.integer.defaults_editionBrowser_subheadline_textSize)))))
    }
}
