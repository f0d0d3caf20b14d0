/*
 * Wraps a user lookup result: consumer starts null, the strings start empty and returnCode starts
 * at -1.
 */
package com.dorbeza.paywall.network.response;

import java.util.ArrayList;

public class LATUserResponse {

    public LATUser consumer;

    public String masterId = "";

    public int returnCode = -1;

    public String returnMsg = "";

    public ArrayList<Provider> providers = new ArrayList<>();
}
