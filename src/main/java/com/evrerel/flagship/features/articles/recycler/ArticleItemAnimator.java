/*
 * Reorders how a RecyclerView draws its children: the children that belong to the open gallery are
 * drawn first, so they sit underneath, then all other children in their normal order, and last the
 * child bound to frontPosition, so it sits on top. The callback returned by
 * getChildDrawingOrderCallback recomputes this order on each call, asking the gallery helper and
 * the adapter positions of the current children.
 */
package com.evrerel.flagship.features.articles.recycler;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Animates the article items. Its drawing order keeps the items of the open gallery under the
 * other items, so gallery images slide in beneath the text, and draws the item at
 * frontPosition (-1 for none) above all others.
 */
public class ArticleItemAnimator extends DefaultItemAnimator {

    /**
     * Used to map a child index to its view holder when deciding each child's drawing slot.
     */
    private final RecyclerView recyclerView;
    private final ArticleContentRecyclerAdapter adapter;
    private final int frontPosition;
    private final GalleryHelper galleryHelper;

    public ArticleItemAnimator(RecyclerView recyclerView, ArticleContentRecyclerAdapter adapter, int frontPosition,
                               GalleryHelper galleryHelper) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.frontPosition = frontPosition;
        this.galleryHelper = galleryHelper;
    }

    /**
     * Must be installed on the same RecyclerView that was passed to the constructor, since the
     * child indices the callback receives are looked up in that view.
     */
    public RecyclerView.ChildDrawingOrderCallback getChildDrawingOrderCallback() {
        return new RecyclerView.ChildDrawingOrderCallback() {
            @Override
            public int onGetChildDrawingOrder(int childCount, int i) {
                // Rebuilds the whole order for every call and returns only slot i; for example,
                // with children 0..3 where 2 is a gallery child and 1 is at frontPosition, the
                // order is 2, 0, 3, 1.
                final int[] order = new int[childCount];
                int next = 0;
                int front = -1;
                for (int c = 0; c < childCount; c++) {
                    if (isGalleryChild(c)) {
                        order[next++] = c;
                    }
                }
                // A gallery child is never promoted to the front, even if it is also at
                // frontPosition, because it was already placed in the first pass.
                for (int c = 0; c < childCount; c++) {
                    if (isGalleryChild(c)) {
                        continue;
                    }
                    if (isFront(c)) {
                        front = c;
                    } else {
                        order[next++] = c;
                    }
                }
                // When no child matched frontPosition, the last slot was already filled by the
                // second pass, so nothing is written here.
                if (front >= 0) {
                    order[next] = front;
                }
                return order[i];
            }
        };
    }

    private boolean isGalleryChild(int childIndex) {
        final RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(childIndex));
        return holder != null && galleryHelper.isActiveGalleryItemHolder(holder);
    }

    private boolean isFront(int childIndex) {
        // A negative frontPosition or one past the adapter's current count means no child is drawn
        // on top.
        if (frontPosition < 0 || frontPosition >= adapter.getItemCount()) {
            return false;
        }
        final RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(childIndex));
        return holder != null && holder.getAdapterPosition() == frontPosition;
    }
}
