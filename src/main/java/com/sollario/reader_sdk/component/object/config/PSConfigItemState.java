package com.sollario.reader_sdk.component.object.config;


public class PSConfigItemState implements Cloneable {
    protected PSConfigAction action;
    protected String label;
    protected String url;
    protected String textColor;
    protected String tintColor;
    protected String backgroundColor;
    protected String fontSize;
    protected boolean hidden;
    protected boolean enabled = true;
    protected boolean overflow;
    protected boolean isSquare;
    protected int priority;
    protected int minWidth;
    protected float heightPercentage;

    public PSConfigAction getAction() { return action; }
    public void setAction(PSConfigAction v) { this.action = v; }
    public String getLabel() { return label; }
    public void setLabel(String v) { this.label = v; }
    public String getUrl() { return url; }
    public void setUrl(String v) { this.url = v; }
    public String getTextColor() { return textColor; }
    public void setTextColor(String v) { this.textColor = v; }
    public String getTintColor() { return tintColor; }
    public void setTintColor(String v) { this.tintColor = v; }
    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String v) { this.backgroundColor = v; }
    public String getFontSize() { return fontSize; }
    public void setFontSize(String v) { this.fontSize = v; }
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
    public float getHeightPercentage() { return heightPercentage; }
    public void setHeightPercentage(float v) { this.heightPercentage = v; }
    public enum ITEM_STATE { DEFAULT, ACTIVE, INACTIVE, CUSTOM, DELETING }

    public PSConfigItemState clone() {
        try {
            return (PSConfigItemState) super.clone();
        } catch (CloneNotSupportedException e) {
            return new PSConfigItemState();
        }
    }

}
