package com.main.paywall.network.model;

import com.main.paywall.network.IDefaultAPIResponse;

import java.util.ArrayList;

/**
 * Topics stored on the server for one user.
 */
public class GetTopics implements IDefaultAPIResponse {
    public ArrayList<String> topics;
}
