/*
 * Opens a page's media object in one of two ways. A LINK (compared case-insensitively) that has a
 * target, when a context is given, goes to an external ACTION_VIEW activity. Every other case
 * becomes an OPEN_MEDIA_OBJ action, carrying the object and the page index, sent through the
 * reader manager's action manager. This includes a LINK that has no target or no context.
 */
package com.sollario.reader_sdk.component.content;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.MediaObject;

/** Opens a page's media object: links in the browser, other media through an OPEN_MEDIA_OBJ action. */
public class PSMediaLoader {
    protected final IReaderManager mReaderManager;

    public PSMediaLoader(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    public void loadMediaObject(Context context, MediaObject mediaObject, Object extra, int index) {
        if (mediaObject == null) return;
        if ("LINK".equalsIgnoreCase(mediaObject.getMediaType()) && mediaObject.getTarget() != null && context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaObject.getTarget()));
            // Starting an activity from a context that is not an Activity, such as the application
            // context, requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // No app can handle this link.
            }
            // When no app can open the link, the method returns here without falling back to the
            // action.
            return;
        }
        Action action = new Action(Action.ActionName.OPEN_MEDIA_OBJ, "PSMediaLoader");
        action.addParam(Action.ActionParam.MEDIA_OBJECT, mediaObject);
        action.addParam(Action.ActionParam.PAGE_INDEX, index);
        mReaderManager.getActionManager().notify(action);
    }
}
