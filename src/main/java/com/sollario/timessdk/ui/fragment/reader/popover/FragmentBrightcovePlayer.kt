/*
 * Shows one TemplateVideo item in a Brightcove video view, with a caption and a thumbnail to fall
 * back on. setupArguments reads the autoplay flag and edition id. setupViews binds the views,
 * builds an offline catalog on the player's event emitter and registers a single listener for
 * player events. setupComponents sets the caption, resolves the thumbnail URL and either asks that
 * catalog for the video, which loadVideo adds to the player, or shows the thumbnail and an offline
 * alert. onDestroyView detaches every listener, clears the player and nulls the references so the
 * next view starts over.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.brightcove.player.edge.OfflineCatalog
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventListener
import com.brightcove.player.model.Video
import com.brightcove.player.network.DownloadStatus
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.action.Action.ActionParam
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.reader_sdk.fragment.BaseContentFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.PSBrightcoveVideoView
import com.sollario.utilities.NetworkUtils
import com.brightcove.player.offline.MediaDownloadable
import java.io.Serializable

/**
 * Fields are protected open so subclasses can replace them; the view, emitter, caption, catalog
 * and download listener references are all nulled again in onDestroyView.
 */
open class FragmentBrightcovePlayer : BaseContentFragment<TemplateVideo>(), ITrackableFragment {
    protected open var mBrightcoveVideoView: PSBrightcoveVideoView? = null
    protected open var mBrightCoveThumbnail: ImageView? = null
    protected open var mDownloadEventListener: MediaDownloadable.DownloadEventListener? = null
    protected open var mEventEmitter: EventEmitter? = null
    protected open var mCatalog: OfflineCatalog? = null
    protected open var mCaption: AppCompatTextView? = null
    /**
     * Set to true when the player reports didSetVideo; nothing in this class resets it.
     */
    protected open var mVideoReady = false
    /**
     * Set to true by the videoSizeKnown event, which is registered with once, so it fires at most
     * once per emitter.
     */
    protected open var mVideoSizeKnown = false
    /**
     * When true, the player starts as soon as the video size is known; missing arguments leave it
     * false.
     */
    protected open var mAutoplay = false
    /**
     * True after didPause and false after didPlay or onDestroyView; while true, setupViews skips
     * building listeners and the catalog.
     */
    protected open var wasPaused = false
    /**
     * Passed both to the low-res image check and to checkAsset when the thumbnail URL is resolved.
     */
    protected open var mEditionGuid: String? = null
    /**
     * Resolved in setupComponents; used as the player's still image in loadVideo and as the
     * offline thumbnail.
     */
    protected open var mVideoThumbnailUrl: String? = null
    /**
     * Written only through enableControlsTimeout; showHideControls reads it to choose between a
     * delayed hide and an immediate one.
     */
    open var mControlsTimeoutEnabled = true

    override fun getLayout(): Int {
        return R.layout.fragment_brightcove
    }

    /**
     * Every step runs inside a try block, so failures go to ReaderManager.reportError and are not
     * thrown to the caller.
     */
    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            if (root == null) return
            // If a view is missing from the layout, its field stays null, and the check below then
            // skips all player setup.
            mBrightcoveVideoView = root.findViewById<PSBrightcoveVideoView?>(R.id.brightcove_video_view)
                .also { mBrightcoveVideoView = it };
            mCaption = root.findViewById<AppCompatTextView?>(R.id.image_description)
                .also { mCaption = it };
            mBrightCoveThumbnail = root.findViewById<ImageView?>(R.id.brightcove_thumbnail)
                .also { mBrightCoveThumbnail = it };
            // wasPaused is cleared in onDestroyView, so a recreated view gets its listeners and
            // catalog again.
            if (mBrightcoveVideoView == null || wasPaused || mContent == null)
                return

            if (mContent != null) {
                // One listener serves every registered event and dispatches on the type string;
                // types without a branch, such as the fullscreen exit events, are ignored.
                var eventListener = EventListener {
                    try {
                        when (it?.type) {
                            "didPlay" -> {
                                // Playing clears the pause flag and turns on the 3000 ms
                                // controller timeout, so showHideControls(false) hides the
                                // controls after that delay.
                                wasPaused = false
                                enableControlsTimeout(true)
                                showHideControls(false)
                                trackVideo("video.play")
                            }
                            "completed" -> trackVideo("video.finish")
                            "seekTo" -> trackVideo("video.timeupdate")
                            "didEnterFullScreen" -> trackVideo("video.fullscreen")
                            "didPause" -> {
                                // A pause sets the controller's show/hide timeout to 0 and records
                                // the pause, which blocks listener setup in setupViews until the
                                // view is destroyed.
                                wasPaused = true
                                enableControlsTimeout(false)
                                trackVideo("video.pause")
                            }
                            "didSetVideo" -> {
                                mVideoReady = true
                                // If the video is set but not yet playing, the timeout is turned
                                // off; a null view makes the comparison false and skips this.
                                if (mBrightcoveVideoView?.isPlaying == false)
                                    enableControlsTimeout(false)
                            }
                            "videoSizeKnown" -> {
                                mVideoSizeKnown = true
                                // The player is made visible only once its size is known, then
                                // started if autoplay was requested.
                                if (!(mBrightcoveVideoView?.visibility == View.VISIBLE)) {
                                    mBrightcoveVideoView?.visibility = View.VISIBLE
                                }
                                if (mAutoplay) {
                                    mBrightcoveVideoView?.start()
                                }
                            }
                        }
                    } catch (t: Throwable) {
                        // Errors inside a callback are reported here and do not propagate into the
                        // player's event emitter.
                        ReaderManager.reportError(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                javaClass.getSimpleName(),
                                t
                            )
                        )
                    }
                }

                // With no emitter, neither the videoSizeKnown listener nor the catalog is created,
                // and setupComponents then finds no catalog to load from.
                mBrightcoveVideoView?.eventEmitter?.let { emitter ->
                    emitter.once("videoSizeKnown", eventListener)
                    //Configure offline videos

                    //Get offline catalog
                    activity?.applicationContext?.let { context ->
                        OfflineCatalog.Builder(context, emitter, mContent!!.videoAccountId)?.apply {
                            this.setPolicy(mContent!!.videoAccountPolicy)
                            // Points the catalog at the Brightcove Playback API.
                            this.setBaseURL("https://edge.api.brightcove.com/playback/v1")
                        }?.build()?.apply {
                            // Downloads are allowed on mobile data but refused on metered or
                            // roaming connections.
                            setMobileDownloadAllowed(true)
                            setMeteredDownloadAllowed(false)
                            setRoamingDownloadAllowed(false)
                            // Download events need no handling here
                            var downloadEventListener = object : MediaDownloadable.DownloadEventListener {
                                override fun onDownloadRequested(video: Video) {}
                                override fun onDownloadStarted(
                                    video: Video,
                                    estimatedSize: Long,
                                    mediaProperties: Map<String, Serializable>
                                ) {}
                                override fun onDownloadProgress(video: Video, status: DownloadStatus) {}
                                override fun onDownloadPaused(video: Video, status: DownloadStatus) {}
                                override fun onDownloadCompleted(video: Video, status: DownloadStatus) {}
                                override fun onDownloadCanceled(video: Video) {}
                                override fun onDownloadDeleted(video: Video) {}
                                override fun onDownloadFailed(video: Video, status: DownloadStatus) {}
                            }
                            // The listener is kept in a field so onDestroyView can remove it from
                            // the catalog.
                            addDownloadEventListener(downloadEventListener)
                            mDownloadEventListener = downloadEventListener
                            mCatalog = this
                        }
                    }
                }

                // Kept so onDestroyView can call off() on the emitter after the view itself has
                // been released.
                mEventEmitter = mBrightcoveVideoView?.eventEmitter

                mBrightcoveVideoView?.apply {
                    // The same listener is registered for every event type, so its when block
                    // decides what each event does.
                    addListener("didPlay", eventListener)
                    addListener("didPause", eventListener)
                    addListener("completed", eventListener)
                    addListener("seekTo", eventListener)
                    addListener("didEnterFullScreen", eventListener)
                    addListener("didExitFullScreen", eventListener)
                    addListener("enterFullScreen", eventListener)
                    addListener("exitFullScreen", eventListener)
                    addListener("didSetVideo", eventListener)
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    t
                )
            )
        }
    }


    override fun setupComponents() {
        super.setupComponents()
        try {

            //Show caption
            mCaption?.text = mContent?.videoCaption

            //Load thumbnail
            var useSmall = SdkManagerInstance.getInstance()?.shouldUseLowResImages(mEditionGuid) ?: false
            // checkAsset picks between the full and small image URLs from the useSmall flag; the
            // result may be null.
            mVideoThumbnailUrl = SdkManagerInstance.getInstance()?.checkAsset(
                useSmall,
                mContent?.videoImageUrl,
                mContent?.videoImageUrlSmall,
                mEditionGuid
            )

            //Get video from catalog
            mContent?.videoId?.let {
                // Connectivity is checked once here: when online, the thumbnail is hidden and the
                // video is requested from the catalog; if mCatalog is null, nothing loads.
                if (NetworkUtils.isConnected(mRootView?.context)) {
                    //Hide video thumbnail
                    mBrightCoveThumbnail?.post { mBrightCoveThumbnail?.visibility = View.GONE }

                    //Attempt to load the video
                    mCatalog?.findVideoByID(it, object : VideoListener() {
                        // The catalog calls back with the found video, which loadVideo then hands
                        // to the player.
                        override fun onVideo(video: Video) {
                            loadVideo(video)
                        }
                    })
                } else {

                    //Display the brightcove thumbnail
                    mBrightCoveThumbnail?.setTag(R.id.tag_imageUrl, mVideoThumbnailUrl)
                    SdkManagerInstance.getInstance()?.readerManager?.imageManager
                        ?.loadImage(mBrightCoveThumbnail, mVideoThumbnailUrl)

                    //Alert video not available offline
                    mRootView?.context?.let {
                        // When offline, an alert with a single OK button that cancels it tells the
                        // user the video cannot be opened.
                        var alert = AlertDialog.Builder(it).setTitle(R.string.error_opening_offline_video)
                            .setMessage(R.string.error_opening_offline_video_desc)
                            .setNegativeButton(R.string.ok) { dialog, which -> dialog.cancel() }
                            .create()
                        alert.show()
                    }
                }

            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    t
                )
            )
        }
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        try {
            // A null bundle gives autoplay false and a null edition id.
            mAutoplay = args?.getBoolean("arg_autoplay") ?: false
            mEditionGuid = args?.getString("arg_edition_id")
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
    }

    /*
    SETUP
     */

    protected open fun loadVideo(video: Video?) {
        // The thumbnail URL goes in as stillImageUri so the player shows the resolved image; the
        // add is posted to the view's message queue, so the video.loaded event is sent before the
        // player actually holds the video.
        try {


            // Returns quietly when the view was destroyed or the catalog returned no video.
            if (mBrightcoveVideoView == null || video == null) return

            //Set thumbnail url
            video.properties.set("stillImageUri", mVideoThumbnailUrl)


            //Add video
            mBrightcoveVideoView?.post { mBrightcoveVideoView?.add(video) }

            //Track
            trackVideo("video.loaded")
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    t
                )
            )
        }
    }

    /*
    TRACKING
     */
    private fun trackVideo(eventName: String) {
        try {

            // Each tracked event is a custom action carrying the event name, the content and the
            // player's duration and current position; for example, a pause sends video.pause with
            // the position at that moment, or null values if the view is gone.
            val action = Action(ActionName.CUSTOM_ACTION, javaClass.getSimpleName())

            action.addParam(ActionParam.CUSTOM_ACTION_NAME, eventName)
            action.addParam(ActionParam.CONTENT, mContent)
            action.addParam(ActionParam.DURATION, mBrightcoveVideoView?.duration)
            action.addParam(ActionParam.MEDIA_PROGRESS, mBrightcoveVideoView?.currentPosition)

            // If the SDK instance or either manager is missing, the action is dropped without an
            // error.
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    t
                )
            )
        }
    }

    /*
    OVERRIDDEN
     */
    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        // Each post-resume sends a page-viewed action, not only the first one.
        onPageViewed()
    }

    override fun onPause() {
        // Playback is paused before the base class handles the pause.
        mBrightcoveVideoView?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Teardown order: emitter listeners off, playback stopped and cleared, view and controller
        // listeners removed, download listener removed from the catalog; fields are nulled only
        // after the base class has finished.
        mEventEmitter?.off()
        mBrightcoveVideoView?.stopPlayback()
        mBrightcoveVideoView?.clear()
        mBrightcoveVideoView?.removeListeners()
        mBrightcoveVideoView?.removeAllViews()
        mBrightcoveVideoView?.getBrightcoveMediaController()?.removeListeners()
        mDownloadEventListener?.let { mCatalog?.removeDownloadEventListener(it) }

        super.onDestroyView()
        mCaption = null
        mBrightcoveVideoView = null
        mEventEmitter = null
        mDownloadEventListener = null
        mCatalog = null
        // Resetting the pause flag lets the next setupViews register listeners and build the
        // catalog again.
        wasPaused = false
        Log.d(javaClass.getSimpleName(), "onDestroyView: ")
    }

    override fun decrypt(): Boolean {
        return false
    }

    override fun createPageViewedAction(): Action {
        val action = Action(ActionName.PAGE_VIEWED, javaClass.getSimpleName())
        action.addParam(ActionParam.CONTENT, mContent)
        // The screen name sent with every page-viewed action from this fragment.
        action.addParam(ActionParam.EVENT_NAME, "screen.Video.VideoView")
        return action
    }

    override fun pageNotVisible() {
        try {
            // Pauses only while playing, so a stopped player gets no extra pause event.
            if (mBrightcoveVideoView?.isPlaying() == true) {
                mBrightcoveVideoView?.pause()
            }
        } catch (e: java.lang.Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
    }

    override fun onPageViewed() {
        try {
            // The breadcrumb is logged only when Firebase has been initialised; a null mContent
            // throws here, and the exception is reported instead of escaping.
            ReaderManagerInstance.getInstance().actionManager.notify(createPageViewedAction())

            if (FirebaseApp.getApps(ReaderManagerInstance.getInstance().applicationContext).isNotEmpty()) {
                FirebaseCrashlytics.getInstance()
                    .log("${javaClass.simpleName}.onPageViewed: ${mContent!!.id}")
            }
        } catch (e: java.lang.Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
    }

    /**
     * Enabling sets a 3000 ms hide timeout on the media controller and disabling sets 0; the flag
     * is stored so showHideControls can follow the same choice.
     */
    open fun enableControlsTimeout(enable: Boolean) {
        try {
            mControlsTimeoutEnabled = enable
            mBrightcoveVideoView?.getBrightcoveMediaController()
                ?.setShowHideTimeout(if (enable) 3000 else 0)
        } catch (e: java.lang.Exception) {

            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
    }

    open fun showHideControls(show: Boolean) {
        try {
            if (show)
                mBrightcoveVideoView?.getBrightcoveMediaController()?.show()
            else {
                if (mControlsTimeoutEnabled) {
                    // With the timeout enabled, hiding is delayed by 3000 ms on mUIHandler; if
                    // that handler is null, the controls are not hidden at all.
                    mUIHandler?.postDelayed({
                        mBrightcoveVideoView?.getBrightcoveMediaController()
                            ?.hide()
                    }, 3000)
                } else {
                    // With the timeout disabled, the controls are hidden at once.
                    mBrightcoveVideoView?.getBrightcoveMediaController()
                        ?.hide()
                }
            }
        } catch (e: java.lang.Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
    }
}
