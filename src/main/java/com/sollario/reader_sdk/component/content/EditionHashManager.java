package com.sollario.reader_sdk.component.content;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;

import java.util.HashMap;

/**
 * Manages hash tracking for reader editions to detect when content needs to be updated.
 * Thread-safe implementation for edition hash operations across the SDK.
 */
public class EditionHashManager {
    private static final String TAG = "EditionHashManager";
    private static final String EDITION_HASHES_SP_KEY = "edition_hashes";
    /**
     * removeHashesForEdition clears only these page types. An entry stored under any other page
     * type string survives it.
     */
    private static final String[] ALL_PAGE_TYPES = new String[]{
        "normal",
        "popup",
        "advert",
        "template"
    };
    
    /**
     * Keys are "<guid>_<pageType>", e.g. "abc" and "popup" give "abc_popup". Values are
     * PageCollection.hashCode() results, so change detection is only as precise as that hashCode.
     */
    private final HashMap<String, Integer> mEditionHashes;
    
    /**
     * Initialize the edition hash manager and load existing hashes from preferences.
     */
    public EditionHashManager() {
        // The map is read from preferences once, here. After that the in-memory map is the source,
        // and each write overwrites the stored JSON.
        String editionHashJson = ReaderPreferences.getInternalPrefs()
                .getString(EDITION_HASHES_SP_KEY, null);
        
        if (TextUtils.isEmpty(editionHashJson)) {
            mEditionHashes = new HashMap<>();
        } else {
            mEditionHashes = new Gson().fromJson(editionHashJson, 
                    new TypeToken<HashMap<String, Integer>>() {}.getType());
        }
    }
    
    /**
     * Check if an edition's content has changed compared to the stored hash.
     * 
     * @param editionGuid The edition GUID
     * @param pageType The page type (can be null for default)
     * @param pageCollection The content to check
     * @return true if content has changed, false otherwise
     */
    public synchronized boolean hasChanged(String editionGuid, String pageType, PageCollection pageCollection) {
        // Null content or an empty GUID reports "not changed".
        if (pageCollection == null || TextUtils.isEmpty(editionGuid)) {
            return false;
        }
        
        int newHash = pageCollection.hashCode();
        // A null or empty page type is stored under "normal", so null and "normal" share one
        // entry.
        String actualPageType = TextUtils.isEmpty(pageType) ? "normal" : pageType;
        String hashKey = generateHashKey(editionGuid, actualPageType);
        Integer existingHash = mEditionHashes.get(hashKey);
        
        // A key with no stored hash counts as changed, so the first check returns true until
        // updateHash runs. existingHash is unboxed and compared by value.
        return existingHash == null || existingHash != newHash;
    }
    
    /**
     * Update the stored hash for an edition.
     * 
     * @param editionGuid The edition GUID
     * @param pageType The page type (can be null for default)
     * @param pageCollection The content to hash
     */
    public synchronized void updateHash(String editionGuid, String pageType, PageCollection pageCollection) {
        if (pageCollection == null || TextUtils.isEmpty(editionGuid)) {
            return;
        }
        
        String actualPageType = TextUtils.isEmpty(pageType) ? "normal" : pageType;
        int hash = pageCollection.hashCode();
        mEditionHashes.put(generateHashKey(editionGuid, actualPageType), hash);
        // Every update rewrites the whole map to preferences while holding the lock.
        persistHashes();
    }
    
    /**
     * Update the stored hash for an edition with a pre-computed hash value.
     * 
     * @param editionGuid The edition GUID
     * @param pageType The page type (can be null for default)
     * @param hash The hash value to store
     */
    public synchronized void updateHash(String editionGuid, String pageType, int hash) {
        if (TextUtils.isEmpty(editionGuid)) {
            return;
        }
        
        String actualPageType = TextUtils.isEmpty(pageType) ? "normal" : pageType;
        mEditionHashes.put(generateHashKey(editionGuid, actualPageType), hash);
        persistHashes();
    }
    
    /**
     * Remove all hashes for an edition across all page types.
     * 
     * @param editionGuid The edition GUID
     */
    public synchronized void removeHashesForEdition(String editionGuid) {
        if (TextUtils.isEmpty(editionGuid)) {
            return;
        }
        
        for (String pageType : ALL_PAGE_TYPES) {
            mEditionHashes.remove(generateHashKey(editionGuid, pageType));
        }
        persistHashes();
    }
    
    /**
     * Remove hash for a specific edition and page type.
     * 
     * @param editionGuid The edition GUID
     * @param pageType The page type (can be null for default)
     */
    public synchronized void removeHashForPageType(String editionGuid, String pageType) {
        if (TextUtils.isEmpty(editionGuid)) {
            return;
        }
        
        String actualPageType = TextUtils.isEmpty(pageType) ? "normal" : pageType;
        mEditionHashes.remove(generateHashKey(editionGuid, actualPageType));
        persistHashes();
    }
    
    /**
     * Get the current hash for an edition and page type.
     * 
     * @param editionGuid The edition GUID
     * @param pageType The page type (can be null for default)
     * @return The stored hash or null if not found
     */
    public synchronized Integer getHash(String editionGuid, String pageType) {
        if (TextUtils.isEmpty(editionGuid)) {
            return null;
        }
        
        String actualPageType = TextUtils.isEmpty(pageType) ? "normal" : pageType;
        return mEditionHashes.get(generateHashKey(editionGuid, actualPageType));
    }
    
    /**
     * Generate a consistent key for storing edition hashes.
     */
    private String generateHashKey(String editionGuid, String pageType) {
        return editionGuid + "_" + pageType;
    }
    
    /**
     * Persist the hashes to shared preferences.
     */
    private void persistHashes() {
        try {
            // A failed save is only logged. The in-memory map keeps the change, so memory and
            // preferences can differ until a later save succeeds.
            String hashesJson = new Gson().toJson(mEditionHashes);
            ReaderPreferences.addInternalPref(EDITION_HASHES_SP_KEY, hashesJson);
        } catch (Exception e) {
            Log.e(TAG, "Error persisting edition hashes", e);
        }
    }
}
