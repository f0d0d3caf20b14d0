/*
 * Supplies the saved-articles variant of the user article status list. It gives its title and
 * empty-list texts as string resources and selects the FAVORITE status type, so saved articles are
 * those marked favorite.
 */
package com.evrerel.flagship.features.articles.mypost;

import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.lorvalor.android.articles.R;

public class SavedArticlesFragment extends UserArticleStatusRecyclerFragment {

    @Override
    String getSectionName() {
        return getString(R.string.title_saved);
    }

    @Override
    String getEmptyListTitle() {
        return getString(R.string.no_saved_articles_message);
    }

    @Override
    String getEmptyListDescription() {
        return getString(R.string.how_to_add_saved);
    }

    @Override
    UserArticleStatus.Type getUserArticleStatusType() {
        return UserArticleStatus.Type.FAVORITE;
    }
}
