/*
 * Builds a critter from a type name and a set of properties, sorting each property by its kind
 * into the matching container and caching common ones in a Hardwire. After construction the entity
 * tracks its grid zone with a flag that is reported once per zone change. Ownership is kept as two
 * deed lists, deeds it owns and deeds that own it, and most queries filter them by role. Death is
 * a flag, and succession asks CritterCreator for a replacement only once the entity is dead and a
 * successor type is set.
 */
package com.melrelia.agnes.vangard.critters;

import com.melrelia.agnes.vangard.critters.attribute.Map;
import com.melrelia.agnes.vangard.critters.model.Models;
import com.melrelia.agnes.vangard.trappings.Deed;
import com.melrelia.agnes.vangard.trappings.Inventory;
import com.melrelia.agnes.vangard.world.Grid;
import com.melrelia.agnes.vangard.world.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * A critter. It acts in the world.
 */
public class Entity implements Grid.Zonable {
	public final String type;
	public transient final World world;
	final public Behaviors behaviors; // these are objects for actions
	transient final public Capabilities capabilities;
	public final Inventory inventory;
	/** Hardwired quick access to commonly used properties. */
	public transient final Hardwire hw;
	public transient Skills skills;
	public Attributes attributes;
	public transient final Models models;
	public transient final Rules rules;
	public long id = 0;
	public boolean dead = false;
	public String successorEntity;

	private Grid.Zone zone;
	private boolean newInZone = false;
	/** The deeds this entity is owner of. */
	private List<Deed> owns = new ArrayList<>();
	/** The deeds by which this entity is owned. */
	private List<Deed> ownedBy = new ArrayList<>();

	/**
	 * The order matters here: the Map attribute is added to attributes before any passed property,
	 * and hw is built before the loop, so a ConstructorCallback can already use entity.hw. A
	 * callback runs before its property is added to a container, and an unknown property type
	 * throws only after its callback has run.
	 */
	public Entity(String type, World world, Property... property) {
		this.type = type;
		this.world = world;
		behaviors = new Behaviors();
		capabilities = new Capabilities();
		models = new Models();
		skills = new Skills();
		attributes = new Attributes();
		rules = new Rules();

		// The two empty maps are keyed "maximumSkillLevels" and "skills". Hardwire reads the
		// "skills" map for skill lookups, so it must be present before hw is created.
		final Map map = new Map();
		map.put("maximumSkillLevels", new HashMap<String, Integer>());
		map.put("skills", new HashMap<String, Integer>());
		hw = new Hardwire(this, property, map);
		attributes.attributes.add(map);
		// The else-if chain puts each property in at most one container; a property matching
		// several kinds lands in the first branch it matches.
		for (Property p : property) {
			if (p instanceof ConstructorCallback) {
				((ConstructorCallback) p).constructorCallback(this);
			}
			if (p instanceof Behaviors.Behavior) {
				behaviors.behaviors.add((Behaviors.Behavior) p);
			} else if (p instanceof Skills.Skill) {
				skills.skills.add((Skills.Skill) p);
			} else if (p instanceof Capabilities.Capability) {
				capabilities.capabilities.add((Capabilities.Capability) p);
			} else if (p instanceof Attributes.Attribute) {
				attributes.attributes.add((Attributes.Attribute) p);
			} else if (p instanceof Models.Model) {
				models.models.add((Models.Model) p);
			} else if (p instanceof Rules.Rule) {
				rules.rules.add((Rules.Rule) p);
			} else throw new RuntimeException("I don't know what to do with this property type: " + p.getClass().getSimpleName());
		}
		inventory = new Inventory(20, this, world);
		// Registration comes last, so the world receives an entity whose inventory and containers
		// all exist; with a null world the entity is simply not registered.
		if (world != null) world.registerEntity(this);
	}

	@Override
	public Grid.Zone<Entity> getZone() {
		return zone;
	}

	@Override
	public <S extends Grid.Zonable> void setZone(Grid.Zone<S> zone) {
		if (zone == null) throw new RuntimeException("may not assign to null zone.");
		// An entity placed in a zone, or moved to another, is new there until newInZone is read.
		if (zone != this.zone) newInZone = true;
		this.zone = zone;
	}

	@Override
	public String toString() {
		return type + ", dead=" + dead;
	}

	/**
	 * Reading the flag clears it, so true is returned only once after each zone change, until
	 * setZone moves the entity again.
	 */
	public boolean newInZone() {
		final boolean result = newInZone;
		newInZone = false;
		return result;
	}

	/**
	 * Removing before adding keeps the list free of duplicates and moves an existing deed to the
	 * end; the result is always true.
	 */
	public boolean owns(Deed deed) {
		owns.remove(deed);
		owns.add(deed);
		return true;
	}

	/**
	 * Compares the possession by reference, not with equals.
	 */
	public boolean owns(Entity entity) {
		for (Deed deed : owns) {
			if (deed.possession == entity) {
				return true;
			}
		}
		return false;
	}

	public void ownedBy(Deed deed) {
		ownedBy.remove(deed);
		ownedBy.add(deed);
	}

	public void doesNotOwn(Deed deed) {
		owns.remove(deed);
	}

	public void isNotOwnedBy(Deed deed) {
		ownedBy.remove(deed);
	}

	/**
	 * Scans from the newest deed backward; a null entry stops the scan and returns false, even if
	 * older deeds would match.
	 */
	public boolean isOwnedBy(Entity owner, String role) {
		for (int i = ownedBy.size() - 1; i >= 0; i--) {
			final Deed deed = ownedBy.get(i);
			if (deed == null) return false;
			if (deed.role.equals(role) && deed.owner.equals(owner)) {
				return true;
			}
		}
		return false;
	}

	/** Returns the deed for this entity, with the given role. */
	public Deed getDeed(String role) {
		for (Deed deed : owns) {
			// Only deeds whose owner equals this entity qualify, and the first such deed in list
			// order is returned, or null if none.
			if (deed.owner.equals(this) && deed.role.equals(role)) {
				return deed;
			}
		}
		return null;
	}

	/**
	 * Returns the deeds with the given role that this entity owns, or, if
	 * isOwner is false, by which it is owned.
	 */
	public List<Deed> getDeeds(String role, boolean isOwner) {
		// The result is a new list, so changing it does not alter the entity's deeds.
		final ArrayList<Deed> result = new ArrayList<>(5);
		for (Deed deed : isOwner ? owns : ownedBy) {
			if (deed.role.equals(role)) {
				result.add(deed);
			}
		}
		return result;
	}

	/**
	 * True if any deed with this role has an owner other than the given entity; passing null makes
	 * any owner count. The loop visits every deed, but that does not change the result.
	 */
	public boolean isOwnedBySomebodyElse(Entity anybodyButMe, String role) {
		boolean result = false;
		for (Deed deed : ownedBy) {
			if (deed.role.equals(role) && (anybodyButMe == null || !deed.owner.equals(anybodyButMe))) {
				result = true;
			}
		}
		return result;
	}

	public boolean is(String type) {
		return this.type.equals(type);
	}

	public void kill() {
		dead = true;
	}

	public boolean isDead() {
		return dead;
	}

	public boolean is(String[] targetNames) {
		for (String name : targetNames) {
			if (type.equals(name)) return true;
		}
		return false;
	}

	/**
	 * A null role matches every deed; the set collapses an owner holding several deeds into one
	 * entry.
	 */
	public HashSet<Entity> getOwners(String role) {
		final HashSet<Entity> result = new HashSet<>();
		for (int i = ownedBy.size() - 1; i >= 0; i--) {
			final Deed deed = ownedBy.get(i);
			if (role == null || deed.role.equals(role)) result.add(deed.owner);
		}
		return result;
	}

	public HashSet<Entity> getPossessions(String role) {
		final HashSet<Entity> result = new HashSet<>();
		for (int i = owns.size() - 1; i >= 0; i--) {
			final Deed deed = owns.get(i);
			if (role == null || deed.role.equals(role)) result.add(deed.possession);
		}
		return result;
	}

	/**
	 * Walking from the end means that if removeDeed takes a deed out of the list during the loop,
	 * the entries still to be visited do not shift.
	 */
	public void cancelDeeds() {
		for (int i = ownedBy.size() - 1; i >= 0; i--) {
			final Deed d = ownedBy.get(i);
			d.removeDeed();
		}
		for (int i = owns.size() - 1; i >= 0; i--) {
			final Deed d = owns.get(i);
			d.removeDeed();
		}
	}

	/**
	 * Matches the exact class, not subclasses. For behaviors the first match is removed directly
	 * from the list; Behaviors.act then falls back to NoBehavior if the removed one was current.
	 * For models the last match is removed. Skills, capabilities, attributes and rules throw, and
	 * any other class does nothing.
	 */
	public void removeProperty(Class clazz) {
		if (Behaviors.Behavior.class.isAssignableFrom(clazz)) {
			Behaviors.Behavior toRemove = null;
			for (Behaviors.Behavior behavior : behaviors.behaviors) {
				if (behavior.getClass().equals(clazz)) {
					toRemove = behavior;
					break;
				}
			}
			if (toRemove != null) behaviors.behaviors.remove(toRemove);
		} else if (Skills.Skill.class.isAssignableFrom(clazz)) {
			throw new RuntimeException("Not implemented.");
		} else if (Capabilities.Capability.class.isAssignableFrom(clazz)) {
			throw new RuntimeException("Not implemented.");
		} else if (Attributes.Attribute.class.isAssignableFrom(clazz)) {
			throw new RuntimeException("Not implemented.");
		} else if (Models.Model.class.isAssignableFrom(clazz)) {
			Models.Model toRemove = null;
			for (Models.Model model : models.models) {
				if (model.getClass().equals(clazz)) {
					toRemove = model;
				}
			}
			if (toRemove != null) {
				models.models.remove(toRemove);
				// Clears the cached model even when the removed model is not the instance Hardwire
				// held.
				hw.model = null;
			}
		} else if (Rules.Rule.class.isAssignableFrom(clazz)) {
			throw new RuntimeException("Not implemented.");
		}
	}

	/**
	 * Looks only at attributes and behaviors, by exact class.
	 */
	public boolean hasProperty(Class<?> clazz) {
		for (Attributes.Attribute attribute : attributes.attributes) {
			if (attribute.getClass().equals(clazz)) return true;
		}
		for (Behaviors.Behavior behavior : behaviors.behaviors) {
			if (behavior.getClass().equals(clazz)) return true;
		}
		return false;
	}

	/**
	 * Chainable setter; it takes effect only once the entity dies and succession is called.
	 */
	public Entity successorEntity(String successorEntity) {
		this.successorEntity = successorEntity;
		return this;
	}

	/**
	 * Returns null while the entity is alive or has no successor type.
	 */
	public Entity succession() {
		if (isDead() && successorEntity != null) {
			return CritterCreator.getSuccessor(this);
		}
		return null;
	}
}
