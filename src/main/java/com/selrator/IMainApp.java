/*
 * Implemented by the Application so that code can reach the controller and config manager.
 */
package com.selrator;

import com.selrator.config.IConfigManager;

public interface IMainApp {

    MainAppController getMainAppController();

    IConfigManager getConfigManager();

}
