/*
 * A serializable content item that exposes its id, source url, storage directory and whether it
 * holds content.
 */
package com.sollario.reader_sdk.component.object.content;


public interface IContent extends java.io.Serializable {



    String getId();
    String getUrl();
    String getContentDir();
    boolean hasContent();

}
