/*
 * Serializable holder for one ad-set zone string, with a plain getter and setter.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

public class AdSetConfig implements Serializable {
    private String adSetZone;

    public String getAdSetZone() {
        return adSetZone;
    }

    public void setAdSetZone(String pAdSetZone) {
        adSetZone = pAdSetZone;
    }
}
