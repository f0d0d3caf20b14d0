/*
 * Contract for code that installs itself onto the application object.
 */
package com.evrerel.plugins;

import com.selrator.BaseApplication;

public interface ApplicationHook {
    void install(BaseApplication application);
}
