/*
 * A background task that refreshes one section page through ContentManager and blocks until the
 * first result or until the stream ends.
 */
package com.selrator.content.tasks;

import com.selrator.content.ContentManager;

import rx.Observable;

public class DownloadSectionTask extends TaskProcessor.Task {

    private final String section;
    private ContentManager contentManager;

    public DownloadSectionTask(ContentManager contentManager, String section, int priority) {
        super("BG/section: " + section, priority);
        this.contentManager = contentManager;
        this.section = section;
    }

    @Override
    public void run() {
        // Errors are swallowed into an empty stream, and only the first emitted page is awaited
        // before run returns.
        contentManager.updatePage(section, false)
                .onErrorResumeNext(Observable.empty())
                .take(1)
                .toBlocking()
                .lastOrDefault(null);
    }

    @Override
    public String toString() {
        return "BG task download section: " + section;
    }

    @Override
    public boolean canRun() {
        // Unlike the article and image tasks, this task has no cache or connectivity check of its
        // own.
        return true;
    }
}
