package com.sollario.reader_sdk.component.listener;

/** Anything a browser list can show: an edition, a page, a pullout. */
public interface IBrowsable {
    String getId();
    String getName();
    String getDisplayName();
    String getDate();
    String getEditionGuid();
    String getImage();
    String getIosPid();
    long getLastModified();
    String getPageId();
    int getPageNum();
    String getPubGuid();
    boolean isEncrypted();
    boolean shouldUseCustomName();
}
