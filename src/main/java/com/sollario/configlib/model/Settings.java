/*
 * Read-only holder for the settings menu: its footer and header ToolbarConfig and its item groups,
 * all set once by the constructor.
 */
package com.sollario.configlib.model;

import com.sollario.reader_sdk.component.object.config.IConfigMenu;

import java.util.List;

/** The settings menu: its header and footer bars and the groups of items it lists. */
public class Settings implements IConfigMenu {
    private final ToolbarConfig footer;
    private final ToolbarConfig header;
    private final List<ItemGroup> itemGroups;

    /**
     * Arguments are stored as given, nulls included; the getters return the same references, so
     * later changes to the list show through getItemGroups.
     */
    public Settings(ToolbarConfig footer, ToolbarConfig header, List<ItemGroup> itemGroups) {
        this.footer = footer;
        this.header = header;
        this.itemGroups = itemGroups;
    }

    @Override
    public ToolbarConfig getFooter() {
        return footer;
    }

    @Override
    public ToolbarConfig getHeader() {
        return header;
    }

    public List<ItemGroup> getItemGroups() {
        return itemGroups;
    }
}
