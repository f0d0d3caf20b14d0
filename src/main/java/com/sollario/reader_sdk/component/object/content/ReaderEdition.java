package com.sollario.reader_sdk.component.object.content;

import com.sollario.reader_sdk.component.listener.IBrowsable;

/**
 * An edition is a PageCollection with edition-level data (type, pdf and image urls, link, dates,
 * cache and download times) and optional article and section PageGroups. As an IBrowsable it
 * returns fixed values for the page-level members. Editions sort by publication time and then by
 * date string.
 */
public class ReaderEdition extends PageCollection implements IBrowsable, Comparable<ReaderEdition> {
    /**
     * A new edition is TEMPLATE until setEditionType changes it.
     */
    protected EditionType editionType = EditionType.TEMPLATE;
    protected String pdf;
    protected String image;
    protected String editionLink;
    protected String accountGUID;
    protected String datePublished;
    protected String dateMode;
    protected long cache;
    protected long downloadTime;
    /**
     * Transient, so it is not serialized. getDateFormatter creates it again on first use after
     * deserialization.
     */
    protected transient java.text.SimpleDateFormat dateFormatter;
    protected PageGroups articles;
    protected PageGroups sectionPages;

    public PageGroups getArticles() { return articles; }
    public void setArticles(PageGroups v) { this.articles = v; }
    public PageGroups getSectionPages() { return sectionPages; }
    public void setSectionPages(PageGroups v) { this.sectionPages = v; }
    public EditionType getEditionType() { return editionType; }
    public void setEditionType(EditionType v) { this.editionType = v; }
    public String getPdf() { return pdf; }
    public void setPdf(String v) { this.pdf = v; }
    public String getImage() { return image; }
    public void setImage(String v) { this.image = v; }
    public String getEditionLink() { return editionLink; }
    public void setEditionLink(String v) { this.editionLink = v; }
    public String getAccountGUID() { return accountGUID; }
    public void setAccountGUID(String v) { this.accountGUID = v; }
    public String getDatePublished() { return datePublished; }
    public void setDatePublished(String v) { this.datePublished = v; }
    public String getDateMode() { return dateMode; }
    public void setDateMode(String v) { this.dateMode = v; }
    public long getCache() { return cache; }
    public void setCache(long v) { this.cache = v; }
    public long getDownloadTime() { return downloadTime; }
    public void setDownloadTime(long v) { this.downloadTime = v; }
    public enum EditionType { REPLICA, REPLICA_PDF, TEMPLATE }

    public ReaderEdition() {
    }

    public ReaderEdition(String id) {
        super(id);
    }

    /**
     * As a browsable item an edition has no page of its own: it has no ios pid and no page id, its
     * page number is 0, and it is never encrypted.
     */
    public String getIosPid() { return null; }
    public String getPageId() { return null; }
    public int getPageNum() { return 0; }
    public String getPubGuid() { return publicationId; }
    public boolean isEncrypted() { return false; }
    /**
     * A custom name is used exactly when a display name has been set.
     */
    public boolean shouldUseCustomName() { return displayName != null; }

    /**
     * These read the fields directly, so unlike getEditionGuid, getEditionGUID does not fall back
     * to the id.
     */
    public String getEditionGUID() { return editionGuid; }
    public String getPublicationGUID() { return publicationId; }
    public String getApplicationGUID() { return applicationGuid; }

    /** Parses and formats this edition's date ("yyyy-MM-dd", the format editions carry). */
    public java.text.SimpleDateFormat getDateFormatter() {
        // Created once per edition on first use. The US locale keeps the digits and parsing
        // independent of the device locale.
        if (dateFormatter == null) dateFormatter = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        return dateFormatter;
    }

    /** The section a page index falls in; plain editions carry no sections. */
    public com.sollario.reader_sdk.component.object.content.BaseContent getSectionForIndex(int index) {
        // Always null here, whatever the index.
        return null;
    }

    /** Older editions first: by publication time, then by date. */
    @Override
    public int compareTo(ReaderEdition other) {
        // A null other sorts first, so this edition compares greater.
        if (other == null) return 1;
        // The earlier epochPubDate sorts first. Long.compare avoids the overflow that subtracting
        // two longs could cause.
        if (epochPubDate != other.epochPubDate) return Long.compare(epochPubDate, other.epochPubDate);
        // Only when the times are equal are the dates compared as strings, with null treated as
        // empty. For "yyyy-MM-dd" text this gives date order, so "2020-01-05" comes before
        // "2020-02-01".
        String a = date != null ? date : "";
        String b = other.date != null ? other.date : "";
        return a.compareTo(b);
    }

}
