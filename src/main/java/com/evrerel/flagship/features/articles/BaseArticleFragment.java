/*
 * Abstract fragment that gets its article manager from the host activity. onAttach requires the
 * activity to implement ArticleManagerProvider and keeps it, onDetach drops it, and
 * getArticleManager forwards to it, so subclasses may call getArticleManager only between attach
 * and detach.
 */
package com.evrerel.flagship.features.articles;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import rx.Observable;

public abstract class BaseArticleFragment extends Fragment {

    protected ArticleManagerProvider articleManagerProvider;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof ArticleManagerProvider)) {
            throw new IllegalArgumentException(
                    String.format("Context must implement %s interface to use this fragment", ArticleManagerProvider.class.getName())
            );
        }

        this.articleManagerProvider = (ArticleManagerProvider) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the reference stops the detached fragment from holding on to its former
        // activity.
        this.articleManagerProvider = null;
    }

    protected Observable<? extends ArticleManager> getArticleManager() {
        return articleManagerProvider.getArticleManager();
    }
}
