/*
 * Contract for code that attaches itself to a BaseApplication through a single install call.
 */
package com.ixtania.plugins;

import com.selrator.BaseApplication;

public interface ApplicationHook {

    void install(BaseApplication application);
}
