/*
 * Base plugin whose callbacks mirror activity lifecycle, layout and options-menu events, all empty
 * by default so subclasses override only what they need. CompositeActivity forwards each matching
 * event to every registered plugin after running its own super call.
 */
package com.evrerel.plugins;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class ActivityPlugin {
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onBackPressed() {

    }

    public void setContentView(int layoutResID) {

    }

    /**
     * Returning false by default means a plugin adds nothing to the OR-combined result
     * CompositeActivity returns for the menu callbacks.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }
}
