/*
 * Contract for code that attaches itself to an Activity through a single install call.
 */
package com.ixtania.plugins;

import android.app.Activity;

public interface ActivityHook {

    void install(Activity activity);
}
