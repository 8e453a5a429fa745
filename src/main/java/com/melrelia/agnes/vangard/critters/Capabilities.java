/*
 * Holds an entity's capability properties in a plain list, which the Entity constructor fills.
 */
package com.melrelia.agnes.vangard.critters;

import java.util.ArrayList;
import java.util.List;

public class Capabilities {
	public List<Capability> capabilities = new ArrayList<>();

	public abstract class Capability extends Property {
		public Capability(String name) {
			super(name);
		}
	}
}
