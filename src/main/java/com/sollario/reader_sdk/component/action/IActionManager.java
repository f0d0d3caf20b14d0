/*
 * Routes actions to registered observers; in PSActionManager an observer must also be enabled to
 * receive any, and notify reports whether one handled the action.
 */
package com.sollario.reader_sdk.component.action;

import android.content.Context;

public interface IActionManager {
    void addObserver(IActionListener listener);
    void removeObserver(IActionListener listener);
    void enableObserver(IActionListener listener);
    void disableObserver(IActionListener listener);
    boolean notify(Action action);
    boolean isObserving(IActionListener listener);
    void addDefaultParams(Action action);
    Action translateSystemActionToUserAction(Action action);
    void handleNotSupported(Context context, Action action);
}
