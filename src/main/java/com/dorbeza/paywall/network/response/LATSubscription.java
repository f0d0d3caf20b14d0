/*
 * Serializable subscription record whose constructor and clear() both reset every field through
 * init(): an empty ssorId, new empty code and level lists, and an expirationDate of -1.
 */
package com.dorbeza.paywall.network.response;

import java.io.Serializable;
import java.util.ArrayList;

public class LATSubscription implements Serializable {
    public String ssorId;
    public ArrayList<String> subscriptionCodes;
    public ArrayList<String> subscriptionLevels;
    public Long expirationDate;

    public LATSubscription() {
        init();
    }

    public void clear() {
        init();
    }

    public void init() {
        ssorId = "";
        subscriptionCodes = new ArrayList<>();
        subscriptionLevels = new ArrayList<>();
        expirationDate = -1L;
    }
}
