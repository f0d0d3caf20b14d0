/*
 * Imports favorited articles from a JSON file in app storage into the article manager.
 * importFavorites reads and parses favorites.json on the calling thread, hands the parsed models
 * to a background AsyncTask, and tries to delete the file on each path after the existence check.
 * The task marks each URL as a favorite through saveFavoriteArticle, whose Rx chain publishes a
 * set of saved URLs on the main thread after each completed save.
 */
package com.dorbeza.migration;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dorbeza.specialsection.ThirdPartyContentManager;
import com.selrator.IMainApp;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class FavoritesMigrator {

    /**
     * Latest set of saved URLs; saveFavoriteArticle copies its current value as a starting point,
     * or starts from an empty set when it holds none.
     */
    private static final BehaviorSubject<Set<String>> savedArticles = BehaviorSubject.create();
    /**
     * Emits, on the main thread, a snapshot set holding one more URL after each completed favorite
     * save.
     */
    private static final PublishSubject<Set<String>> saveArticleResults = PublishSubject.create();

    public static void importFavorites(Context context) {
        if (context == null) {
            return;
        }

        File file = new File(context.getFilesDir(), "favorites.json");

        if (!file.exists()) {
            return;
        }

        String result = ThirdPartyContentManager.loadJSONFromFiles(context, file);

        // An empty file has nothing to import, so it is removed rather than left to be read by a
        // later call.
        if (result.isEmpty()) {
            file.delete();
            return;
        }

        Gson gson = new Gson();
        FavoritedArticleModel[] favoritedArticleModels;
        try {
            favoritedArticleModels = gson.fromJson(result, FavoritedArticleModel[].class);
        } catch (JsonParseException e) {
            // Malformed content cannot be imported. Deleting it keeps it from being read again.
            file.delete();
            return;
        }

        // Parsing is already done, so the task works from the in-memory models and the file can be
        // deleted right away without waiting for the saves.
        new ImportFavoritesTask(context).execute(favoritedArticleModels);

        boolean deleted = file.delete();
        if (!deleted) {
            Log.i("MIGRATOR", "File not deleted");
        }
    }

    private static class ImportFavoritesTask extends AsyncTask<FavoritedArticleModel, Void, Void> {

        /**
         * Built on the creating thread in the constructor and cleared in onPostExecute, so the
         * finished task stops holding the manager.
         */
        Observable<? extends ArticleManager> mArticleManager = null;

        ImportFavoritesTask(Context context) {
            mArticleManager = getArticleManager(context);
        }

        @Override
        protected Void doInBackground(FavoritedArticleModel... favoritedArticleModel) {
            if (mArticleManager == null) {
                return null;
            }

            // Each model starts a separate save chain through saveFavoriteArticle, and contentUrl
            // is passed through as it was parsed.
            for (FavoritedArticleModel model : favoritedArticleModel) {
                FavoritesMigrator.saveFavoriteArticle(mArticleManager, model.contentUrl);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mArticleManager = null;
        }
    }

    private static void saveFavoriteArticle(Observable<? extends ArticleManager> mArticleManagerObservable, String urlString) {
        Set<String> newArticles = savedArticles.getValue();
        // Copying gives each call its own set: two saves started from the same value each emit
        // that value plus only their own URL, e.g. {a} becomes {a,b} and {a,c} rather than
        // {a,b,c}.
        final Set<String> savedSnapshot = newArticles == null ? new HashSet<String>() : new HashSet<String>(newArticles);
        // take(1) on both sides limits the chain to the first manager and the first status result;
        // the outcome is delivered on the main thread.
        mArticleManagerObservable.take(1)
                .flatMap(new Func1<ArticleManager, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(ArticleManager articleManager) {
                        return articleManager.setUserArticleStatus(true, Collections.singletonList(urlString), UserArticleStatus.Type.FAVORITE);
                    }
                }).take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        // Only a completed save adds the URL; errors are dropped, so a failed
                        // favorite is neither retried nor reported.
                        savedSnapshot.add(urlString);
                        saveArticleResults.onNext(savedSnapshot);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });
    }

    private static Observable<? extends ArticleManager> getArticleManager(Context context) {
        // Wraps the manager fetched now from the application's controller; the application context
        // must implement IMainApp or the cast throws ClassCastException.
        return Observable.just(((IMainApp)context.getApplicationContext()).getMainAppController().getArticleManager());
    }

}
