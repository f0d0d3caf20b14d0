/*
 * Supplies the AdInjector that ArticlesFragment hands to its article recycler.
 */
package com.evrerel.flagship.features.articles;

public interface AdInjectorProvider {
    AdInjector getAdInjector();
}
