/*
 * Maps Evars, Events and Props constants, and screen indexes, to reported names.
 */
package com.evrerel.flagship.analytics;

public interface Translator {
	public String getEvarName(Evars key);

    public String getEventName(Events key);

    public Events getEventScreen(int screenIndex);

    public String getPropName(Props key);
}
