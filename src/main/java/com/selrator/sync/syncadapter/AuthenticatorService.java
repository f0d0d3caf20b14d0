package com.selrator.sync.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
    // Instance field that stores the authenticator object
    private StubAuthenticator authenticator;

    @Override
    public void onCreate() {
        // Makes sure that the authenticator object has been created.
        if (authenticator == null) {
            // onCreate runs before onBind, so onBind can rely on this being set. It is created
            // once per service instance.
            authenticator = new StubAuthenticator(this);
        }
    }

    /*
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
