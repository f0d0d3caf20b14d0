/*
 * Passes the item spacing, vertical spacing and edge flag straight to ItemOffsetDecoration and
 * adds nothing of its own.
 */
package com.sollario.readerui.widget

import com.sollario.psreadersdk.widget.ItemOffsetDecoration

open class PSItemOffsetDecoration(itemSpacing: Int, verticalSpacing: Int, includeEdge: Boolean) :
    ItemOffsetDecoration(itemSpacing, verticalSpacing, includeEdge)
