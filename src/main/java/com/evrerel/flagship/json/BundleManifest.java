/*
 * Immutable manifest of a named bundle: a list of image resources plus separate resource entries
 * for layout, data, index, manifest and bundle. The constructor fixes every value. Only the image
 * list is guarded against null when read.
 */
package com.evrerel.flagship.json;

import java.util.Collections;
import java.util.List;

/**
 * POJO for a bundle manifest
 */
public class BundleManifest {
    private final String name;
    private final List<ImageResourceManifest> images;
    private final ResourceManifest layout;
    private final ResourceManifest data;
    private final ResourceManifest index;
    private final ResourceManifest manifest;
    private final ResourceManifest bundle;

    /**
     * Keeps the given list reference as is, so later changes to the caller's list show through
     * getImages. Resource arguments may be null and are returned unchanged.
     */
    public BundleManifest(String name, List<ImageResourceManifest> images, ResourceManifest layout,
            ResourceManifest data, ResourceManifest index, ResourceManifest manifest,
            ResourceManifest bundle) {
        this.name = name;
        this.images = images;
        this.layout = layout;
        this.data = data;
        this.index = index;
        this.manifest = manifest;
        this.bundle = bundle;
    }

    public String getName() {
        return name;
    }

    public List<ImageResourceManifest> getImages() {
        // A null image list becomes an unmodifiable empty list. Callers can iterate it without a
        // null check but must not add to it.
        return images == null ? Collections.<ImageResourceManifest> emptyList() : images;
    }

    public ResourceManifest getLayout() {
        return layout;
    }

    public ResourceManifest getData() {
        return data;
    }

    public ResourceManifest getIndex() {
        return index;
    }

    public ResourceManifest getManifest() {
        return manifest;
    }

    public ResourceManifest getBundle() {
        return bundle;
    }
}
