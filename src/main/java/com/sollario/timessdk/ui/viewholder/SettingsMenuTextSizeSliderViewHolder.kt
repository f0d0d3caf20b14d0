/*
 * A settings row that adds an icon and a font-size adjuster on top of the button row's title and
 * state handling. init runs the parent setup first, then finds the icon and adjuster, shows the
 * adjuster and gives its container a plain background colour. Binding loads the icon from the
 * current state's url, or clears it when there is none. refreshViews recolours the adjuster's
 * containers and tints the seek bar thumb from the theme brand colour or the styled text colour.
 * onDestroy passes teardown on to the adjuster.
 */
package com.sollario.timessdk.ui.viewholder

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.res.ResourcesCompat
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.TemplateFontAdjusterView
import com.sollario.utilities.ColourUtils

open class SettingsMenuTextSizeSliderViewHolder(itemView: View, onClickListener: View.OnClickListener?):
    SettingsMenuButtonViewHolder(itemView, onClickListener) {

    /**
     * Created once in init and reused for every icon load this holder makes.
     */
    protected open var mImageOptions: ImageOptions? = null
    protected open var mIcon: AppCompatImageView? = null
    protected open var mTemplateFontAdjusterView: TemplateFontAdjusterView? = null

    override fun init(itemView: View?) {
        super.init(itemView)
        try {

            mImageOptions = ImageOptions()
            mIcon = itemView?.findViewById(R.id.menu_icon_iv)
            mTemplateFontAdjusterView = itemView?.findViewById(R.id.settings_fontAdjustView)
            mTemplateFontAdjusterView?.showView()
            // Clears the layout's background drawable before a plain colour is set on the same
            // container below.
            mTemplateFontAdjusterView?.findViewById<View>(R.id.fontadjuster_container)?.setBackground(null)

            // White is used only when the view has no resources. Otherwise the resource colour
            // becomes the fallback for the styled lookup, and it is also used directly when no
            // styling manager is available.
            var default: Int = Color.WHITE
            itemView?.resources?.let{
                default = ResourcesCompat.getColor(it, R.color.defaults_settings_background_color, null)
            }
            mTemplateFontAdjusterView?.findViewById<View>(R.id.fontadjuster_container)?.setBackgroundColor(
                SdkManagerInstance.getInstance()?.readerManager?.stylingManager
                    ?.getColor("reader_primary", default) ?: default)

        } catch (t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }


    /**
     * The parent's onDestroy is empty, so skipping super loses nothing.
     */
    override fun onDestroy() {
        mTemplateFontAdjusterView?.onDestroy()
    }

    override fun bindDataToViewHolder(obj: Any?, position: Int) {
        super.bindDataToViewHolder(obj, position)
        try {

            if(obj is IConfigItem) {
                mIcon?.let {
                    // The url is stored on the icon even when it is null, which overwrites the tag
                    // left by a previous bind.
                    it.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, obj.currentConfigItemState?.url)
                    SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyImageTint(mIcon, "reader_text_primary")
                    if (!TextUtils.isEmpty(obj.currentConfigItemState?.url)) {
                        ReaderManagerInstance.getInstance().imageManager.loadImage(it,
                            obj.currentConfigItemState?.url, mImageOptions)
                    } else {
                        // Resource id 0 clears the image, so a recycled row does not keep an
                        // earlier item's icon.
                        it.setImageResource(0)
                    }
                }
            }
        } catch (e:Exception){

            // This catches Exception only, unlike the other methods, which catch Throwable, so an
            // Error thrown here is passed on to the caller.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))

        }
    }


    override fun refreshViews() {
        super.refreshViews()
        try {

            val seekContainer = mTemplateFontAdjusterView?.findViewById<View>(R.id.fontadjuster_container)
            val progContainer =  mTemplateFontAdjusterView?.findViewById<View>(R.id.fontadjuster_progressContainer)
            val fontSeekBar = seekContainer?.findViewById<AppCompatSeekBar>(R.id.fontadjuster_seekBar)

            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.let {
                it.applyBackgroundColor(
                    seekContainer,
                    "reader_primary")
                it.applyBackgroundColor(progContainer,
                    "reader_primary")

                val color:String? = SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor
                // With a brand colour set, a styled "reader_text_primary" takes priority and the
                // converted brand colour is only the fallback. mutate() keeps the filter from
                // reaching other seek bars that share the thumb drawable.
                if(!TextUtils.isEmpty(color)){

                    val resultColor = it.getColor("reader_text_primary",
                        ColourUtils.convertRgbToColour(color))
                    fontSeekBar?.thumb?.mutate()?.colorFilter = PorterDuffColorFilter(resultColor, PorterDuff.Mode.SRC_ATOP)

                }else {
                    // Transparent marks that no styled colour exists, and in that case the filter
                    // is removed so the thumb is drawn in its default colour. A styled colour that
                    // really is transparent also removes the filter.
                    val styledColor = it.getColor("reader_text_primary", Color.TRANSPARENT)
                    fontSeekBar?.thumb?.mutate()?.colorFilter = if (styledColor != Color.TRANSPARENT)
                        PorterDuffColorFilter(styledColor, PorterDuff.Mode.SRC_ATOP) else null
                }
            }
        } catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }
}
