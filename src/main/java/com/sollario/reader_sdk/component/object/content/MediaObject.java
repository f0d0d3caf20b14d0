package com.sollario.reader_sdk.component.object.content;


public class MediaObject extends BaseContent {
    protected int pageNumber;
    protected String editionGuid;
    protected double x;
    protected double y;
    protected double width;
    protected double height;
    protected String target;
    protected String mediaType;
    protected String title;

    public int getPageNumber() { return pageNumber; }
    public void setPageNumber(int v) { this.pageNumber = v; }
    public String getEditionGuid() { return editionGuid; }
    public void setEditionGuid(String v) { this.editionGuid = v; }
    public double getX() { return x; }
    public void setX(double v) { this.x = v; }
    public double getY() { return y; }
    public void setY(double v) { this.y = v; }
    public double getWidth() { return width; }
    public void setWidth(double v) { this.width = v; }
    public double getHeight() { return height; }
    public void setHeight(double v) { this.height = v; }
    public String getTarget() { return target; }
    public void setTarget(String v) { this.target = v; }
    public String getMediaType() { return mediaType; }
    public void setMediaType(String v) { this.mediaType = v; }
    public String getTitle() { return title; }
    public void setTitle(String v) { this.title = v; }

}
