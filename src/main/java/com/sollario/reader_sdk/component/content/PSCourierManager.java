/*
 * Hands an object between screens by storing it in the PSDataHolder singleton under a
 * caller-chosen key and putting only that key, as EXTRA_KEY, in the Intent or Bundle.
 */
package com.sollario.reader_sdk.component.content;

import android.content.Intent;
import android.os.Bundle;

/** Passes objects between screens: the intent carries a key, the object stays in PSDataHolder. */
public class PSCourierManager {
    public static final String EXTRA_KEY = "arg_courier_id";

    public void passObjectViaIntent(Intent intent, Object object, String key) {
        PSDataHolder.getInstance().put(key, object);
        intent.putExtra(EXTRA_KEY, key);
    }

    public void passObjectViaBundle(Bundle bundle, Object object, String key) {
        PSDataHolder.getInstance().put(key, object);
        bundle.putString(EXTRA_KEY, key);
    }

    public Object obtainObjectFromBundle(Bundle bundle) {
        if (bundle == null || !bundle.containsKey(EXTRA_KEY)) return null;
        // The lookup does not remove the object, so the same bundle can read it again.
        return PSDataHolder.getInstance().getData(bundle.getString(EXTRA_KEY));
    }
}
