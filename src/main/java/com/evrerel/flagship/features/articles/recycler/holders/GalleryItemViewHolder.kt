/*
 * Binds one media row of an article list. A MediaItem with a non-empty surface URL gets its image,
 * aspect ratio, click handler, styled caption and photo credit, and any other item hides the media
 * frame. Gallery parents add an open-gallery button and a caption that toggles between a one-line
 * form ending in "... More" and the full text ending in " Less", while gallery children hide the
 * button. The toggle state is shared through the fields i and text and the captured
 * remainingCaptionText. truncateCaption must therefore run after layout, before the first expand
 * click.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import com.evrerel.flagship.features.articles.MediaOnClickListener
import com.evrerel.flagship.features.articles.Utils
import com.evrerel.flagship.features.articles.models.GalleryButtonItem
import com.evrerel.flagship.features.articles.models.GalleryChildItem
import com.evrerel.flagship.features.articles.models.GalleryParentItem
import com.evrerel.flagship.features.articles.models.MediaItem
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.evrerel.text.GlobalFontAdjustmentSpan
import com.evrerel.text.WpTextAppearanceSpan
import com.evrerel.view.EmbeddedGalleryView
import com.evrerel.view.ProportionalLayout
import com.lorvalor.android.articles.R
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView

class GalleryItemViewHolder(view: View) : ArticleContentViewHolder(view) {

    private val frame: ProportionalLayout

    private val image: NetworkAnimatedImageView

    private var btn: EmbeddedGalleryView

    private var photoCreditText: TextView

    private val captionView: TextView

    /**
     * Holds the MediaItem from the last bind, or null when the bound item was not one.
     */
    var mediaItem: MediaItem? = null
        private set
    // 0 while the caption is collapsed, incremented once it has been expanded
    var i = 0
    /**
     * A styled copy of the whole caption, rebuilt on every bind and restored whenever the caption
     * collapses.
     */
    var styledFullCaption = SpannableStringBuilder()
    var photoCreditString = SpannableStringBuilder()
    /**
     * The caption prefix up to the truncation cut point, written by truncateCaption and joined
     * with the remainder when the caption expands.
     */
    var text: String = ""

    init {
        frame = itemView.findViewById(R.id.article_media_slot)
        image = frame.findViewById(R.id.article_media_image)
        btn = itemView.findViewById(R.id.embedded_open_gallery_btn)
        photoCreditText = itemView.findViewById(R.id.article_photo_credit)
        captionView = itemView.findViewById(R.id.article_media_caption)
    }

    override fun bind(item: Any?, position: Int, helper: RecyclerAdapterHelper?, items: List<Any>) {
        super.bind(item, position,helper)

        val binding = item
        // Safe cast: an item that is not a MediaItem, or that has an empty surfaceUrl, falls to
        // the else branch that hides the frame.
        val task = binding as? MediaItem
        mediaItem = task
        val surfaceUrl: String? = task?.surfaceUrl
        if (task != null && !TextUtils.isEmpty(surfaceUrl)) {
            frame.visibility = View.VISIBLE

            helper?.setMediaSlotAspectRatio(task.imageWidth, task.imageHeight, frame)

            Utils.setTabletMarginsForImage(frame.context, adapterPosition, image, frame)

            image.setImageUrl(surfaceUrl, helper?.imageLoader)

            image.setOnClickListener(MediaOnClickListener(task, helper?.articleItemsClickProvider))
            val caption: String? = task.imageCaption
            // The caption appearance span is applied only when a helper exists, while the font
            // adjustment span is always applied.
            if (caption != null && caption.isNotEmpty()) {
                styledFullCaption = SpannableStringBuilder(caption)
                if (helper != null) {
                    styledFullCaption.setSpan(WpTextAppearanceSpan(itemView?.context, helper.imageCaptionStyle), 0, caption.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                styledFullCaption.setSpan(GlobalFontAdjustmentSpan(), 0, caption.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                captionView.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(task.photographercredit)) {
                    photoCreditText.visibility = View.VISIBLE
                    val photographercredit = task.photographercredit
                    setPhotoCreditView(photographercredit, helper)
                } else {
                    photoCreditText.visibility = View.GONE
                }
                // Outside the gallery parent path, the caption is clickable only at position 1;
                // the parent branch below can change this after layout.
                captionView.isClickable = position == 1
                captionView.text = styledFullCaption
            } else {
                styledFullCaption = SpannableStringBuilder()
                captionView.text = styledFullCaption
                captionView.visibility = View.GONE
                photoCreditText.visibility = View.GONE
            }
            // A parent whose next list entry is a GalleryChildItem reports the gallery bar as
            // visible. This lookup needs items to hold an entry at position + 1.
            if (item is GalleryParentItem) {
                if ((items[position + 1] is GalleryChildItem) && helper != null) {
                    helper.gallerBarVisibilityListener?.onVisibleChanged(true)
                }
                helper?.setGalleryParentItemInstance(item)
                // The count passed is one less than the number of images, so a parent with 5
                // images gives 4.
                val embeddedGalleryImageItem = GalleryButtonItem(item,
                        item.images.size - 1)

                // The caption is forced visible here even when it was empty and hidden above.
                captionView.visibility = View.VISIBLE

                var remainingCaptionText: String? = null
                // Resetting i makes a rebound holder start collapsed, matching the maxLines = 1
                // set after layout.
                i = 0

                if (!TextUtils.isEmpty(item.photographercredit)) {
                    photoCreditText.visibility = View.VISIBLE
                    val credit = item.photographercredit
                    setPhotoCreditView(credit, helper)
                } else {
                    photoCreditText.visibility = View.GONE
                }

                if(item.isShowPhotosVisible) {
                    btn.visibility = View.VISIBLE
                    btn.setEmbeddedGalleryChildrenCount(embeddedGalleryImageItem.hiddenPhotosCount)
                    captionView.text = styledFullCaption
                    val captionViewObserver = captionView.viewTreeObserver
                    // The line count is only known after layout, so the check waits for the next
                    // global layout and removes itself so it runs once. A caption over one line is
                    // truncated with a More suffix and made clickable; a one-line caption keeps
                    // its full text and is not clickable.
                    captionViewObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            captionView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            captionView.maxLines = 1
                            if (captionView.lineCount > 1) {
                                remainingCaptionText = truncateCaption(captionView, helper)
                                captionView.isClickable = true
                            } else {
                                captionView.text = styledFullCaption
                                captionView.isClickable = false
                            }
                        }
                    })
                    // The first click (i == 0) with one line showing rebuilds the caption from the
                    // saved prefix text plus the remainder, lifts the line limit and appends Less.
                    // The next click restores the full caption, truncates it again and resets i.
                    captionView.setOnClickListener {
                        if (i == 0) {
                            if (captionView.maxLines == 1) {
                                val captionString = text + remainingCaptionText
                                captionView.maxLines = Int.MAX_VALUE
                                if (helper != null) {
                                    var lessStringBuilder = setCaptionStyle(captionString, helper.imageCaptionStyle)
                                    lessStringBuilder.append(Html.fromHtml("<font color=" + captionView.resources.getColor(R.color.list_label_bg) + "> Less</font>", Html.FROM_HTML_MODE_LEGACY))
                                    captionView.text = lessStringBuilder
                                }
                            }
                            i += 1
                        } else {
                            captionView.text = styledFullCaption
                            captionView.maxLines = 1
                            // Re-truncating rewrites text from the current layout, but its
                            // returned remainder is discarded, so later expands reuse the
                            // remainingCaptionText captured on the first layout.
                            truncateCaption(captionView, helper)
                            i = 0
                        }
                    }
                    // The !! throws if the holder was bound without a helper.
                    btn.setOpenClickListener { helper!!.getEmbeddedGalleryClick()?.onOpenClick(embeddedGalleryImageItem, item) }
                } else {
                    //expand GalleryParentView
                    captionView.maxLines = Int.MAX_VALUE
                    captionView.text = styledFullCaption
                    btn.visibility = View.GONE
                }

            }
            // Children hide the open button and report the gallery bar as visible on every bind.
            if (item is GalleryChildItem) {
                btn.visibility = View.GONE
                helper?.gallerBarVisibilityListener?.onVisibleChanged(true)
            }
        } else {
            frame.visibility = View.GONE
        }
    }

    /**
     * Without a helper this does nothing, and the credit view keeps its previous text even though
     * it may already be set visible.
     */
    private fun setPhotoCreditView(photographerCredit: String, helper: RecyclerAdapterHelper?) {
        if (helper != null) {
            val photoCreditSpannableBuilder = setCaptionStyle(photographerCredit, helper.photoCreditStyle)
            photoCreditText.text = photoCreditSpannableBuilder
        }
    }

    /**
     * Cuts the caption 10 characters before the end of its last allowed line. For example, a line
     * end of 42 leaves a visible prefix of 32 characters and a remainder from 32 to the end, while
     * a line end under 10 cuts at 0. Stores the prefix in text and, when a helper exists, shows it
     * with a grey ellipsis and a More suffix. Returns the remainder, or null if the view has no
     * layout yet.
     */
    private fun truncateCaption(captionView: TextView, helper: RecyclerAdapterHelper?): String? {
        var remainingCaptionText: CharSequence? = null
        if (captionView.layout != null) {
            val lastLineEnd: Int = captionView.layout.getLineEnd(captionView.maxLines - 1)
            val ellipsizedCaption = lastLineEnd.minus(10).let { if (it < 0) lastLineEnd else 10 }
            val readMoreString = captionView.text.subSequence(
                lastLineEnd.minus(ellipsizedCaption),
                captionView.text.length
            )
            remainingCaptionText = readMoreString
            text = captionView.text.subSequence(0, lastLineEnd - ellipsizedCaption).toString()
            // The prefix is parsed as HTML together with the ellipsis markup, and toString then
            // flattens it to plain text before it is styled.
            val remaningCaptionStringBuilder = Html.fromHtml("$text<font color='#787878'>...</font>", Html.FROM_HTML_MODE_LEGACY)
            if (helper != null) {
                var moreStringBuilder = setCaptionStyle(remaningCaptionStringBuilder.toString(), helper.imageCaptionStyle)
                moreStringBuilder.append(Html.fromHtml("<font color="
                        + captionView.resources.getColor(R.color.list_label_bg) + "> More</font>", Html.FROM_HTML_MODE_LEGACY))
                captionView.text = moreStringBuilder
            }
        }
        return remainingCaptionText?.toString()
    }

    /**
     * The spans cover exactly the given string with exclusive bounds, so text appended later, such
     * as More or Less, does not take the caption appearance.
     */
    private fun setCaptionStyle(captionString: String, style: Int): SpannableStringBuilder {
        val remaningCaptionStringBuilder = SpannableStringBuilder(captionString)
        remaningCaptionStringBuilder.setSpan(WpTextAppearanceSpan(captionView.context, style), 0, remaningCaptionStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        remaningCaptionStringBuilder.setSpan(GlobalFontAdjustmentSpan(), 0, remaningCaptionStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return remaningCaptionStringBuilder
    }

    override fun unbind() {
        super.unbind()
        // Drops the MediaOnClickListener, which holds the bound item, from the recycled view.
        image.setOnClickListener(null)
    }

}
