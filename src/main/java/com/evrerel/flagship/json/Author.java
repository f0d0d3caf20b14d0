/*
 * An author's name and bio; toString returns the name, so it is null when the name is.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

public class Author implements Serializable {
    private String name;
    private String bio;

    public String getName() {
        return name;
    }

    public String getBio() {
        return bio;
    }

    @Override
    public String toString() {
        return name;
    }
}
