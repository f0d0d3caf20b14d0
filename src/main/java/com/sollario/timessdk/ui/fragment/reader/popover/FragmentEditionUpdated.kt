/*
 * Shows a popover about one published edition, named by the "arg_edition_id" argument, with a
 * download button and a continue button. setupArguments reads the guid, and setupViews finds the
 * views and applies the headline font and the brand colour. setupComponents then finds the
 * edition, fills in its name, date and thumbnail, and wires the buttons. isUpdate switches the
 * texts and what the buttons do: download calls forceUpdateContent instead of downloadNewEdition,
 * and continue calls openCurrentPageAsStandalone only in update mode. If published editions are
 * not in use, or the guid matches no edition, the texts, thumbnail and click handlers stay as the
 * layout defines them.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils

open class FragmentEditionUpdated : BaseFragment() {
    protected var mEditionTitle : AppCompatTextView? = null
    protected var mEditionDate : AppCompatTextView? = null
    protected var mDownloadButton : AppCompatButton? = null
    protected var mContinueButton : AppCompatButton? = null
    protected var mThumbnail : AppCompatImageView? = null

    protected var mTitle : AppCompatTextView? = null

    /**
     * Receives the dialog close and the button outcomes; while it is null, clicks have no effect
     * beyond the handlers running.
     */
    var mListener : IEditionUpdatedListener? = null

    /**
     * The texts are chosen from this in setupComponents, so it must be set before that runs; the
     * click handlers read it again at click time.
     */
    var isUpdate = false

    /**
     * Guid of the edition to show; a null value is looked up as an empty string.
     */
    protected var mEditionGuid : String? = null;

    override fun getLayout(): Int {
        return R.layout.fragment_reader_editionupdated
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        try {
            if(args != null){
                if(args.containsKey("arg_edition_id")){
                    // The safe cast leaves the guid null when the stored value is not a String,
                    // instead of throwing.
                    mEditionGuid = args.get("arg_edition_id") as? String
                }
            }
        }catch (t : Throwable){
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    t
                )
            )
        }
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            if(root != null) {

                val settings = SdkManagerInstance.getInstance()?.configModel?.styling?.reader?.editionBrowser
                // The font is looked up by the name of the headline entry in the edition browser
                // font map; any missing link yields null, and the text keeps its default font.
                val typeface = SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.getFont(settings?.fontMap?.get(
                    TemplateConsts.TemplateFonts.FONT_HEADLINE)?.name)

                val color = ColourUtils.convertRgbToColour(
                    SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor
                )


                mTitle = root.findViewById<AppCompatTextView>(R.id.editionUpdated_title)


                mEditionTitle =
                    root.findViewById<AppCompatTextView>(R.id.editionUpdated_editionTitle)
                if(typeface != null)
                    mEditionTitle?.setTypeface(typeface,Typeface.BOLD)
                mEditionDate = root.findViewById<AppCompatTextView>(R.id.editionUpdated_editionDate)

                mDownloadButton =
                    root.findViewById<AppCompatButton>(R.id.editionUpdated_downloadButton)
                // A colour of 0 leaves the download button's background unchanged.
                if(color != 0){
                    // SRC_ATOP tints only the drawn pixels of the background, so the button keeps
                    // its shape in the brand colour.
                    mDownloadButton?.background?.colorFilter = PorterDuffColorFilter(color,PorterDuff.Mode.SRC_ATOP)
                }

                mContinueButton =
                    root.findViewById<AppCompatButton>(R.id.editionUpdated_continueButton)
                
                mThumbnail = root.findViewById<AppCompatImageView>(R.id.editionUpdated_thumbnail)
            }
        }catch (t : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,t))
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            // Editions are looked up only when published editions are in use; otherwise nothing
            // below runs.
            if(SdkManagerInstance.getInstance()?.isUsingPublishedEditions() == true) {
                val edition = SdkManagerInstance.getInstance()?.publishedEditionsManager
                    ?.findPublishedEdition(mEditionGuid ?: "")
                if (edition != null) {
                    val reader = SdkManagerInstance.getInstance()?.configModel?.styling?.reader
                    if(reader != null){
                        // The setting chooses between the edition's real name and a default
                        // string; if the reader styling is null, the title keeps its layout text.
                        if(reader.useEditionNameLoadingScreen){
                            mEditionTitle?.setText(edition.name)
                        }else{
                            mEditionTitle?.setText(getString(R.string.loading_screen_default_edition_name))
                        }
                    }
                    mEditionDate?.setText(
                        SdkManagerInstance.getInstance()?.formatTimeStampToDate(edition.date)
                    )
                    // Outside update mode, the layout's own texts stay in place.
                    if(isUpdate){
                        mTitle?.setText(getString(R.string.editionUpdated_title_update))
                        mDownloadButton?.setText(getString(R.string.editionUpdated_downloadButton_update))
                        mContinueButton?.setText(getString(R.string.editionUpdated_continueButton_update))
                    }
                    mDownloadButton?.setOnClickListener {
                        try {
                            // Both handlers close the dialog before they call the listener action.
                            closeFragment()
                            if(isUpdate){
                                mListener?.forceUpdateContent(mEditionGuid)
                            }else {
                                mListener?.downloadNewEdition()
                            }
                        }catch (t : Throwable){
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    javaClass.simpleName,
                                    t
                                )
                            )
                        }
                    }

                    mContinueButton?.setOnClickListener {
                        try {
                            closeFragment()
                            // Outside update mode, continue only closes the dialog.
                            if(isUpdate) {
                                mListener?.openCurrentPageAsStandalone(isUpdate)
                            }
                        }catch (t : Throwable){
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    javaClass.simpleName,
                                    t
                                )
                            )
                        }
                    }

                    val imageUrl = edition.image
                    // TextUtils.isEmpty also treats null as empty, so an edition with no image
                    // leaves the thumbnail unchanged.
                    if(!TextUtils.isEmpty(imageUrl)){
                        val thumbnail = mThumbnail
                        if(thumbnail != null){
                            // The image view is tagged with its URL before the image manager loads
                            // into it.
                            thumbnail.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl,imageUrl)
                            ReaderManagerInstance.getInstance()?.imageManager?.loadImage(
                                thumbnail,
                                imageUrl
                            )
                        }
                    }
                }
            }
        }catch (t : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,t))
        }
    }

    /**
     * Open, so subclasses can change how the popover closes; listener errors are reported here
     * instead of reaching the click handler.
     */
    protected open fun closeFragment(){
        try {
            mListener?.closeDialog()
        }catch (t : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,t))
        }
    }
}
