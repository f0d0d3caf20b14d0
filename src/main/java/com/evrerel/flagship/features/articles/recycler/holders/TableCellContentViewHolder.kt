/*
 * Renders one table cell in a grid: it turns the cell's HTML into text with clickable links and
 * the app's text appearance, colours it as a header or body cell, and caps its width at a number
 * of column widths. That number comes from the grid's span lookup for this holder's position, so
 * bind needs the GridLayoutManager that lays out the cell. The text and its container get the same
 * background colour.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.features.articles.models.TableCellModel
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.evrerel.text.GlobalFontAdjustmentSpan
import com.evrerel.text.WpTextAppearanceSpan
import com.lorvalor.android.articles.R
import kotlin.math.ceil

class TableCellContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tableCellText: TextView = itemView.findViewById(R.id.table_row_text)

    private val cellContainer: LinearLayout =
        itemView.findViewById(R.id.table_cell_container)

    // Column width in pixels.
    private val columnWidthInPx = itemView.context.resources.getDimension(R.dimen.table_column_width).toInt()

    /**
     * Divides by screen density and truncates; for example, 300 px at density 2.0 gives 150.
     */
    private val columnWidthInDp = pxToDp(columnWidthInPx)

    fun bind(tableContent: TableCellModel, helper: RecyclerAdapterHelper, gridLayoutManager: GridLayoutManager) {
        // The span is looked up at this holder's adapter position, so the lookup and the adapter
        // must agree on positions.
        var spanToTakeForCell = gridLayoutManager.spanSizeLookup.getSpanSize(getAdapterPosition())

        if (spanToTakeForCell > 1) {
            // Spans above one are halved and rounded up: 2 becomes 1, 3 becomes 2 and 5 becomes 3,
            // while 1 stays as it is.
            spanToTakeForCell = ceil(spanToTakeForCell / 2.0).toInt()
        }

        // A null header flag counts as a body cell.
        val isHeader: Boolean = tableContent.isHeader ?: false

        val headerBackgroundColor: Int =
            itemView.context.resources.getColor(R.color.table_header_background_color)

        val bodyBackgroundColor: Int =
            itemView.context.resources.getColor(R.color.table_background_color)

        if (isHeader) {
            cellContainer.setBackgroundColor(headerBackgroundColor)
        } else {
            cellContainer.setBackgroundColor(bodyBackgroundColor)
        }
        val content: String = tableContent.content

        // FROM_HTML_MODE_COMPACT parses the HTML into a Spanned before links and styling are added
        // on top.
        val cellText: SpannableStringBuilder =
            buildCellTextWithStyling(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT), helper)

        val textHorizontalMarginsInDpi =
            itemView.context.resources.getDimension(R.dimen.table_text_horizontal_margins).toInt()

        val textVerticalMarginsInDpi =
            itemView.context.resources.getDimension(R.dimen.table_text_vertical_margins).toInt()

        tableCellText.text = cellText
        // LinkMovementMethod makes the clickable spans respond to taps.
        tableCellText.movementMethod = LinkMovementMethod.getInstance()

        // The layout params wrap the content, and the margins are set on them before they are
        // assigned at the end.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        )

        tableCellText.textAlignment = View.TEXT_ALIGNMENT_TEXT_START

        // Example: after halving to 2, with a 100 px column, the text may reach 200 px before it
        // wraps.
        tableCellText.maxWidth = columnWidthInPx * spanToTakeForCell

        tableCellText.setBackgroundColor(if (isHeader) headerBackgroundColor else bodyBackgroundColor)

        params.setMargins(
            textHorizontalMarginsInDpi,
            textVerticalMarginsInDpi,
            textHorizontalMarginsInDpi,
            textVerticalMarginsInDpi,
        )

        tableCellText.layoutParams = params
    }

    private fun buildCellTextWithStyling(
        cellText: CharSequence,
        helper: RecyclerAdapterHelper,
    ): SpannableStringBuilder {
        val cellTextSpan: SpannableStringBuilder = helper.makeLinkClickable(cellText)
        // Apply a font style.
        val textStyleResId: Int = helper.textItemStyle

        // Both spans cover the whole text from 0 to its length; with EXCLUSIVE_EXCLUSIVE, text
        // inserted later at either edge is not covered.
        cellTextSpan.setSpan(
            WpTextAppearanceSpan(itemView.context, textStyleResId),
            0,
            cellTextSpan.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )

        // Apply the global font size adjustment.
        cellTextSpan.setSpan(
            GlobalFontAdjustmentSpan(),
            0,
            cellTextSpan.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )

        return cellTextSpan
    }

    private fun pxToDp(px: Int): Int {
        // Truncates toward zero, so a fraction of a dp is dropped.
        return (px / itemView.context.resources.displayMetrics.density).toInt()
    }
}
