/*
 * One linked login provider entry: every string starts empty, while the nested consumer starts
 * null.
 */
package com.dorbeza.paywall.network.response;

public class Provider {
    public LATUser consumer;
    public String dateCreated = "";
    public String dateLastLoggedIn = "";
    public String dateLastModified = "";
    public String email = "";
    public String id = "";
    public String identifier = "";
    public String providerName = "";
    public String salt = "";
    public String status = "";
    public String xml = "";
}
