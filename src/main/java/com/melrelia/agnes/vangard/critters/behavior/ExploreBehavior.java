/*
 * Walks an entity around ever-wider square rings of waypoints centred on where it first planned.
 * plan records that centre once and hands each waypoint to the entity's GoTo behavior at priority
 * 5. When the entity gets within a waypoint's spread box, the waypoint is killed and the next one
 * follows. When a ring is used up, the next is built 30 units wider. plan always returns -1, so
 * the movement itself is left to GoTo.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

import java.util.ArrayList;
import java.util.List;

public class ExploreBehavior extends Behaviors.DayBehavior {

	public final List<Entity> waypoints = new ArrayList<>();
	public Entity target;
	public double x, y, radius;
	public boolean init = true;

	public ExploreBehavior() {
		super("ExploreBehavior");
	}
	
	@Override
	public int plan(Entity entity, World world, List<Entity> vicinity, List<Entity> at) {
		if (init)
			init(entity);
		if (target != null && Collisions.collidesWithAABB(target.hw.spreadBox(5), entity.hw)) {
			target.kill();
			if (!waypoints.isEmpty()) {
				target = waypoints.remove(0);
				if (target != null)
					entity.hw.go.putDesirable(this, target, 5);
			}
		}
		// The next ring is built once the last waypoint of this one has been reached.
		if (waypoints.isEmpty() && (target == null || target.isDead())) {
			// walk a square ring of waypoints, one step wider than the last
			radius += 30;
			// Each side gets radius*2/30 points spaced 30 apart. Radius 30 gives 2 per side and 8
			// in all: the top runs left to right from (x-30, y+30), then the right side runs
			// downward, the bottom right to left and the left side upward.
			int number = (int) (radius * 2D / 30);
			for (int i = 0; i < number; ++i)
				waypoints.add(i + (number * 0), GoToBehavior.getWaypoint(x - radius + 30 * i, y + radius));
			for (int i = 0; i < number; ++i)
				waypoints.add(i + (number * 1), GoToBehavior.getWaypoint(x + radius, y + radius - 30 * i));
			for (int i = 0; i < number; ++i)
				waypoints.add(i + (number * 2), GoToBehavior.getWaypoint(x + radius - 30 * i, y - radius));
			for (int i = 0; i < number; ++i)
				waypoints.add(i + (number * 3), GoToBehavior.getWaypoint(x - radius, y - radius + 30 * i));
			target = waypoints.remove(0);
			entity.hw.go.putDesirable(this, target, 5);
		}
		return -1;
	}

	private void init(Entity entity) {
		x = entity.hw.x();
		y = entity.hw.y();
		radius = 0;
		init = false;
	}

	@Override
	public void execute(Entity entity, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {
	}

	/**
	 * The next ring is built 30 wider than the value set here.
	 */
	public void setRadius(int radius) {
		this.radius = radius;
	}

}
