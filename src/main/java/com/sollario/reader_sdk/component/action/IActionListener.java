/*
 * Returns true when the action is handled, which ends delivery unless forceNotify is set.
 */
package com.sollario.reader_sdk.component.action;

public interface IActionListener {
    boolean handleAction(Action action);
}
