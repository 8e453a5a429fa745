/*
 * Holds an entity's spending tendencies. Its five static factories set a target coin amount that
 * doubles at each tier, from 20 up to 320. Five preference scores are each rolled from 0 to 9 at
 * construction, and a list holds stash entities. The constructor is protected, so code outside the
 * package and subclasses goes through the factories.
 */
package com.melrelia.agnes.vangard.critters.attribute;

import com.melrelia.agnes.vangard.critters.Attributes;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

import java.util.ArrayList;
import java.util.List;

public class MoneyManagement extends Attributes.Attribute {
	public int targetCoppers;
	
	public int likesBling;
	public int likesSaving;
	public int likesStatus;
	public int likesComfort;
	public int generosity;
	
	public List<Entity> stashes;
	
	/**
	 * Returns this, so each factory builds and sets the target in a single expression.
	 */
	private MoneyManagement targetCoppers(int coppers) {
		this.targetCoppers = coppers;
		return this;
	}
	
	public static MoneyManagement pauper() {
		return new MoneyManagement().targetCoppers(20);
	}
	
	public static MoneyManagement poor() {
		return new MoneyManagement().targetCoppers(40);
	}
	
	public static MoneyManagement average() {
		return new MoneyManagement().targetCoppers(80);
	}
	
	public static MoneyManagement prosperous() {
		return new MoneyManagement().targetCoppers(160);
	}
	
	public static MoneyManagement wealthy() {
		return new MoneyManagement().targetCoppers(320);
	}
	
	public int targetCashInHand(Entity e) {
		for (String s : e.inventory.wishlist.keySet()) {
			
		}
		
		return 0;
	}
	
	protected MoneyManagement() {
		super("MoneyManagementBehavior");
		targetCoppers = 0;
		likesBling = World.RANDOM.nextInt(10);
		likesSaving = World.RANDOM.nextInt(10);
		likesStatus = World.RANDOM.nextInt(10);
		likesComfort = World.RANDOM.nextInt(10);
		generosity = World.RANDOM.nextInt(10);
		
		// The stash list starts empty, with initial room for a single entry.
		stashes = new ArrayList<>(1);
	}
}
