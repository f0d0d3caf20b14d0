/*
 * Login result whose constructor sets defaults for most fields: empty strings, a zero code and
 * false flags. The consumer and encryptedMasterId fields stay null.
 */
package com.dorbeza.paywall.network.response;

public class LoginResponse {

    public LoginResponse() {
        loginToken = "";
        masterId = "";
        returnCode = 0;
        authed = false;
        returnMsg = "";
        verified = false;
        errMsg = "";
    }


    public LATUser consumer;

    public String encryptedMasterId;
    public String loginToken;
    public String masterId;
    public int returnCode;
    public boolean authed;
    public String returnMsg;

    public boolean verified;
    public String errMsg;
}
