/*
 * Callback for an access check: success when access is granted, or failed with a ContentException;
 * the enum lists the possible access outcomes.
 */
package com.sollario.reader_sdk.component.security;

import com.sollario.reader_sdk.component.object.content.ContentException;

public interface ISecurityCheckListener {
    enum ACCESS_RESPONSE { VALID_ACCESS, INVALID_ACCESS, NOT_LOGGED_IN, NO_SUBSCRIPTION }

    void success();
    void failed(ContentException exception);
}
