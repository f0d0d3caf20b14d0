/*
 * Carries what a download started from an archive list row needs to reach that row again: the
 * content, its adapter position, view holder and progress listener. It is a plain holder with no
 * checks, and every field is null or 0 until set.
 */
package com.sollario.reader_sdk.component.object.packet;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.IContent;

/** What a download started from an archive row needs to find the row again: the content, its position, holder and listener. */
public class ArchiveDownloadPacket {
    protected IContent mContent;
    /**
     * Just the int stored at setup; nothing here updates it if the list changes.
     */
    protected int mPosition;
    protected IContentManager.IContentProgressListener<IContent> mProgressListener;
    /**
     * Kept with the position so progress can be shown on the row's view.
     */
    protected RecyclerView.ViewHolder mViewHolder;

    public IContent getContent() { return mContent; }
    public void setContent(IContent content) { mContent = content; }
    public int getPosition() { return mPosition; }
    public void setPosition(int position) { mPosition = position; }
    public IContentManager.IContentProgressListener<IContent> getProgressListener() { return mProgressListener; }
    public void setProgressListener(IContentManager.IContentProgressListener<IContent> listener) { mProgressListener = listener; }
    public RecyclerView.ViewHolder getViewHolder() { return mViewHolder; }
    public void setViewHolder(RecyclerView.ViewHolder holder) { mViewHolder = holder; }
}
