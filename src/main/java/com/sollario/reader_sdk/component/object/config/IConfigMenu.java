package com.sollario.reader_sdk.component.object.config;

/** The config of the side menu: its own header and footer bars. */
public interface IConfigMenu {
    IConfigNavigationBar getHeader();
    IConfigNavigationBar getFooter();
}
