/*
 * One video tag, holding only its name.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

public class VideoTags implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
