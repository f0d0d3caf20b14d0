/*
 * Dispatches actions to observers on the main thread. Observers are kept in registration order and
 * tried newest first, but only while enabled, so addObserver alone delivers nothing until
 * enableObserver. An action that no observer handled and that allows waiting is parked, and each
 * later enableObserver replays the parked actions to that listener and drops the ones it handles.
 * Lists are copied under the lock before callbacks run, so listeners can add or remove observers
 * from inside handleAction.
 */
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
    /**
     * Registration order; notify walks it from the end, so the observer added last gets the first
     * chance.
     */
    protected final List<IActionListener> mObservers = new ArrayList<>();
    /**
     * Kept apart from mObservers: a listener can be registered yet disabled, and enabling one that
     * was never added puts it only here, where notify never looks.
     */
    protected final Set<IActionListener> mEnabled = new HashSet<>();
    /**
     * Parked actions stay until some newly enabled listener handles them.
     */
    protected final List<Action> mWaiting = new ArrayList<>();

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
    public void enableObserver(IActionListener listener) {
        List<Action> waiting;
        synchronized (this) {
            if (listener == null) return;
            mEnabled.add(listener);
            // Copied so the replay runs outside the lock and listeners can call back into this
            // manager.
            waiting = new ArrayList<>(mWaiting);
        }
        for (Action action : waiting) {
            try {
                // The replay ignores forceNotify: each handled action is removed so later enables
                // skip it, and unhandled ones stay parked.
                if (listener.handleAction(action)) {
                    synchronized (this) {
                        mWaiting.remove(action);
                    }
                }
            } catch (Throwable e) {
                // A throwing listener is reported, and the replay goes on with the next action.
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, "PSActionManager", e));
            }
        }
    }

    @Override
    public synchronized void disableObserver(IActionListener listener) {
        mEnabled.remove(listener);
    }

    @Override
    public synchronized boolean isObserving(IActionListener listener) {
        // True only when the listener is both registered and enabled.
        return listener != null && mObservers.contains(listener) && mEnabled.contains(listener);
    }

    @Override
    public boolean notify(final Action action) {
        if (action == null) return false;
        // Calls from other threads are re-posted to the main looper and return false at once, so
        // such callers never learn whether a listener handled the action.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> notify(action));
            return false;
        }
        List<IActionListener> observers;
        synchronized (this) {
            observers = new ArrayList<>(mObservers);
        }
        boolean handled = false;
        // With A added before B, B gets the action first, and A gets it only if B returns false, B
        // throws or forceNotify is set.
        for (int i = observers.size() - 1; i >= 0; i--) {
            IActionListener l = observers.get(i);
            // Enablement is checked per listener, so a listener disabled by an earlier one during
            // this pass is skipped.
            synchronized (this) { if (!mEnabled.contains(l)) continue; }
            try {
                if (l.handleAction(action)) {
                    handled = true;
                    if (!action.forceNotify) break;
                }
            } catch (Throwable e) {
                // An exception counts as not handled, and delivery continues with older observers.
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, "PSActionManager", e));
            }
        }
        // A handled action is never parked, even with forceNotify set.
        if (!handled && action.isAllowWaiting()) {
            synchronized (this) {
                mWaiting.add(action);
            }
        }
        return handled;
    }

    @Override
    public void addDefaultParams(Action action) {
        if (action == null) return;
        // The reader adds its params first, then each enabled ReaderActionListener in registration
        // order, so a later listener's value for the same param overwrites an earlier one.
        if (mReaderManager != null && mReaderManager.getReader() != null) mReaderManager.getReader().addDefaultParams(action);
        List<IActionListener> observers;
        synchronized (this) {
            observers = new ArrayList<>(mObservers);
        }
        for (IActionListener l : observers) {
            if (l instanceof ReaderActionListener && isObserving(l)) ((ReaderActionListener) l).addParams(action);
        }
    }

    /** A system toggle maps to the action a user would trigger; other actions stay as they are. */
    @Override
    public Action translateSystemActionToUserAction(Action action) {
        // The new action keeps only the origin; the original params and flags are not carried
        // over.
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
            // Without a context nothing is shown.
            Toast.makeText(context, "Not supported", Toast.LENGTH_SHORT).show();
        }
    }
}
