package com.evrerel.flagship.features.pagebuilder.holders;

/**
 * Marks holders of style rows (labels, borders, progress) that hold no story, so they are not
 * counted as visible content.
 */
public interface StyleHolder {
}
