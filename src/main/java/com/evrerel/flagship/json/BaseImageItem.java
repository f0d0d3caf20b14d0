/*
 * GenericImage subtype that fixes the image JSON type name and requires an image URL.
 */
package com.evrerel.flagship.json;

public interface BaseImageItem extends GenericImage {

    public static final String JSON_NAME = "image";

    public String getImageURL();

}
