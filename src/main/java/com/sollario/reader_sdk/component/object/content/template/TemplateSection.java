/*
 * A section of an edition: colour, start page, target, logo url, its pages and a list of edition
 * strings. Its guid is the inherited id, so setSectionGuid and the id constructor set the same
 * value. TemplateEdition.getSectionForIndex compares startPage with 1-based page numbers.
 */
package com.sollario.reader_sdk.component.object.content.template;

import java.util.List;
import java.util.ArrayList;

public class TemplateSection extends com.sollario.reader_sdk.component.object.content.BaseContent {
    protected String colour;
    /**
     * 1-based: TemplateEdition compares it with index + 1, so a section starting on the first page
     * has startPage 1.
     */
    protected int startPage;
    protected String target;
    protected String logoUrl;
    /**
     * Both lists start empty and non-null, and setters replace them whole.
     */
    protected List<TemplatePage> pages = new ArrayList<>();
    protected List<String> editions = new ArrayList<>();

    public String getColour() { return colour; }
    public void setColour(String v) { this.colour = v; }
    public int getStartPage() { return startPage; }
    public void setStartPage(int v) { this.startPage = v; }
    public String getTarget() { return target; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String v) { this.logoUrl = v; }
    /** The section's guid, which is its id. */
    public String getSectionGuid() { return id; }
    /**
     * Overwrites id itself, so the section's id changes too.
     */
    public void setSectionGuid(String v) { this.id = v; }
    public void setTarget(String v) { this.target = v; }
    public List<TemplatePage> getPages() { return pages; }
    public void setPages(List<TemplatePage> v) { this.pages = v; }
    public List<String> getEditions() { return editions; }
    public void setEditions(List<String> v) { this.editions = v; }
    public TemplateSection() {
    }

    public TemplateSection(String id) {
        super(id);
    }

}
