package com.main.paywall.network;

/**
 * Marker for the objects the paywall API hands to an IResponseListener.
 */
public interface IDefaultAPIResponse {
}
