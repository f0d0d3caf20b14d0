package com.sollario.reader_sdk.component.object.config;

/** One navigation bar of the config: how it is drawn and its items. */
public interface IConfigNavigationBar {
    PSConfigGenericViewSettings getSettings();
    PSConfigNavigationBarItems getItems();
}
