/*
 * Lays out a media item beside flowing text inside one ArticleFlowableView. The wrapped holder
 * binds the media, and an internal TextContentViewHolder built over the same view binds the text.
 * The flowable view takes the media item's float position before either of them binds.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.util.Log;
import android.view.View;

import com.evrerel.flagship.features.articles.models.HalfWidthContentItem;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.view.ArticleFlowableView;

public class SideContentViewHolder extends ArticleContentViewHolder {
    private static final String TAG = "SideContentViewHolder";
    private final ArticleFlowableView flowableView;
    private final TextContentViewHolder textContentViewHolder;
    private final ArticleContentViewHolder sideHolder;

    public SideContentViewHolder(View itemView, ArticleContentViewHolder sideHolder) {
        super(itemView);
        // The item view must be an ArticleFlowableView; any other view fails this cast with a
        // ClassCastException at construction.
        this.flowableView = (ArticleFlowableView) itemView;
        textContentViewHolder = new TextContentViewHolder(flowableView);
        this.sideHolder = sideHolder;
    }

    @Override
    public void bind(Object item, int position, RecyclerAdapterHelper helper) {
        super.bind(item, position, helper);
        if (item instanceof HalfWidthContentItem) {
            HalfWidthContentItem halfWidthContentItem = (HalfWidthContentItem) item;
            Object sideItem = halfWidthContentItem.getObj();
            if(sideItem instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) sideItem;
                flowableView.setFloatPosition(mediaItem.getFloatPosition());
                sideHolder.bind(sideItem, position, helper);
                textContentViewHolder.bind(halfWidthContentItem.getText(), position, helper);
                flowableView.setText(halfWidthContentItem.getText());
            } else {
                // Items of other types, at either level, are only logged, and the views keep
                // whatever the previous bind put in them.
                Log.d(TAG, "Nested item is not a media item");
            }
        } else {
            Log.d(TAG, "Item is not a half width content item");
        }
    }
}
