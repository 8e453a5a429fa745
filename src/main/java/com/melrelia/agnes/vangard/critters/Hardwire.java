/*
 * Caches typed references to frequently used properties, taken from the entity's constructor
 * arguments, so callers reach location, hit box, movement and the rest without searching the
 * property lists. It also serves as the entity's collision box, centred on the location and sized
 * by the hit box, and as its motion vector of orientation and current speed. Fields whose property
 * was not supplied stay null, so methods reading them need those properties. Skill levels come
 * from the map Entity builds, and a separate structural hit-point count goes down with damage.
 */
package com.melrelia.agnes.vangard.critters;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.attribute.Body;
import com.melrelia.agnes.vangard.critters.attribute.Gender;
import com.melrelia.agnes.vangard.critters.attribute.HitBox;
import com.melrelia.agnes.vangard.critters.attribute.Location;
import com.melrelia.agnes.vangard.critters.attribute.Magic;
import com.melrelia.agnes.vangard.critters.attribute.Map;
import com.melrelia.agnes.vangard.critters.attribute.Movement;
import com.melrelia.agnes.vangard.critters.behavior.AttackBehavior;
import com.melrelia.agnes.vangard.critters.behavior.GoToBehavior;
import com.melrelia.agnes.vangard.critters.behavior.LogBehavior;
import com.melrelia.agnes.vangard.critters.career.Level;
import com.melrelia.agnes.vangard.critters.model.Models;
import com.melrelia.agnes.vangard.world.Settlement;
import com.melrelia.agnes.vangard.world.Vector;

public class Hardwire implements Collisions.AABB, Vector {
	private final Entity entity;
	public Map map;
	public Body body;
	public HitBox hitBox;
	public Models.SimpleIcon model;
	public Location location;
	public Movement movement;
	public Level level;
	public Gender gender;
	public Magic magic;
	public GoToBehavior go;
	public LogBehavior log;
	public AttackBehavior attack;
	private double structuralHp = 100;
	private java.util.Map<String, Integer> skills;

	/**
	 * Each property fills at most one field, chosen by the first matching branch; if two
	 * properties share a type, the later one replaces the earlier.
	 */
	public Hardwire(Entity entity, Property[] properties, Map map) {
		this.entity = entity;
		this.map = map;
		// Unchecked cast; Entity puts a HashMap<String, Integer> under "skills" before calling
		// this constructor.
		skills = (java.util.Map<String, Integer>) map.get("skills");
		for (Property p : properties) {
			if (p instanceof Location) {
				location = (Location) p;
			} else if (p instanceof LogBehavior) {
				log = (LogBehavior) p;
			} else if (p instanceof Magic) {
				magic = (Magic) p;
			} else if (p instanceof Body) {
				body = (Body) p;
			} else if (p instanceof Level) {
				level = (Level) p;
			} else if (p instanceof GoToBehavior) {
				go = (GoToBehavior) p;
			} else if (p instanceof Models.SimpleIcon) {
				model = (Models.SimpleIcon) p;
			} else if (p instanceof HitBox) {
				hitBox = (HitBox) p;
			} else if (p instanceof Movement) {
				movement = (Movement) p;
			} else if ((p instanceof Gender)) {
				gender = (Gender) p;
			} else if ((p instanceof AttackBehavior)) {
				attack = (AttackBehavior) p;
			}
		}
	}

	/**
	 * Passes the position relative to the focus point, so the model draws in view coordinates.
	 */
	public void draw(double focusX, double focusY, double focusZoom, int level) {
		model.draw((location.getX() - focusX), (location.getY() - focusY), focusZoom, location.getOrientation(), level);
	}

	/**
	 * Grows the hit box by spread on every side. Example: location (10, 5), width 2, depth 4,
	 * spread 0.33 gives x 8.67 to 11.33 and y 2.67 to 7.33. Arguments are in maxX, minX, maxY,
	 * minY order.
	 */
	public Collisions.AABB spreadBox(double spread) {
		return new Collisions.AABBImpl(entity, getMaxX() + spread, getMinX() - spread, getMaxY() + spread, getMinY()
				- spread);
	}

	/**
	 * Half the width lies on each side of the location.
	 */
	@Override
	public double getMaxX() {
		return location.getX() + hitBox.width / 2.0;
	}

	@Override
	public double getMinX() {
		return location.getX() - hitBox.width / 2.0;
	}

	@Override
	public double getMaxY() {
		return location.getY() + hitBox.depth / 2.0;
	}

	@Override
	public double getMinY() {
		return location.getY() - hitBox.depth / 2.0;
	}

	/**
	 * Returns the owning entity rather than this wrapper.
	 */
	@Override
	public Object identity() {
		return entity;
	}

	public double x() {
		return location.getX();
	}

	public double y() {
		return location.getY();
	}

	@Override
	public double vectorOrientation() {
		return location.getOrientation();
	}

	@Override
	public double vectorMagnitude() {
		return movement.currentSpeed();
	}

	/** Returns true while structural hit points remain. */
	public boolean damage(double damage) {
		structuralHp -= damage;
		return structuralHp > 0;
	}

	/**
	 * The cast throws ClassCastException if a non-Settlement value is stored under "settlement".
	 */
	public Settlement settlement() {
		return (Settlement) map.get("settlement");
	}

	/**
	 * A skill missing from the map counts as level 0.
	 */
	public int skill(String skillId) {
		return skills.getOrDefault(skillId, 0);
	}
}
