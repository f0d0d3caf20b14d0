/*
 * Gives fragments the host activity's GalleryService; GalleryBaseFragment casts its activity to
 * this interface.
 */
package com.evrerel.flagship.features.photos;

public interface GalleryServiceProvider {

  GalleryService getGalleryService();
}
