/*
 * Serializable holder for a primary taxonomy string, mapped from the JSON key primaryTaxonomy. It
 * stays null until it is set.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdditionalProperties implements Serializable {

    @SerializedName("primaryTaxonomy")
    private String primaryTaxonomy = null;

    public String getPrimaryTaxonomy() {
        return primaryTaxonomy;
    }

    public void setPrimaryTaxonomy(String pPrimaryTaxonomy) {
        this.primaryTaxonomy = pPrimaryTaxonomy;
    }
}
