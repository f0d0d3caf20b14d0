// Stand-in for the Brightcove player SDK's BrightcoveMediaController (the Brightcove SDK is not
// served here): keeps the show/hide state of the controls.
package com.brightcove.player.mediacontroller;

public class BrightcoveMediaController {
    private int showHideTimeout = 3000;
    private boolean showing;

    public void setShowHideTimeout(int timeout) {
        this.showHideTimeout = timeout;
    }

    public int getShowHideTimeout() {
        return showHideTimeout;
    }

    public void show() {
        showing = true;
    }

    public void hide() {
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    public void removeListeners() {
    }
}
