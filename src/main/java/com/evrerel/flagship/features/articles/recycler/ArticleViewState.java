/*
 * Immutable saved position of an article list, made of the article index, scroll position and
 * vertical offset. It is written to and read from a Parcel as three ints in that fixed order. The
 * adapter uses only the scroll position and offset, restoring them once on the current article.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleViewState implements Parcelable {

    private final int articlePosition;
    private final int scrollPosition;
    private final int verticalOffset;

    public ArticleViewState(int item, int scroll, int offset) {
        articlePosition = item;
        scrollPosition = scroll;
        verticalOffset = offset;
    }

    public ArticleViewState() {
        articlePosition = 0;
        scrollPosition = 0;
        verticalOffset = 0;
    }

    /**
     * Reads must follow the order writeToParcel writes, or values land in the wrong fields.
     */
    protected ArticleViewState(Parcel in) {
        articlePosition = in.readInt();
        scrollPosition = in.readInt();
        verticalOffset = in.readInt();
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public int getArticlePosition() {
        return articlePosition;
    }

    public int getVerticalOffset() {
        return verticalOffset;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(articlePosition);
        dest.writeInt(scrollPosition);
        dest.writeInt(verticalOffset);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are set.
        return 0;
    }

    public static final Parcelable.Creator<ArticleViewState> CREATOR = new Creator<ArticleViewState>() {
        @Override
        public ArticleViewState createFromParcel(Parcel source) {
            return new ArticleViewState(source);
        }

        @Override
        public ArticleViewState[] newArray(int size) {
            return new ArticleViewState[size];
        }
    };
}
