/*
 * Supplies the reading-history variant of the user article status list. It gives the section
 * title, the empty-list title and description as string resources, and the READING_HISTORY status
 * type for the base fragment to use.
 */
package com.evrerel.flagship.features.articles.mypost;

import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.lorvalor.android.articles.R;

public class ReadingHistoryFragment extends UserArticleStatusRecyclerFragment {

    public static final int READING_HISTORY_LIMIT = 10;

    @Override
    String getSectionName() {
        return getString(R.string.title_history);
    }

    @Override
    String getEmptyListTitle() {
        return getString(R.string.no_reading_history);
    }

    @Override
    String getEmptyListDescription() {
        return getString(R.string.how_add_history);
    }

    @Override
    UserArticleStatus.Type getUserArticleStatusType() {
        return UserArticleStatus.Type.READING_HISTORY;
    }
}
