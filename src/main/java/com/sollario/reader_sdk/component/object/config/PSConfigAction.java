/*
 * Names the action a bar item sends when tapped, with free-form arguments. args starts as an empty
 * map and is a public field, so callers can change it directly.
 */
package com.sollario.reader_sdk.component.object.config;

import java.util.HashMap;

public class PSConfigAction implements java.io.Serializable {
    protected String name;

    public String getName() { return name; }
    public void setName(String v) { this.name = v; }
    public HashMap<String, Object> args = new HashMap<>();

}
