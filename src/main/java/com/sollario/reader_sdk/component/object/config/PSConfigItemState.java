/*
 * Holds the settings of one item in one state: the tap action, label, image URL, colors, margins,
 * font size and layout flags. PSNavigationBarView reads the URL to load images and the action and
 * enabled flag to handle taps. PSNavigationBarItemView.bind reads the hidden and enabled flags.
 * clone makes a shallow copy of the whole state.
 */
package com.sollario.reader_sdk.component.object.config;


public class PSConfigItemState implements Cloneable {
    protected PSConfigAction action;
    protected String label;
    protected String url;
    protected int textColor;
    protected int tintColor;
    protected int backgroundColor;
    protected boolean isCustom;
    /**
     * The margins are public fields without accessors, unlike the other fields.
     */
    public int mMarginLeft;
    public int mMarginTop;
    public int mMarginRight;
    public int mMarginBottom;
    protected int fontSize;
    protected boolean hidden;
    /**
     * Enabled defaults to true, so a state that never sets it can be tapped.
     */
    protected boolean enabled = true;
    protected boolean overflow;
    protected boolean isSquare;
    protected int priority;
    protected int minWidth;
    protected int heightPercentage;

    public PSConfigAction getAction() { return action; }
    public void setAction(PSConfigAction v) { this.action = v; }
    public String getLabel() { return label; }
    public void setLabel(String v) { this.label = v; }
    public String getUrl() { return url; }
    public void setUrl(String v) { this.url = v; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int v) { this.textColor = v; }
    public int getTintColor() { return tintColor; }
    public void setTintColor(int v) { this.tintColor = v; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int v) { this.backgroundColor = v; }
    public boolean isCustom() { return isCustom; }
    public void setCustom(boolean v) { this.isCustom = v; }
    public int getFontSize() { return fontSize; }
    public void setFontSize(int v) { this.fontSize = v; }
    public boolean getHidden() { return hidden; }
    public void setHidden(boolean v) { this.hidden = v; }
    public boolean getEnabled() { return enabled; }
    public void setEnabled(boolean v) { this.enabled = v; }
    public boolean getOverflow() { return overflow; }
    public void setOverflow(boolean v) { this.overflow = v; }
    public boolean isSquare() { return isSquare; }
    public void setSquare(boolean v) { this.isSquare = v; }
    public void setIsSquare(boolean v) { this.isSquare = v; }
    public int getPriority() { return priority; }
    public void setPriority(int v) { this.priority = v; }
    public int getMinWidth() { return minWidth; }
    public void setMinWidth(int v) { this.minWidth = v; }
    public int getHeightPercentage() { return heightPercentage; }
    public void setHeightPercentage(int v) { this.heightPercentage = v; }
    /**
     * Used as the keys of an item's states map and passed to setCurrentState to switch an item
     * between states.
     */
    public enum ITEM_STATE { DEFAULT, ACTIVE, INACTIVE, CUSTOM, DELETING }

    public PSConfigItemState clone() {
        try {
            // The copy is shallow: the copy and the original share the same action object, so
            // changing its args through one changes the other.
            return (PSConfigItemState) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot run, because the class implements Cloneable and Object.clone therefore does
            // not throw. It would return a default state, not a copy.
            return new PSConfigItemState();
        }
    }

}
