package com.sollario.reader_sdk.component.security;

/** Who is signed in: the account id and email the tracking and support screens show. */
public class UserDetails implements java.io.Serializable {
    protected String customerId;
    protected String userEmail;
    protected String userName;

    public String getCustomerId() { return customerId; }
    public void setCustomerId(String v) { this.customerId = v; }
    public String getUserEmail() { return userEmail; }
    public void setUserEmail(String v) { this.userEmail = v; }
    public String getUserName() { return userName; }
    public void setUserName(String v) { this.userName = v; }
}
