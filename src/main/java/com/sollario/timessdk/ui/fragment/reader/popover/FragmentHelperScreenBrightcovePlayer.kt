/*
 * Shows a helper screen whose body is a Brightcove video player, with a panel of title and caption
 * that gives way to full-screen playback. setupArguments takes the HelperScreen from the arg_popup
 * bundle entry. setupViews finds the details panel and hooks the player's enterFullScreen and
 * exitFullScreen events. setupComponents styles the title and caption from the config font map and
 * fills their text, so the text only appears if setupArguments ran first, and styling only reaches
 * views that setupViews already found. After the text is filled, and on rotation,
 * updateDetailsScrollbars waits for a measured layout and then decides whether the details scroll
 * view keeps a permanent scroll bar.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ScrollView
import android.widget.TextView

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.ExtendedStyleSettings
import com.sollario.configlib.model.Font
import com.sollario.configlib.model.HelperScreen
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.styling.IStylingManager
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils

open class FragmentHelperScreenBrightcovePlayer : FragmentBrightcovePlayer() {
    /**
     * Helper screen read from the arguments. While it is null, setupComponents styles the views
     * but leaves their text alone.
     */
    protected var mHelperScreen: HelperScreen? = null
    protected var mHelperScreenStyle: ExtendedStyleSettings? = null

    /**
     * Details panel holding the title and the scrolling caption; it is hidden while the player is
     * full screen.
     */
    protected var mImageDetails: ViewGroup? = null
    protected var mImageTitle: TextView? = null
    protected var mScroll: ScrollView? = null

    override fun getLayout(): Int {
        return R.layout.fragment_reader_helpscreen_brightcove //Includes brightcove player.
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        if (args != null) {
            try {
                if (args.containsKey(
                    "arg_popup"
                )
            ) {
                // A parcelable of any other type casts to null and leaves any earlier
                // mHelperScreen in place.
                val screen = args.getParcelable<Parcelable>(
                    "arg_popup"
                ) as? HelperScreen
                if (screen != null) {
                    mHelperScreen = screen
                }
            }
            } catch (ex: Throwable) {
                val exception = ContentException(ContentException.Reason.EXCEPTION, "FragmentBrightcovePlayer", ex)
                ReaderManager.reportError(exception)
            }
        }
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            // With a null root none of the detail views are found, but the full-screen listeners
            // are still registered.
            if (root != null) {
                mImageDetails = root.findViewById(R.id.helperScreen_itemDetails)
                mImageTitle = mImageDetails?.findViewById(R.id.image_title)
                mScroll = mImageDetails?.findViewById(R.id.image_details_scroll)
            }

            // Entering full screen hides the details panel with GONE, and leaving it shows the
            // panel again. Each listener catches its own failures because it runs later, outside
            // this method's try block.
            mBrightcoveVideoView?.addListener("enterFullScreen") {
                try {
                    mImageDetails?.let { details -> showHideView(details, View.GONE) }
                } catch (ex: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex)
                    ReaderManager.reportError(exception)
                }
            }
            mBrightcoveVideoView?.addListener("exitFullScreen") {
                try {
                    mImageDetails?.let { details -> showHideView(details, View.VISIBLE) }
                } catch (ex: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex)
                    ReaderManager.reportError(exception)
                }
            }
        } catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "FragmentBrightcovePlayer", ex)
            ReaderManager.reportError(exception)
        }

    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            // Fonts come from the styling manager reached through SdkManagerInstance, while text
            // colours go through the one from ReaderManagerInstance.
            val stylingManager: IStylingManager? =
                SdkManagerInstance.getInstance()?.readerManager?.stylingManager
            val configManager: ConfigModel? = SdkManagerInstance.getInstance()?.configModel
            mHelperScreenStyle = configManager?.styling?.reader?.helperScreens
            val helperStyleMap = mHelperScreenStyle?.fontMap
            if (helperStyleMap != null) {
                if (helperStyleMap.containsKey(TemplateConsts.TemplateFonts.FONT_TITLE)) {
                    val observableFont: Font? =
                        helperStyleMap[TemplateConsts.TemplateFonts.FONT_TITLE]
                    if (observableFont != null) {
                        mImageTitle?.let { view ->
                            val style = observableFont

                            //Color
                            val colorText = ColourUtils.convertRgbToColour(style.color)
                            val stylingTextManager = ReaderManagerInstance.getInstance().stylingManager;
                            // Unlike in FragmentHelperScreen, the title colour is passed on even
                            // when the conversion gives 0. It is applied under the
                            // reader_text_primary key.
                            stylingTextManager.applyTextColor(view, "reader_text_primary", colorText);

                            // A null or empty font name keeps the current typeface.
                            if (!TextUtils.isEmpty(style.name)) {
                                view.typeface = stylingManager?.getFont(style.name)
                            }

                            //Size
                            if ((style.size ?: 0) > 0) {
                                view.textSize = style.size!!.toFloat()
                            }
                        }
                    }
                }
                if (helperStyleMap.containsKey(TemplateConsts.TemplateFonts.FONT_DESCRIPTION)) {
                    val observableFont: Font? =
                        helperStyleMap[TemplateConsts.TemplateFonts.FONT_DESCRIPTION]
                    if (observableFont != null) {
                        // Description styling goes to mCaption from the base fragment, with the
                        // same font, size and colour rules as the title.
                        mCaption?.let { view ->
                            val style = observableFont

                            //Color
                            val colorText = ColourUtils.convertRgbToColour(style.color)

                            //Font
                            if (!TextUtils.isEmpty(style.name)) {
                                view.typeface = stylingManager?.getFont(style.name)
                            }

                            //Size
                            if ((style.size ?: 0) > 0) {
                                view.textSize = style.size!!.toFloat()
                            }

                            //Color
                            val stylingTextManager = ReaderManagerInstance.getInstance().stylingManager;
                            stylingTextManager.applyTextColor(view, "reader_text_primary", colorText);
                        }
                    }
                }
            }
            mHelperScreen?.let {
                if (mImageTitle != null) {
                    // A null or empty title is shown as empty text, and the view is set to GONE so
                    // it takes no space.
                    var title: String? = mHelperScreen!!.title
                    var titleVisibility: Int
                    if (TextUtils.isEmpty(title)) {
                        title = ""
                        titleVisibility = View.GONE
                    } else {
                        titleVisibility = View.VISIBLE
                    }
                    mImageTitle?.text = title
                    mImageTitle?.visibility = titleVisibility
                }
                if (mCaption != null) {
                    // The description is set without an empty check, and LinkMovementMethod makes
                    // any link spans in it tappable.
                    mCaption?.text = mHelperScreen!!.description
                    mCaption?.movementMethod = LinkMovementMethod.getInstance()
                }
            }
            // This runs after the text is set, because whether the scroll view can scroll depends
            // on how long the caption is.
            updateDetailsScrollbars() //Update scroll view scroll / fade out
        } catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "FragmentBrightcovePlayer", ex)
            ReaderManager.reportError(exception)
        }

    }

    protected fun updateDetailsScrollbars() {
        try {
            // The check is posted 500 ms later. It then listens to global layouts until the scroll
            // view has non-zero height and width, and zero-size layouts keep the listener
            // attached.
            mScroll?.postDelayed({
                mScroll?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val measuredHeight = mScroll?.measuredHeight ?: 0
                        val measuredWidth = mScroll?.measuredWidth ?: 0
                        if (measuredHeight > 0 && measuredWidth > 0) {
                            //If the view cannot scroll vertically, hide the scroll bar.
                            if (!mScroll!!.canScrollVertically(-1) && !mScroll!!.canScrollVertically(
                                    1
                                )
                            ) {
                                mScroll?.isVerticalScrollBarEnabled = false
                            } else {
                                // Keep the scroll bar visible
                                mScroll?.isVerticalScrollBarEnabled = true
                                mScroll?.scrollBarFadeDuration = 0
                                mScroll?.isScrollbarFadingEnabled = false
                            }
                            // The listener removes itself only after a measured pass. Each call to
                            // this method adds a new listener, for example one from
                            // setupComponents and one per rotation.
                            mScroll?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        }
                    }
                })
            }, 500)
        } catch (ex: Exception) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex)
            ReaderManager.reportError(exception)
        }

    }

    override fun onPageViewed() {
        try {
            val actionManager = ReaderManagerInstance.getInstance().actionManager
            actionManager.notify(createPageViewedAction())

            //Firebase logging
            val firebaseApps: List<FirebaseApp> =
                FirebaseApp.getApps(ReaderManagerInstance.getInstance().applicationContext)
            // Crashlytics is used only when at least one FirebaseApp is initialised, since
            // FirebaseCrashlytics.getInstance needs one. With no helper screen or title, the
            // logged line reads, for example, FragmentHelperScreenBrightcovePlayer.onPageViewed:
            // null.
            if (firebaseApps.isNotEmpty()) {
                val log =
                    javaClass.simpleName + ".onPageViewed: " + mHelperScreen?.title
                FirebaseCrashlytics.getInstance().log(log)
            }
        } catch (ex: Exception) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex)
            ReaderManager.reportError(exception)
        }

    }
    override fun createPageViewedAction(): Action {
        // Built from scratch rather than from super. It carries the runtime class name, the base
        // fragment's mContent and the event name screen.Video.VideoView.
        val action = Action(Action.ActionName.PAGE_VIEWED, javaClass.simpleName)
        action.addParam(Action.ActionParam.CONTENT, mContent)
        action.addParam(Action.ActionParam.EVENT_NAME, "screen.Video.VideoView")
        return action
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The orientation is compared before super runs, against mCurrentOrientation as it stands
        // on entry.
        val orientationChanged = mCurrentOrientation != newConfig.orientation
        super.onConfigurationChanged(newConfig)
        // Only orientation changes recheck the scroll bars; other configuration changes leave them
        // as they are.
        if (orientationChanged) {
            try {
                updateDetailsScrollbars()
            } catch (ex: Exception) {
                val exception = ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex)
                ReaderManager.reportError(exception)
            }

        }
    }
}
