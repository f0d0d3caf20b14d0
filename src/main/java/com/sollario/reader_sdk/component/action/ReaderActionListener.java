package com.sollario.reader_sdk.component.action;

public class ReaderActionListener implements IActionListener {
    @Override
    public boolean handleAction(Action action) {
        return false;
    }

    /** Adds this listener's own params to actions being sent (see IActionManager.addDefaultParams). */
    public void addParams(Action action) {
    }
}
