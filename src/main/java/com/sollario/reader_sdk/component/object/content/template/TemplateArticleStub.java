/*
 * A TemplateArticle that also carries an integer box, x and y with width and height, each read and
 * written through plain accessors and starting at 0.
 */
package com.sollario.reader_sdk.component.object.content.template;


public class TemplateArticleStub extends TemplateArticle {
    protected int x;
    protected int y;
    protected int width;
    protected int height;

    public int getX() { return x; }
    public void setX(int v) { this.x = v; }
    public int getY() { return y; }
    public void setY(int v) { this.y = v; }
    public int getWidth() { return width; }
    public void setWidth(int v) { this.width = v; }
    public int getHeight() { return height; }
    public void setHeight(int v) { this.height = v; }
    public TemplateArticleStub() {
    }

    public TemplateArticleStub(String id) {
        // Hands the id to TemplateArticle's constructor; the box fields stay 0 until set.
        super(id);
    }

}
