/*
 * Defines how the reader gates content: a start-up step that reports a verdict to a listener,
 * queries on login, registration and subscription state, access checks scoped to an edition and
 * publication, and reporting of a failed check to a listener.
 */
package com.sollario.reader_sdk.component.security;

import com.sollario.reader_sdk.ReaderManager;

import java.util.Map;

public interface ISecurityManager {
    void init(ReaderManager.StartupListener startupListener);
    boolean isInitComplete();
    boolean isLoggedIn();
    boolean isRegistered();
    boolean hasSubscription();
    UserDetails getUserDetails();
    boolean hasAccess(String feature, String editionGuid, String publicationGuid);
    boolean hasAccess(String feature, boolean pageLevel, String editionGuid, String publicationGuid);
    void notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE reason, ISecurityCheckListener returnListener);
    void notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE reason, int index, ISecurityCheckListener returnListener);
}
