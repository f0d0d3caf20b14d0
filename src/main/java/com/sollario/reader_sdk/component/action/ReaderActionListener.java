package com.sollario.reader_sdk.component.action;

public class ReaderActionListener implements IActionListener {
    @Override
    public boolean handleAction(Action action) {
        return false;
    }
}
