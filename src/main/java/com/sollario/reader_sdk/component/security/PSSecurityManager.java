/*
 * Grants reading access once init has run, and then to every publication unless an archive item of
 * the SDK config locks it, in which case the paid state from the paywall helper decides. Init
 * finishes synchronously, so hasAccess can return true right after init returns, and before it
 * every check is denied. A failed check becomes an access-denied ContentException handed to the
 * caller's listener. Login is always false here, so registration is too, and the user details
 * start as an empty shared object.
 */
package com.sollario.reader_sdk.component.security;

import com.main.paywall.PaywallHelper;
import com.sollario.configlib.model.Archive;
import com.sollario.configlib.model.ConfigModel;
import com.sollario.configlib.model.Item;
import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.timessdk.SdkManagerInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * Base access rules: reading needs a finished security init; publications the e-edition config locks
 * (islocked / defaultlockstate of its archive items) need a subscription, the app's paid state.
 * Subclasses supply login state.
 */
public class PSSecurityManager implements ISecurityManager {
    protected final IReaderManager mReaderManager;
    /**
     * Set only through onInitComplete; hasAccess denies everything while it is false.
     */
    protected boolean mInitComplete;

    public PSSecurityManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    @Override
    public void init(ReaderManager.StartupListener startupListener) {
        // Marks init complete before telling the listener, so a listener that checks access at
        // once already sees it granted.
        onInitComplete(true);
        if (startupListener != null) startupListener.startupVerdict(true);
    }

    protected void onInitComplete(boolean complete) {
        mInitComplete = complete;
    }

    @Override public boolean isInitComplete() { return mInitComplete; }
    @Override public boolean isLoggedIn() { return false; }
    @Override public boolean isRegistered() { return isLoggedIn(); }
    @Override public boolean hasSubscription() { return PaywallHelper.getInstance().isPremiumUser(); }
    /**
     * One instance per manager, returned by getUserDetails, so changes made through it are seen by
     * every caller.
     */
    protected final UserDetails mUserDetails = new UserDetails();

    @Override public UserDetails getUserDetails() { return mUserDetails; }

    @Override
    public boolean hasAccess(String feature, String editionGuid, String publicationGuid) {
        return hasAccess(feature, false, editionGuid, publicationGuid);
    }

    @Override
    public boolean hasAccess(String feature, boolean pageLevel, String editionGuid, String publicationGuid) {
        if (!isInitComplete()) return false;
        // Example: a publication whose item has islocked set is readable only by a premium user,
        // while a publication with no matching item is open to everyone.
        return !isLocked(publicationGuid) || hasSubscription();
    }

    /** Whether an archive item of the e-edition config for this publication is locked. */
    protected boolean isLocked(String publicationGuid) {
        ConfigModel config = SdkManagerInstance.getInstance() != null
                ? SdkManagerInstance.getInstance().getConfigModel() : null;
        // Without a loaded config, or with no archives, nothing counts as locked.
        if (config == null || config.getArchive() == null) return false;
        for (Archive archive : config.getArchive()) {
            if (archive.getItems() == null) continue;
            for (Item item : archive.getItems()) {
                if (item.getGuid() != null && item.getGuid().equals(publicationGuid)
                        && (Boolean.TRUE.equals(item.isLocked()) || Boolean.TRUE.equals(item.getDefaultLockState()))) return true;
            }
        }
        return false;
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
