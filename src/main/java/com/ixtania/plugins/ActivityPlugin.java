/*
 * Base for activity-scoped plugins. Every lifecycle and menu callback is an empty default, and
 * each boolean menu callback returns false. CompositeActivity invokes these methods after the
 * framework's own handling, so a subclass overrides only the events it needs.
 */
package com.ixtania.plugins;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class ActivityPlugin {

    public void onCreate(Bundle savedInstanceState) {

    }

    public void setContentView(int layoutResID) {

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

    /**
     * Returning false adds nothing to CompositeActivity's combined result. Only a plugin returning
     * true changes what the activity reports.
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
