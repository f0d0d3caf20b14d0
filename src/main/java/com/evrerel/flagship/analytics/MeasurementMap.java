/*
 * Collects analytics props and eVars in two separate maps and merges them on demand for a tracking
 * call.
 */
package com.evrerel.flagship.analytics;

import java.util.HashMap;

public class MeasurementMap {
	public HashMap<String, Object> pMap = new HashMap<String, Object>();
	public HashMap<String, Object> eMap = new HashMap<String, Object>();

	public void setProp(String key, Object value) {
		this.pMap.put(key, value);
	}
	/**
	 * Casts the stored value, so a non-String value put in through setProp throws
	 * ClassCastException here.
	 */
	public String getProp(String key) {
		return (String) this.pMap.get(key);
	}

	public void setEvar(String key, Object value) {
		this.eMap.put(key, value);
	}

	public Object getEvar(String key) {
		return this.eMap.get(key);
	}

	/**
	 * Returns a new map on each call; eMap is copied after pMap, so an eVar overwrites a prop with
	 * the same key.
	 */
	public HashMap<String, Object> getHashMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.putAll(pMap);
		map.putAll(eMap);
		return map;
	}

	@Override
	public MeasurementMap clone() {
		MeasurementMap clone = new MeasurementMap();
		clone.pMap.putAll(pMap);
		clone.eMap.putAll(eMap);
		return clone;
	}

}
