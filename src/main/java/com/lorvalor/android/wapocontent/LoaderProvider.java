/*
 * Gives callers an ILoader, through which images are fetched as observables.
 */
package com.lorvalor.android.wapocontent;

public interface LoaderProvider {
    ILoader getLoader();
}
