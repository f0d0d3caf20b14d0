/*
 * Serializable holder for ad-targeting strings. Every field stays null until it is assigned, and
 * nothing here validates, trims or defaults a value. The setters and getters below cover the
 * fields from arena through adpg and only copy references.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

public class AdsAdditionalProperties implements Serializable {
    private String arena;
    private String ekw;
    private String pp0;
    private String pp1;
    private String pp2;
    private String pp3;
    private String pv2;
    private String atpc;
    private String adpg;
    private String Pageurl;
    private String Pgtype;
    private String cid;
    private String Section;
    private String Subsection;
    private String Tag;
    private String Keyword;
    private String Logstat;

    public void setArena(String arena) {
        this.arena = arena;
    }

    /**
     * The parameter is named Ekw, but the value is stored in the lower-case field ekw, which
     * getEkw returns.
     */
    public void setEkw(String Ekw) {
        this.ekw = Ekw;
    }

    public void setPp0(String pp0) {
        this.pp0 = pp0;
    }

    public void setPp1(String pp1) {
        this.pp1 = pp1;
    }

    public void setPp2(String pp2) {
        this.pp2 = pp2;
    }

    public void setPp3(String pp3) {
        this.pp3 = pp3;
    }

    public void setPv2(String pv2) {
        this.pv2 = pv2;
    }

    public void setAtpc(String atpc) {
        this.atpc = atpc;
    }

    public void setAdpg(String adpg) {
        this.adpg = adpg;
    }

    /**
     * Getters return exactly what the matching setter stored, or null if it was never called.
     */
    public String getArena() {
        return arena;
    }

    public String getEkw() {
        return ekw;
    }

    public String getPp0() {
        return pp0;
    }

    public String getPp1() {
        return pp1;
    }

    public String getPp2() {
        return pp2;
    }

    public String getPp3() {
        return pp3;
    }

    public String getPv2() {
        return pv2;
    }

    public String getAtpc() {
        return atpc;
    }

    public String getAdpg() {
        return adpg;
    }

}
