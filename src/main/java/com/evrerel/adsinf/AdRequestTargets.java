package com.evrerel.adsinf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holder class for ad targeting data. Targets can be set on the object using <br/>
 * <ul>
 * <li>{@link #setSimpleCustomTargetsMap(Map)}</li>
 * <li>{@link #setContentUrl(String)}</li>
 * </ul>
 */
public class AdRequestTargets {

    /**
     * getIsDesignedForFamilies returns null until a value is assigned, so callers see three
     * states: TRUE, FALSE or null.
     */
    public enum FamilySetting {
        TRUE,
        FALSE
    }

    // Mapping of targeting keys to mutiple values
    private Map<String, List<String>> customTargetsMap;
    // Mapping of targeting keys to single values
    private Map<String, String> simpleCustomTargetsMap;
    // Mapping restricted ad categories
    private List<String> categoryExclusionList = new ArrayList<>();
    // Switch indicating whether the ad contains should be considered for families
    private FamilySetting isDesignedForFamilies;
    // Request user agent string
    private String requestAgent;
    // Custom publisher ID
    private String publisherProvidedId;
    private String contentUrl;

    /**
     * Stores the caller's map reference, so later changes to that map show up here.
     */
    public void setSimpleCustomTargetsMap(Map<String, String> simpleCustomTargetsMap) {
        this.simpleCustomTargetsMap = simpleCustomTargetsMap;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * Null unless assigned; the setters in this class fill only the single-value map and the
     * content URL.
     */
    public Map<String, List<String>> getCustomTargetsMap() {
        return customTargetsMap;
    }

    public Map<String, String> getSimpleCustomTargetsMap() {
        return simpleCustomTargetsMap;
    }

    /**
     * Never null. This is the live list, so callers add exclusions to it directly.
     */
    public List<String> getCategoryExclusionList() {
        return categoryExclusionList;
    }

    public FamilySetting getIsDesignedForFamilies() {
        return isDesignedForFamilies;
    }

    public String getRequestAgent() {
        return requestAgent;
    }

    public String getPublisherProvidedId() {
        return publisherProvidedId;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
