/*
 * Builds a slash-separated path for an item by searching a page layout's regions in a fixed order.
 * It descends depth-first into any Container children and records each list position. A match
 * gives a path such as /regionsContainer/mainRegion/items/2/items/0.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.text.TextUtils;

import com.evrerel.flagship.features.sections.model.Container;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.Region;
import com.evrerel.flagship.features.sections.model.RegionsContainer;

import java.util.List;

/**
 *
 * Generates pathIds from item in article.
 *
 */
public class ItemIdGenerator {
    private final PageBuilderAPIResponse layout;

    public ItemIdGenerator(PageBuilderAPIResponse layout) {
        this.layout = layout;
    }

    public PageBuilderAPIResponse getLayout() {
        return layout;
    }

    /**
     * Returns an empty string for a null item and null when the item is not found. Regions are
     * tried top, then middle, then bottom, and the first match wins, so an item present twice gets
     * the path of the earlier region.
     */
    public String getItemId(Item item) {
        if (item == null) {
            return "";
        }
        RegionsContainer container = layout.getRegionsContainer();
        String currentPath = makePath("", "regionsContainer");
        String result;
        // top
        result = findItemInRegion(container.getTopRegion(), makePath(currentPath, "topRegion"), item);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        result = findItemInRegion(container.getTopFurniture(), makePath(currentPath, "topFurniture"), item);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        // middle
        result = findItemInRegion(container.getRightRail(), makePath(currentPath, "rightRail"), item);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        result = findItemInRegion(container.getMainRegion(), makePath(currentPath, "mainRegion"), item);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        // bottom
        result = findItemInRegion(container.getBottomRegion(), makePath(currentPath, "bottomRegion"), item);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        result = findItemInRegion(container.getBottomFurniture(), makePath(currentPath, "bottomFurniture"), item);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return null;
    }

    private String makePath(String currentPath, String pathElements) {
        return currentPath + "/" + pathElements;
    }

    private String findItemInRegion(Region region, String currentPath, Item item) {
        return region == null ? null : findItem(region.getItems(), currentPath, item);
    }

    private String findItemInContainer(Container container, String currentPath, Item item) {
        return container == null ? null : findItem(container.getItems(), currentPath, item);
    }

    /**
     * A child is compared with equals before it is searched, so a matching container is reported
     * itself rather than one of its children. Earlier siblings are searched fully before later
     * ones.
     */
    private String findItem(List<Item> items, String currentPath, Item item) {
        if (items == null) {
            return null;
        }
        String currentPathItems = makePath(currentPath, "items");
        for (int i = 0; i < items.size(); i++) {
            Item child = items.get(i);
            if (item.equals(child)) {
                return makePath(currentPathItems, i + "");
            } else if (child instanceof Container) {
                // The child's own index path becomes the prefix for its items.
                String result = findItemInContainer((Container) child, makePath(currentPathItems, i + ""), item);
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }
        }
        return null;
    }
}
