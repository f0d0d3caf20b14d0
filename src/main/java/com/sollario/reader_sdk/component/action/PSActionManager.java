package com.sollario.reader_sdk.component.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Hands each action to the enabled observers, newest first, until one handles it. */
public class PSActionManager implements IActionManager {
    protected final IReaderManager mReaderManager;
    protected final List<IActionListener> mObservers = new ArrayList<>();
    protected final Set<IActionListener> mEnabled = new HashSet<>();

    public PSActionManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    @Override
    public synchronized void addObserver(IActionListener listener) {
        if (listener != null && !mObservers.contains(listener)) mObservers.add(listener);
    }

    @Override
    public synchronized void removeObserver(IActionListener listener) {
        mObservers.remove(listener);
        mEnabled.remove(listener);
    }

    @Override
    public synchronized void enableObserver(IActionListener listener) {
        if (listener != null) mEnabled.add(listener);
    }

    @Override
    public synchronized void disableObserver(IActionListener listener) {
        mEnabled.remove(listener);
    }

    @Override
    public synchronized boolean isObserving(IActionListener listener) {
        return listener != null && mObservers.contains(listener) && mEnabled.contains(listener);
    }

    @Override
    public boolean notify(final Action action) {
        if (action == null) return false;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> notify(action));
            return false;
        }
        List<IActionListener> observers;
        synchronized (this) {
            observers = new ArrayList<>(mObservers);
        }
        for (int i = observers.size() - 1; i >= 0; i--) {
            IActionListener l = observers.get(i);
            if (!mEnabled.contains(l)) continue;
            try {
                if (l.handleAction(action)) return true;
            } catch (Throwable e) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, "PSActionManager", e));
            }
        }
        return false;
    }

    @Override
    public void addDefaultParams(Action action) {
        if (action == null || mReaderManager == null || mReaderManager.getReader() == null) return;
        mReaderManager.getReader().addDefaultParams(action);
    }

    /** A system toggle maps to the action a user would trigger; other actions stay as they are. */
    @Override
    public Action translateSystemActionToUserAction(Action action) {
        if (action == null || action.getName() == null) return action;
        switch (action.getName()) {
            case UPDATED_FIT_TO_WIDTH: return new Action(Action.ActionName.TOGGLE_FIT_TO_WIDTH, action.getOrigin());
            case BOOKMARK_ADDED:
            case BOOKMARK_REMOVED: return new Action(Action.ActionName.ADD_BOOKMARK, action.getOrigin());
            default: return action;
        }
    }

    @Override
    public void handleNotSupported(Context context, Action action) {
        if (context != null) {
            Toast.makeText(context, "Not supported", Toast.LENGTH_SHORT).show();
        }
    }
}
