/*
 * Shows one HelperScreen item as a reader popover page: a title, a description with clickable
 * links, and an image over a configured background colour. setupViews styles the title and
 * description from the helper-screen font map in the SDK config. loadContent then fills them from
 * mContent and chooses the image by device type and orientation. loadContent runs again on every
 * configuration change, so the image choice follows rotation. Each step reports any Throwable
 * through ReaderManager.reportError instead of letting it escape, and the page-view action tags
 * the page as screen.Helper.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.content.res.Configuration
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View

import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.ExtendedStyleSettings
import com.sollario.configlib.model.HelperScreen
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.styling.IStylingManager
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.DeviceUtils

open class FragmentHelperScreen : FragmentImageAbstract<HelperScreen>() {

    /**
     * Helper-screen style block from the SDK config, set on each setupViews call. It is null when
     * any link in the config chain is missing, and then no font styling is applied.
     */
    protected var mHelperScreenStyle: ExtendedStyleSettings? = null

    override fun getLayout(): Int {
        return R.layout.fragment_reader_helperscreen

    }

    override fun setupViews(root: View) {
        super.setupViews(root)
        try {
            val stylingManager: IStylingManager?
            val configManager: ConfigModel?
            stylingManager = SdkManagerInstance.getInstance()?.readerManager?.stylingManager
            configManager = SdkManagerInstance.getInstance()?.configModel
            mHelperScreenStyle = configManager?.styling?.reader?.helperScreens
            // Only the FONT_TITLE and FONT_DESCRIPTION entries of the font map are used. A missing
            // map leaves both views with the styling they already have.
            val helperStyleMap = mHelperScreenStyle?.fontMap
            if (helperStyleMap != null) {
                if (helperStyleMap.containsKey(TemplateConsts.TemplateFonts.FONT_TITLE)) {
                    val observableFont = helperStyleMap[TemplateConsts.TemplateFonts.FONT_TITLE]
                    if (observableFont != null) {
                        mImageTitle?.let {
                            val style = observableFont
                            val color = ColourUtils.convertRgbToColour(style.color)
                            // A converted colour of 0 is treated as unset, so the view keeps its
                            // current text colour.
                            if (color != 0) {
                                it.setTextColor(color)
                            }
                            // A null or empty font name leaves the typeface alone. A non-empty
                            // name is resolved through the styling manager, and if that manager is
                            // null the typeface is set to null.
                            if (!TextUtils.isEmpty(style.name ?: "")) {
                                it.typeface = stylingManager?.getFont(style.name)
                            }
                            // The size is a plain number: a size of 18 becomes textSize 18f, which
                            // TextView reads as 18sp. Null, zero or negative sizes leave the size
                            // unchanged.
                            if ((style.size ?: 0) > 0) {
                                it.textSize = style.size!!.toFloat()
                            }
                        }
                    }
                }
                // The description gets the same colour, font and size rules as the title.
                if (helperStyleMap.containsKey(TemplateConsts.TemplateFonts.FONT_DESCRIPTION)) {
                    val observableFont = helperStyleMap[TemplateConsts.TemplateFonts.FONT_DESCRIPTION]
                    if (observableFont != null) {
                        mImageDescription?.let {
                            val style = observableFont
                            val color = ColourUtils.convertRgbToColour(style.color)
                            if (color != 0) {
                                it.setTextColor(color)
                            }
                            if (!TextUtils.isEmpty(style.name ?: "")) {
                                it.typeface = stylingManager?.getFont(style.name)
                            }
                            if ((style.size ?: 0) > 0) {
                                it.textSize = style.size!!.toFloat()
                            }
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
            // Any failure while styling, Errors included, is wrapped as a ContentException and
            // reported, not rethrown. Styling can therefore stop partway, with the changes made so
            // far kept.
            val exception = ContentException(ContentException.Reason.EXCEPTION, "FragmentHelperScreen", ex)
            ReaderManager.reportError(exception)
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reloading lets the image branch in loadContent pick the portrait or landscape URL for
        // the new orientation on non-phone devices.
        loadContent()
    }

    override fun loadContent() {
        try {
            // With no content set, nothing is loaded or changed.
            mContent?.let {
                val contentDetail: HelperScreen = it

                //Set the background color and display small images on phones.
                val color = ColourUtils.convertRgbToColour(contentDetail.color)
                // The background goes through the styling manager under the reader_primary key,
                // with the content's own colour passed alongside.
                val stylingManager = ReaderManagerInstance.getInstance().stylingManager;
                stylingManager?.applyBackgroundColor(mRootView, 
                    "reader_primary", color);

                if (mImageTitle != null) {
                    var title = contentDetail.title
                    val titleVisibility: Int
                    // A null or empty title is shown as empty text, and the view is set to GONE so
                    // it takes no space.
                    if (TextUtils.isEmpty(title)) {
                        title = ""
                        titleVisibility = View.GONE
                    } else {
                        titleVisibility = View.VISIBLE
                    }
                    mImageTitle?.text = title

                    val colorText = ColourUtils.convertRgbToColour(contentDetail.textColor)
                    val stylingTextManager = ReaderManagerInstance.getInstance().stylingManager;
                    stylingTextManager?.applyTextColor(mImageTitle, "reader_text_primary", colorText);

                    mImageTitle?.visibility = titleVisibility
                }
                if (mImageDescription != null) {
                    // The description is set even when null or empty, and its view stays visible.
                    // LinkMovementMethod makes any link spans in it respond to taps.
                    mImageDescription?.text = contentDetail.description

                    val colorText = ColourUtils.convertRgbToColour(contentDetail.textColor)
                    val stylingTextManager = ReaderManagerInstance.getInstance().stylingManager;
                    stylingTextManager?.applyTextColor(mImageDescription, "reader_text_primary", colorText);

                    mImageDescription?.movementMethod = LinkMovementMethod.getInstance()
                }

                if (mImageView != null) {
                    var imageUrl: String? = null
                    // Phones always use smallImage. Other devices use portraitUrl or landscapeUrl
                    // by current orientation; for example, a tablet held in landscape loads
                    // landscapeUrl.
                    if (DeviceUtils.isPhone(context)) {
                        imageUrl = contentDetail.smallImage
                    } else {
                        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            imageUrl = contentDetail.portraitUrl
                        } else {
                            imageUrl = contentDetail.landscapeUrl
                        }
                    }
                    // A null or empty URL skips loading and leaves the image view as it was.
                    if (!TextUtils.isEmpty(imageUrl ?: "")) {
                        val options = ImageOptions()
                        options.placeholder = ReaderManagerInstance.getInstance()
                            .imageManager
                            ?.placeholderDrawable
                        // The requested URL is stored on the view under tag_imageUrl before the
                        // load starts.
                        mImageView?.setTag(
                            com.sollario.reader_sdk.R.id.tag_imageUrl,
                            imageUrl
                        )
                        ReaderManagerInstance.getInstance().imageManager?.loadImage(
                            mImageView!!, imageUrl ?: "", options, ImageLoadListener()
                        )
                    }
                }
            }
        } catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "FragmentHelperScreen", ex)
            ReaderManager.reportError(exception)
        }

    }

    override fun createPageViewedAction(): Action {
        val action = super.createPageViewedAction()
        // Keeps the base page-viewed action and only adds the event name screen.Helper.
        action.addParam(Action.ActionParam.EVENT_NAME, "screen.Helper")
        return action
    }
}
