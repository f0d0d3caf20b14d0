/*
 * Contract for code that installs itself onto a given activity.
 */
package com.evrerel.plugins;

import android.app.Activity;

public interface ActivityHook {
    void install(Activity activity);
}
