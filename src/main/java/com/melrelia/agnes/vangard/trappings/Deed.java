/*
 * Represents a claim that ties an owner entity to a possession entity under a role. It is stored
 * as an item with a level, plus a lazily created map of extra keyed values. Adding and removing
 * run inside a LongRangeAction executed against both entities, and the possession records the deed
 * only after the owner has accepted it.
 */
package com.melrelia.agnes.vangard.trappings;

import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.LongRangeAction;

import java.util.HashMap;
import java.util.Map;

public class Deed extends Item {
	public static final String OWNER = "OWNER";
	public static final String HOME = "HOME";
	public static final String PREY = "PREY";
	public static final String HOSTILE = "HOSTILE";
	public static String EMPLOYER = "EMPLOYER";
	public final Entity owner;
	public final Entity possession;
	public final String role;
	private Map<String, Object> data;

	public Deed(Entity owner, Entity possession, String role, int level) {
		super("Deed", "Deed", level, 0.0);
		this.owner=owner;
		this.possession=possession;
		this.role=role;
	}
	
	public void addDeed() {
		LongRangeAction lra = new LongRangeAction() {

			@Override
			public void act() {
				// The possession is linked only if the owner accepted the deed, so neither side is
				// left pointing at a deed the other rejected.
				boolean isAdded = owner.owns(Deed.this);
				if (isAdded)
					possession.ownedBy(Deed.this);
			}
		};
		lra.execute(owner, possession);
	}

	public void addDeedExclusive() {
		LongRangeAction lra = new LongRangeAction() {

			@Override
			public void act() {
				// Does nothing if another entity already holds the possession under this role.
				if (possession.isOwnedBySomebodyElse(owner, role)) {
					return;
				} else {
					boolean isAdded = owner.owns(Deed.this);
					if (isAdded)
						possession.ownedBy(Deed.this);					
				}
			}
		};
		lra.execute(owner, possession);
	}

	public void removeDeed() {
		LongRangeAction lra = new LongRangeAction() {

			@Override
			public void act() {
				owner.doesNotOwn(Deed.this);
				possession.isNotOwnedBy(Deed.this);
			}
		};
		lra.execute(owner, possession);
	}

	public <T> T getValue(String key) {
		// The cast is unchecked, so a wrong type T surfaces as a ClassCastException at the
		// caller's assignment.
		return data==null?null:(T) data.get(key);
	}
	public <T> T getValue(String key, T defaultValue) {
		// Returns the default both when no map exists yet and when the key is absent or mapped to
		// null.
		return data==null?defaultValue:data.get(key)==null?defaultValue:(T)data.get(key);
	}
	public void putValue(String key, Object value) {
		if (data == null)
			data = new HashMap<>();
		data.put(key, value);
	}
	public void incrementValue(String key, Integer value) {
		// A missing key counts as 0. For example, incrementing a new key by 3 and then by 2 stores
		// 5.
		Integer currentValue = getValue(key, 0);
		putValue(key, value + currentValue);
	}
}
