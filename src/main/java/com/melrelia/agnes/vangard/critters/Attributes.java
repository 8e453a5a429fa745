/*
 * Keeps an entity's attribute properties in one list, which getList hands to the PropertyList base
 * and get searches by name.
 */
package com.melrelia.agnes.vangard.critters;

import com.melrelia.agnes.vangard.PropertyList;

import java.util.ArrayList;
import java.util.List;

public class Attributes extends PropertyList {
	public List<Attribute> attributes = new ArrayList<>();
	
	/**
	 * Linear search: the first attribute whose name matches wins, and null means none has that
	 * name.
	 */
	public Attribute get(String attributeName) {
		for (Attribute att : attributes) {
			if (att.name.equals(attributeName)) return att;
		}
		return null;
	}
	
	@Override
	public List<? extends Property> getList() {
		return attributes;
	}

	public static abstract class Attribute extends Property {
		public Attribute(String name) {
			super(name);
		}
	}
}
