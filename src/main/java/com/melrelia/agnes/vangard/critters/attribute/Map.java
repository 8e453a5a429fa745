/*
 * Wraps a string-keyed HashMap of arbitrary values as an entity attribute, with generic getters
 * that cast on return and counters that add to numeric entries. The casts are unchecked, so a
 * value of the wrong type surfaces as a ClassCastException at the caller's use or inside the
 * increment methods.
 */
package com.melrelia.agnes.vangard.critters.attribute;

import com.melrelia.agnes.vangard.critters.Attributes;

import java.util.HashMap;

public class Map extends Attributes.Attribute {
	public final HashMap<String, Object> map = new HashMap<>();
	
	public Map(String key, Object value) {
		super("Map");
		map.put(key, value);
	}
	
	public Map() {
		super("Map");
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		// The cast is unchecked here; the type is actually checked where the caller uses the
		// result.
		return (T) map.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T get(String key, T defaultValue) {
		Object o = map.get(key);
		// A key mapped to a null value also yields the default.
		return o == null ? defaultValue : (T) o;
	}
	
	public void put(String key, Object value) {
		map.put(key, value);
	}
	
	public int incrementInt(String key, int add) {
		// A missing key starts the counter at add: incrementInt("k", 3) on an empty map stores and
		// returns 3, and a second call returns 6. An entry of another type throws
		// ClassCastException here.
		Integer v = get(key);
		if (v == null) {
			v = add;
		} else {
			v = v + add;
		}
		
		put(key, v);
		return v;
	}
	
	public long incrementLong(String key, long add) {
		Long v =  get(key);
		if (v == null) {
			v = add;
		} else {
			v = v + add;
		}
		
		put(key, v);
		return v;
	}
	
	public double incrementDouble(String key, double add) {
		Double v =  get(key);
		if (v == null) {
			v = add;
		} else {
			v = v + add;
		}
		
		put(key, v);
		return v;
	}
	
	public java.util.Map<String, Object> getMapCopy() {
		// The copy is shallow: the new map shares the same value objects.
		return new HashMap<String,Object>(map);
	}
	
	public java.util.Map<String, Integer> getIntMapCopy() {
		HashMap<String, Integer> result = new HashMap<>();
		for (java.util.Map.Entry<String, Object> entry : map.entrySet()) {
			// Each value must be an Integer or null, otherwise the cast throws ClassCastException.
			result.put(entry.getKey(), (Integer) entry.getValue());
		}
		return result;
	}
	
	public boolean containsKey(String key) {
		return map.containsKey(key);
	}
}
