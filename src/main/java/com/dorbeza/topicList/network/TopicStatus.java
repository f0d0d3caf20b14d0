/*
 * Paywall API response that carries only a status string.
 */
package com.dorbeza.topicList.network;

import com.main.paywall.network.IDefaultAPIResponse;

public class TopicStatus implements IDefaultAPIResponse {
    public String status;
}
