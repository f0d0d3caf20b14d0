/*
 * Pairs an article URL, which serves as its id, with an access colour string. It also translates
 * those colours into metering codes. The colour constants are the values allowed by the
 * accessLevel annotation. getMeteringCode maps a colour onto one of the four metering names.
 */
package com.main.paywall.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ArticleMeta implements IArticleMeta {

    public static final String EVERGREEN = "evergreen";
    public static final String GREEN = "green";
    public static final String YELLOW = "yellow";
    public static final String RED = "red";
    public static final String MELLOW = "mellow";

    public static final String FREE_FOR_ALL = "freeForAll";
    public static final String PAID_ONLY = "paidOnly";
    public static final String METERED_THEN_PAID = "meteredThenPaid";
    public static final String METERED_THEN_FREE = "meteredThenFree";

    /**
     * Source retention means this only guides lint checks on annotated String values; nothing of
     * it exists at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({EVERGREEN, GREEN, YELLOW, RED, MELLOW})
    public @interface accessLevel {}

    String url;
    String access;

    public ArticleMeta(String url, String access) {
        this.url = url;
        this.access = access;
    }

    @Override
    public String getId() {
        return url;
    }

    @Override
    public String getAccess() {
        return access;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    /**
     * Matching is case-sensitive. An unrecognised value comes back unchanged: "purple" returns
     * "purple", and null returns null.
     */
    public static final String getMeteringCode(String access) {
        if (RED.equals(access))
            return PAID_ONLY;
        if (YELLOW.equals(access))
            return METERED_THEN_PAID;
        if (MELLOW.equals(access))
            return METERED_THEN_FREE;
        // Both green and evergreen collapse to the same freeForAll code.
        if (GREEN.equals(access) || EVERGREEN.equals(access))
            return FREE_FOR_ALL;
        return access;
    }

}
