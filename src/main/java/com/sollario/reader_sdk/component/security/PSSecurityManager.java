package com.sollario.reader_sdk.component.security;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.util.HashMap;
import java.util.Map;

/**
 * Base access rules: reading needs a finished security init; editions the app marks as locked
 * (internal pref "lockedPublications") need a subscription. Subclasses supply login state.
 */
public class PSSecurityManager implements ISecurityManager {
    protected final IReaderManager mReaderManager;
    protected boolean mInitComplete;

    public PSSecurityManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    @Override
    public void init(ReaderManager.StartupListener startupListener) {
        onInitComplete(true);
        if (startupListener != null) startupListener.startupVerdict(true);
    }

    protected void onInitComplete(boolean complete) {
        mInitComplete = complete;
    }

    @Override public boolean isInitComplete() { return mInitComplete; }
    @Override public boolean isLoggedIn() { return false; }
    @Override public boolean isRegistered() { return isLoggedIn(); }
    @Override public boolean hasSubscription() { return false; }
    protected final UserDetails mUserDetails = new UserDetails();

    @Override public UserDetails getUserDetails() { return mUserDetails; }

    @Override
    public boolean hasAccess(String feature, String editionGuid, String publicationGuid) {
        return hasAccess(feature, false, editionGuid, publicationGuid);
    }

    @Override
    public boolean hasAccess(String feature, boolean pageLevel, String editionGuid, String publicationGuid) {
        if (!isInitComplete()) return false;
        java.util.Set<String> locked = com.sollario.reader_sdk.component.preferences.ReaderPreferences.getInternalPrefs()
                .getStringSet("lockedPublications", java.util.Collections.<String>emptySet());
        return publicationGuid == null || !locked.contains(publicationGuid) || hasSubscription();
    }

    @Override
    public void notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE reason, ISecurityCheckListener returnListener) {
        notifyAccessCheckFailure(reason, -1, returnListener);
    }

    @Override
    public void notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE reason, int index, ISecurityCheckListener returnListener) {
        if (returnListener != null) returnListener.failed(new ContentException(ContentException.Reason.ACCESS_DENIED, String.valueOf(reason)));
    }
}
