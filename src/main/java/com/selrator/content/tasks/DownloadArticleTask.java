/*
 * A background task that fetches one article through ContentManager. It is skipped when the
 * article is already cached or the manager declines to run it.
 */
package com.selrator.content.tasks;

import com.selrator.content.ContentManager;

import rx.Observable;

public class DownloadArticleTask extends TaskProcessor.Task {

    private final String articleUrl;
    private ContentManager contentManager;

    public DownloadArticleTask(ContentManager contentManager, String articleUrl, int priority) {
        super("BG/article: " + articleUrl, priority);
        this.contentManager = contentManager;
        this.articleUrl = articleUrl;
    }

    @Override
    public void run() {
        // Errors are turned into an empty stream, and only the first item is awaited. The calling
        // thread blocks until then, and lastOrDefault(null) hides both failure and emptiness.
        contentManager.getArticle(articleUrl, false, true)
                .onErrorResumeNext(Observable.empty())
                .take(1)
                .toBlocking()
                .lastOrDefault(null);
    }

    @Override
    public boolean canRun() {
        // The cache is checked first, and ContentManager has the final say.
        return !contentManager.isCached(articleUrl) && contentManager.canRun(this);
    }

    @Override
    public String toString() {
        return "BG task download article: " + articleUrl;
    }
}
