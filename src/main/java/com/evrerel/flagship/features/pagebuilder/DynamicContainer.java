package com.evrerel.flagship.features.pagebuilder;

/**
 * Marks cell views that size their own height; the layout manager measures them unbounded.
 */
public interface DynamicContainer {
}
