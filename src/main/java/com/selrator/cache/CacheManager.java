/*
 * Interface for a key-based cache that opens entries as character streams, keeps reference lists
 * per urlToBitmap, flags keys for refresh and cleans up.
 */
package com.selrator.cache;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

public interface CacheManager {

    Reader read(String key) throws IOException;

    void addReferences(String urlToBitmap, List<String> references);

    List<String> getReferences(String urlToBitmap);

    void removeReferences(String urlToBitmap);

    void removeReference(String urlToBitmap, String reference);

    boolean hasCache(String key);

    void cleanUp();

    void markRefreshNeeded(String key);

}
