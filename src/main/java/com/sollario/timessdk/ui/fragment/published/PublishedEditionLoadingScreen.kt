/*
 * A fragment that shows a loading screen while a published edition downloads. setupViews finds and
 * colours the views, and setupComponents applies config styling, fills in the edition date and
 * header and watermark images, and registers a download listener keyed by the published edition's
 * GUID. That listener moves the progress bar and switches the download label. resetEdition is
 * called with a loaded collection; it stops the skeleton placeholders and refreshes the name,
 * header and cover. onDestroy unregisters the listener with the same GUID.
 */
package com.sollario.timessdk.ui.fragment.published

import aglibs.loading.skeleton.drawer.ISkeletonDrawer

import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.android.material.progressindicator.LinearProgressIndicator
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.utilities.ColourUtils

/**
 * Open, with protected open fields and update methods, so a subclass can swap in its own views or
 * change how each part of the screen is filled.
 */
open class PublishedEditionLoadingScreen: BaseFragment() {

    /**
     * Set only in setupComponents from the SDK config. updateEditionName reads it, so until then
     * the default edition name is shown.
     */
    protected open var mConfigModel : ConfigModel? = null
    /**
     * Replaced by resetEdition only when it receives a ReaderEdition. Read for the publication
     * name, for the epoch date when it is a TemplateEdition, and for the header logo.
     */
    open var mEdition : ReaderEdition? = null
    /**
     * Its publishedGUID keys both listener registration and removal. It must be set before
     * setupComponents runs and be unchanged at onDestroy, or the listener is never added or never
     * removed.
     */
    open var mPublishedEdition: PublishedEdition? = null
    /**
     * When set, its thumbnail takes priority over the published edition image for the cover.
     */
    open var mPullout: TemplatePullout? = null
    protected open var mWatermarkImage: AppCompatImageView? = null
    protected open var mCoverImage: AppCompatImageView? = null
    protected open var mHeaderImage: AppCompatImageView? = null
    protected open var mEditionName: AppCompatTextView? = null
    protected open var mEditionDate: AppCompatTextView? = null
    protected open var mDownloadLabel: AppCompatTextView? = null
    protected open var mProgressBar: ProgressBar? = null
    protected open var mCopyrightText : AppCompatTextView? = null
    /**
     * Kept after registration so removeListener can hand the downloads manager the same instance
     * it was given.
     */
    protected open var mListener: IPublishedEditionListener? = null
    /**
     * When set, resetEdition stops its loading animation along with the individual views.
     */
    protected open var mSkeletonContainer: ISkeletonDrawer? = null

    override fun setupViews(root: View?) {
        super.setupViews(root)

        // With a null root no view is found, every view field stays null, and the later safe calls
        // do nothing.
        root?.let {
            try {

                //Set screen color.
                ReaderManagerInstance.getInstance().stylingManager?.applyBackgroundColor(
                    root, "reader_primary"
                )

                mWatermarkImage = root.findViewById(R.id.published_loading_watermark)
                mCoverImage = root.findViewById(R.id.published_loading_coverImage)
                mHeaderImage = root.findViewById(R.id.published_loading_headerImage)
                // Each label asks styling for "reader_text_primary" and passes its own current
                // colour as the fallback, so the layout colour is kept when no style is defined.
                mEditionName = root.findViewById<AppCompatTextView>(R.id.published_loading_editionName)?.let { textView ->
                    textView.setTextColor(
                        ReaderManagerInstance.getInstance().stylingManager.getColor("reader_text_primary", textView.currentTextColor)
                    )
                    textView
                }
                mEditionDate = root.findViewById<AppCompatTextView>(R.id.published_loading_editionDate)?.let { textView ->
                    textView.setTextColor(
                        ReaderManagerInstance.getInstance().stylingManager.getColor("reader_text_primary", textView.currentTextColor)
                    )
                    textView
                }
                mDownloadLabel = root.findViewById<AppCompatTextView>(R.id.published_loading_downloadLabel)?.let { textView ->
                    textView.setTextColor(
                        ReaderManagerInstance.getInstance().stylingManager.getColor("reader_text_primary", textView.currentTextColor)
                    )
                    textView
                }
                mProgressBar = root.findViewById(R.id.published_loading_progressBar)
                // The progress colour falls back in three steps. A non-empty brand colour from the
                // SDK config is converted first. A missing or empty brand colour gives
                // 0. That value is then only the default passed to the "progress_bar"
                // styling lookup.
                mProgressBar?.let { progressBar ->
                    val styleColor : Int = SdkManagerInstance.getInstance()?.configModel?.
                    app?.theme?.brandColor?.let {
                        if(it.isNotEmpty()){
                            ColourUtils.convertRgbToColour(it)
                        } else {
                            null
                        }
                    } ?: 0

                    val color = ReaderManagerInstance.getInstance().stylingManager.
                        getColor("progress_bar", styleColor)
                    // A result of 0 means neither the config nor the styling gave a colour. Only a
                    // LinearProgressIndicator is recoloured, and a plain ProgressBar keeps its
                    // layout appearance.
                    if(color != 0) {
                        if(progressBar is LinearProgressIndicator){
                            progressBar.setTrackColor(ContextCompat.getColor(root.context, R.color.defaults_loadingScreens_track_color))
                            progressBar.setIndicatorColor(color)
                        }
                    }
                }
                mCopyrightText = root.findViewById(R.id.published_loading_copyright)

                // When the edition is not downloaded while reading, the label switches to the
                // opening text at once instead of waiting for the firstStageComplete callback.
                SdkManagerInstance.getInstance()?.apply {
                    if(!shouldDownloadWhileReading()) {
                        updateDownloadLabel()
                    }
                }

            } catch (e: Throwable) {
                ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e)
                )
            }
        }
    }

    override fun setupComponents() {
        super.setupComponents()

        try {

            SdkManagerInstance.getInstance()?.configModel?.let { configModel ->

                mConfigModel = configModel

                // updateEditionName runs here only when reader styling exists. Otherwise the name
                // keeps its layout text until resetEdition refreshes it.
                configModel.styling?.reader?.let { readerStyle ->

                    updateEditionName()

                    readerStyle.loadingScreen?.apply {
                        fontMap?.let { fontMap ->
                            if(fontMap.containsKey(TemplateConsts.TemplateFonts.FONT_DESCRIPTION)){
                                fontMap[TemplateConsts.TemplateFonts.FONT_DESCRIPTION]?.apply {
                                    mCopyrightText?.let { copyrightTextView ->

                                        val textColour : Int = ColourUtils.convertRgbToColour(color)
                                        if(textColour != 0){
                                            copyrightTextView.setTextColor(textColour)
                                        }

                                        if(!TextUtils.isEmpty(name)) {
                                            copyrightTextView.typeface = SdkManagerInstance.getInstance()?.
                                                readerManager?.stylingManager?.getFont(name)
                                        }
                                        if(size > 0){
                                            // The TextView textSize property treats this value as
                                            // scaled pixels, so a size of 12 becomes 12sp.
                                            copyrightTextView.textSize = size.toFloat()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Copyright
                configModel.app?.copyright?.let { copyright ->
                    if (resources.getBoolean(R.bool.flag_showEditionLoadingCopyright)) {
                        if(!TextUtils.isEmpty(copyright)){
                            mCopyrightText?.text = copyright
                        }
                    }
                }

            }

            // The date line is chosen in priority order: the custom name when flagged, then the
            // formatted editionDate, then a TemplateEdition's epoch date. If none apply, the text
            // is left unchanged.
            if(mPublishedEdition?.useCustomEditionName == true){
                mEditionDate?.text = mPublishedEdition?.name
            } else if (!TextUtils.isEmpty(mPublishedEdition?.editionDate)) {
                mEditionDate?.text = SdkManagerInstance.getInstance()?.formatTimeStampToDate(mPublishedEdition?.editionDate)

            } else if(mEdition is TemplateEdition){
                val epochPubDate = (mEdition as TemplateEdition).epochPubDate
                mEditionDate?.text = SdkManagerInstance.getInstance()?.formatTimeStampToDate(epochPubDate)
            }

            updateHeaderImage()

            mWatermarkImage?.let { watermarkImageView ->
                val watermarkUrl = SdkManagerInstance.getInstance()?.configModel?.app?.watermarkURL
                if (!TextUtils.isEmpty(watermarkUrl)) {
                    watermarkImageView.setTag(
                        com.sollario.reader_sdk.R.id.tag_imageUrl,
                        watermarkUrl
                    )
                    //Now we check for an image manager
                    ReaderManagerInstance.getInstance()?.imageManager?.let { imageManager ->
                        imageManager.loadImage(watermarkImageView, watermarkUrl)
                    }
                }
            }

            // progressUpdate forwards only the stage counters and ignores the overall current and
            // total. The other callbacks leave the screen as it is.
            mListener = object : IPublishedEditionListener{
                override fun progressUpdate(
                    editionGuid: String,
                    stageProgress: Int,
                    stageTotal: Int,
                    current: Int,
                    total: Int
                ) {
                    // With stageProgress 3 and stageTotal 10 the bar gets max 10 and progress 3,
                    // so it restarts its fill at each stage.
                    updateProgress(stageProgress, stageTotal)
                }

                override fun secondStageComplete(downloaderType: Class<out IPublishedEditionDownloader>) { }

                override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {
                    updateDownloadLabel()
                }

                override fun downloadedFileList(fileList: PublishedEditionContentModel) { }

                override fun failed(ex: ContentException?) { }
            }

            // Registration needs both a listener and a published GUID at this moment. Without the
            // GUID the bar and the label receive no download updates.
            mListener?.let { listener ->
                mPublishedEdition?.publishedGUID?.let { publishedGUID ->
                    SdkManagerInstance.getInstance()?.apply {
                        publishedEditionsManager?.downloadsManager?.addListener(publishedGUID, listener)
                    }
                }
            }

        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e)
            )
        }
    }

    /**
     * The cover URL falls back to the published edition image only when the pullout thumbnail is
     * null. An empty thumbnail string does not fall back, so no cover is loaded.
     */
    protected open fun updateCoverImage(){
        try {
            mCoverImage?.let { coverImageView ->

                var coverUrl : String? = mPullout?.getThumbnail()
                if(coverUrl == null){
                    coverUrl = mPublishedEdition?.image
                }

                if (!TextUtils.isEmpty(coverUrl)) {
                    coverImageView.setTag(
                        com.sollario.reader_sdk.R.id.tag_imageUrl,
                        coverUrl
                    )
                    //Now we check for an image manager
                    ReaderManagerInstance.getInstance()?.imageManager?.let { imageManager ->
                        imageManager.loadImage(coverImageView, coverUrl)
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The logo is looked up with the current edition if it is a TemplateEdition, and with null
     * otherwise. It is reloaded whenever resetEdition changes the edition.
     */
    protected open fun updateHeaderImage() {
        try {
            mHeaderImage?.let { headerImageView ->
                val logoUrl = SdkManagerInstance.getInstance()?.getLogo(mEdition as? TemplateEdition)

                if (!TextUtils.isEmpty(logoUrl)) {
                    headerImageView.setTag(
                            com.sollario.reader_sdk.R.id.tag_imageUrl,
                            logoUrl
                    )
                    //Now we check for an image manager
                    ReaderManagerInstance.getInstance()?.imageManager?.let { imageManager ->
                        imageManager.loadImage(headerImageView, logoUrl)
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * A collection that is not a ReaderEdition leaves mEdition as it was, but the skeletons are
     * still stopped and the header, name and cover are refreshed from the current state.
     */
    fun resetEdition(readerEdition: PageCollection?) {
        try {
            if(readerEdition is ReaderEdition){
                mEdition = readerEdition
            }

            mSkeletonContainer?.stopLoading()

            // Each view stops its placeholder animation only if its class implements
            // ISkeletonDrawer. Plain AppCompat views are skipped.
            if (mCoverImage is ISkeletonDrawer){
                (mCoverImage as? ISkeletonDrawer)?.stopLoading()
            }

            if (mHeaderImage is ISkeletonDrawer){
                (mHeaderImage as? ISkeletonDrawer)?.stopLoading()
            }


            if (mEditionName is ISkeletonDrawer){
                (mEditionName as? ISkeletonDrawer)?.stopLoading()
            }

            if (mEditionDate is ISkeletonDrawer){
                (mEditionDate as? ISkeletonDrawer)?.stopLoading()
            }

            if (mDownloadLabel is ISkeletonDrawer){
                (mDownloadLabel as? ISkeletonDrawer)?.stopLoading()
            }

            // These run after the placeholders stop, so the real images and name replace them
            // using the edition just stored.
            updateHeaderImage()
            updateEditionName()
            updateCoverImage()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    /**
     * When the styling flag is on, the publication name is preferred over the published edition
     * name. If both are null the label is cleared. Without config or with the flag off, the
     * default string is used.
     */
    protected open fun updateEditionName() {
        try {
            var isDefault = true
            mConfigModel?.styling?.reader?.apply {
                if(useEditionNameLoadingScreen) {
                    mEditionName?.text = mEdition?.publicationName ?: mPublishedEdition?.name
                    isDefault = false
                }
            }
            if(isDefault){
                mEditionName?.text = getString(R.string.loading_screen_default_edition_name)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    protected open fun updateDownloadLabel(){

        try {
            // View.post runs the update on the UI thread, so this can be called from download
            // callbacks. A null label makes it a no-op.
            mDownloadLabel?.post(Runnable {
                try {
                    // getString throws if the fragment has detached before the post runs. That
                    // case is caught here and reported.
                    mDownloadLabel?.text = getString(R.string.published_loading_opening)
                } catch (ex: Throwable) {
                    ReaderManager.reportError(
                        ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex)
                    )
                }
            })
        } catch (e: Throwable) {

            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e)
            )

        }
    }

    /**
     * The update is posted to the UI thread for the same reason as the download label.
     */
    protected open fun updateProgress(current: Int, total: Int){
        try {

            mProgressBar?.post {
                // Max is set before progress because ProgressBar clamps progress to the current
                // max. For example, with an old max of 100, current 150 and total 200 would
                // otherwise be stored as 100.
                mProgressBar?.max = total
                mProgressBar?.progress = current
            }

        } catch (e: Throwable) {

            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e)
            )
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_published_loadingscreen
    }

    override fun onDestroy() {
        try {
            // The listener is removed first so the downloads manager stops calling into this
            // fragment before its views are cleared.
            removeListener()
            mCoverImage = null
            mHeaderImage = null
            mEditionName = null
            mEditionDate = null
            mDownloadLabel = null

        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e)
            )
        }
        super.onDestroy()
    }

    /**
     * Removal uses the current publishedGUID and the stored listener. A missing listener, GUID or
     * manager silently skips it.
     */
    protected open fun removeListener(){
        try {
            mListener?.let { listener ->
                mPublishedEdition?.publishedGUID?.let { publishedGUID ->
                    SdkManagerInstance.getInstance()?.apply {
                        publishedEditionsManager?.downloadsManager?.removeListener(publishedGUID, listener)
                    }
                }
            }
        } catch (e: Throwable) {

            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e)
            )

        }
    }

}
