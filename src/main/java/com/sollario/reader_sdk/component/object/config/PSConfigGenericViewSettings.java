/*
 * Holds drawing settings shared by the reader's views and bars: a background color, overlay and
 * header flags, a column count and three more color values. Every field is public and also has a
 * getter and setter, and both paths read and write the same field.
 */
package com.sollario.reader_sdk.component.object.config;

/** Drawing settings shared by the reader's views: background, overlay mode and header flag. */
public class PSConfigGenericViewSettings implements java.io.Serializable {
    /**
     * Boxed so that null can mean "no color". PSNavigationBarView.setup applies the color only
     * when it is non-null and otherwise keeps the bar's existing background.
     */
    public Integer backgroundColor;
    public boolean navbarOverlayMode;
    public boolean header;
    /**
     * The primitive ints default to 0 when the config does not set them.
     */
    public int columns;
    public int textColor;
    public int buttonColor;
    public int buttonTextColor;

    public Integer getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(Integer v) { this.backgroundColor = v; }
    public boolean getNavbarOverlayMode() { return navbarOverlayMode; }
    public void setNavbarOverlayMode(boolean v) { this.navbarOverlayMode = v; }
    public boolean isHeader() { return header; }
    public void setHeader(boolean v) { this.header = v; }
    public int getColumns() { return columns; }
    public void setColumns(int v) { this.columns = v; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int v) { this.textColor = v; }
    public int getButtonColor() { return buttonColor; }
    public void setButtonColor(int v) { this.buttonColor = v; }
    public int getButtonTextColor() { return buttonTextColor; }
    public void setButtonTextColor(int v) { this.buttonTextColor = v; }
}
