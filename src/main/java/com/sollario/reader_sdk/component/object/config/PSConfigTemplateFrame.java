/*
 * Holds the template layout values for each orientation and device class. For every portrait or
 * landscape, phone or tablet combination there are section top and bottom paddings, an auto-grow
 * switch with its maximum, and an auto-shrink switch, plus one article top spacing and one article
 * bottom spacing. It holds data only.
 */
package com.sollario.reader_sdk.component.object.config;

/** Paddings, spacings and the auto grow / shrink rules of template sections and articles. */
public class PSConfigTemplateFrame implements java.io.Serializable {
    /**
     * A two-value switch used for the auto-grow and auto-shrink settings.
     */
    public enum Option { Enabled, Disabled }

    public float sectionTopPaddingPortraitTablet;
    public float sectionBottomPaddingPortraitTablet;
    public float sectionTopPaddingPortraitPhone;
    public float sectionBottomPaddingPortraitPhone;
    public float sectionTopPaddingLandscapeTablet;
    public float sectionBottomPaddingLandscapeTablet;
    public float sectionTopPaddingLandscapePhone;
    public float sectionBottomPaddingLandscapePhone;
    /**
     * Each auto-grow and auto-shrink switch defaults to Disabled, and every float defaults to 0
     * when it is not set.
     */
    public Option sectionAutoGrowPortraitPhone = Option.Disabled;
    public Option sectionAutoGrowPortraitTablet = Option.Disabled;
    public Option sectionAutoGrowLandscapePhone = Option.Disabled;
    public Option sectionAutoGrowLandscapeTablet = Option.Disabled;
    public float sectionAutoGrowMaximumPortraitPhone;
    public float sectionAutoGrowMaximumPortraitTablet;
    public float sectionAutoGrowMaximumLandscapePhone;
    public float sectionAutoGrowMaximumLandscapeTablet;
    public Option sectionAutoShrinkPortraitPhone = Option.Disabled;
    public Option sectionAutoShrinkPortraitTablet = Option.Disabled;
    public Option sectionAutoShrinkLandscapePhone = Option.Disabled;
    public Option sectionAutoShrinkLandscapeTablet = Option.Disabled;
    public float articleTopSpacing;
    public float articleBottomSpacing;
}
