package com.evrerel.flagship.features.articles.models;

/**
 * This class saves the TextBlock information
 * start: index used to get the first
 * paragraph in the TextBlock.
 * paragraphCount: total paragraphs of the textblock
 */
public class TextBlockInfo {
    /**
     * start and paragraphCount default to 0, an empty block at the beginning.
     */
    public String type;
    public int start = 0;
    public int paragraphCount = 0;
}
