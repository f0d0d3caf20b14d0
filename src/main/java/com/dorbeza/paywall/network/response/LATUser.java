/*
 * User account data in which every field has a default, so an object built without data holds no
 * nulls except providerName, which starts null.
 */
package com.dorbeza.paywall.network.response;

import java.util.HashMap;
import java.util.Map;

public class LATUser {
    public String consumerId = "";
    public String country = "";
    public String dateCreated = "";
    public String dateLastLoggedIn = "";
    public String dateLastModified = "";
    public String dateOfBirth = "";
    public boolean dbRecordCreatedByAuthHandler = false;
    public String displayName = "";
    public String email = "";
    public String firstName = "";
    public String fullName = "";
    public String gender = "";
    public boolean hasTos = false;
    public int id = -1;
    public boolean isImported = false;
    public boolean isOptedOut = false;
    public String lastName = "";
    public String masterId = "";
    public String encryptedMasterId = "";
    /**
     * Keyed by string and starts as an empty, mutable map.
     */
    public Map<String, Message> messages = new HashMap<>();
    public String originalProductCode = "";
    /**
     * Starts true, while isOptedOut starts false.
     */
    public boolean optout = true;
    public String preferredEmail = "";
    public String preferredUserName = "";
    public String productCode = "";
    public int returnCode = -1;
    public String status = "";
    public boolean tos = false;
    public String userName = "";
    public String zipCode = "";
    public String providerName;
}
