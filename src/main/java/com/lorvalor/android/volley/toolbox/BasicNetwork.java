/*
 * Adapts Volley's BasicNetwork so it is built from this package's HttpStack.
 */
package com.lorvalor.android.volley.toolbox;

public class BasicNetwork extends com.android.volley.toolbox.BasicNetwork {
    public BasicNetwork(HttpStack httpStack) {
        super(httpStack);
    }
}
