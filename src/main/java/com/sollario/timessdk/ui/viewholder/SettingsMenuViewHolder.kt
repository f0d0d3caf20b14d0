/*
 * Renders a settings-menu row that shows an icon and a trailing indicator, with no switch. init
 * looks up the icon and indicator views once. bindDataToViewHolder loads the icon from the item's
 * current state and tints it solid black. For a ToolbarItem, it picks the indicator from the
 * item's action: a next arrow for a custom-menu entry, a check mark for an active setting, and
 * nothing otherwise.
 */
package com.sollario.timessdk.ui.viewholder

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

/**
 * Unlike the toggle holder, this class passes its click listener on to the superclass.
 */
open class SettingsMenuViewHolder(itemView: View, onClickListener: View.OnClickListener?) : SettingsMenuButtonViewHolder(itemView, onClickListener) {

    protected var mIcon: AppCompatImageView? = null
    protected var mTickIcon: AppCompatImageView? = null
    protected var mImageOptions: ImageOptions? = null

    /**
     * super.init runs before the lookups. Any Throwable is reported rather than rethrown.
     */
    override fun init(itemView: View?) {
        super.init(itemView)

        try {
            mImageOptions = ImageOptions()
            mIcon = itemView?.findViewById(R.id.menu_icon_iv)
            mTickIcon = itemView?.findViewById(R.id.menu_ticked_iv)
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    override fun bindDataToViewHolder(obj: Any?, position: Int) {
        super.bindDataToViewHolder(obj, position)


        try {
            if(obj is IConfigItem) {

                if(mIcon != null) {
                    mIcon?.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, obj.getCurrentConfigItemState()?.url)
                    (mIcon)?.setColorFilter(
                        PorterDuffColorFilter(
                            Color.BLACK,
                            PorterDuff.Mode.SRC_ATOP
                        )
                    );

                    // A null or empty URL clears the icon with resource id 0, so a recycled row
                    // does not show the previous item's image.
                    if (!TextUtils.isEmpty(obj.getCurrentConfigItemState()?.url)) {
                        ReaderManagerInstance.getInstance().getImageManager().loadImage(mIcon as ImageView, obj.getCurrentConfigItemState()?.url, mImageOptions)
                    } else {
                        mIcon!!.setImageResource(0)
                    }
                }
                if(obj is ToolbarItem) {

                    // The indicator's visibility is set on every branch, because a recycled holder
                    // may still show the indicator from its last row. For OPEN_CUSTOM_MENU the
                    // indicator is an arrow. For UPDATE_SETTING it is a check mark, shown only
                    // when isSettingActive returns true; a false or null result hides it.
                    if(obj.action == Action.ActionName.OPEN_CUSTOM_MENU.configName) {
                        mTickIcon?.visibility = View.VISIBLE
                        mTickIcon?.setImageResource(com.sollario.reader_sdk.R.drawable.ic_next_arrow)
                    } else if (obj.action == Action.ActionName.UPDATE_SETTING.configName) {
                        if(SdkManagerInstance.getInstance()?.isSettingActive(obj) == true) {
                            mTickIcon?.visibility = View.VISIBLE
                            mTickIcon?.setImageResource(com.soldebex.pdf.tools.R.drawable.ic_check_black_24dp)
                        } else {
                            mTickIcon?.visibility = View.GONE
                        }
                    } else {
                        mTickIcon?.visibility = View.GONE
                    }
                }
            }

            // Stores the adapter position on the row view under tag_metaPosition. It is set even
            // when the object is not an IConfigItem.
            itemView.setTag(com.sollario.reader_sdk.R.id.tag_metaPosition, position)
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }
}
