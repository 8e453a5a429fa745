/*
 * Rolls six attribute scores around given base values, derives hit-point and stamina maxima from
 * constitution, willpower, strength and size, and tracks losses against those maxima. wound cuts
 * incoming damage by armor, adds it to the losses and reports death or unconsciousness; heal
 * subtracts from the losses, clamps them at zero and reports which pools are full. Current values
 * and ratios are recomputed on each call from the maxima minus the losses, so changing attributes
 * or size reshapes them at once.
 */
package com.melrelia.agnes.vangard.critters.attribute;

import com.melrelia.agnes.vangard.critters.Attributes;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

public class Body extends Attributes.Attribute {
	/**
	 * wound returns ok, dead or unconscious; heal returns ok, fullHealth, fullHitPoints or
	 * fullStamina.
	 */
	public enum InjuryResult {ok, dead, fullHealth, fullHitPoints, fullStamina, unconscious}
	
	public double size;
		
	public int strength;
	public int constitution;
	public int dexterity;
	public int cunning;
	public int willpower;
	public int empathy;
	
	public int innateArmor;
	public int wornArmor;
	
	public int hitPointsLost;
	public int staminaLost;
	
	public Body(int str, int con, int dex, int cun, int will, int emp) {
		this(str, con, dex, cun, will, emp, 1d);
	}
	
	public Body(int str, int con, int dex, int cun, int will, int emp, double size) {
		super("Attributes");
		
		this.size = size;
		// Each score is rolled within 70% to 160% of its base; a base of 10 gives the range 7 to
		// 16.
		strength = init(str, 0.7, 1.6);
		constitution = init(con, 0.7, 1.6);
		dexterity = init(dex, 0.7, 1.6);
		cunning = init(cun, 0.7, 1.6);
		willpower = init(will, 0.7, 1.6);
		empathy = init(emp, 0.7, 1.6);
			
	}
	
	/**
	 * Prints nine bodies rolled from the same base of 10, showing the spread that init produces.
	 */
	public static void main(String[] args) {
		System.out.println(new Body(10, 10, 10, 10, 10, 10));
		System.out.println(new Body(10, 10, 10, 10, 10, 10));
		System.out.println(new Body(10, 10, 10, 10, 10, 10));
		System.out.println(new Body(10, 10, 10, 10, 10, 10));
		System.out.println(new Body(10, 10, 10, 10, 10, 10));
		System.out.println(new Body(10, 10, 10, 10, 10, 10));
		System.out.println(new Body(10, 10, 10, 10, 10, 10));
		System.out.println(new Body(10, 10, 10, 10, 10, 10));
		System.out.println(new Body(10, 10, 10, 10, 10, 10));
	}
	
	public Body size(double size) {
		this.size = size;
		return this;
	}
	
	@Override
	public String toString() {
		return String.format("{\"str\":%s,\"con\":%s,\"dex\":%s,\"cun\":%s,\"wil\":%s,\"emp\":%s,}",
				str(), con(), dex(), cun(), wil(), emp()
				);
	}
	
	// Picks two random values in [attr*low, attr*high] and keeps the one closer to attr
	private int init(int attr, double low, double high) {
		int min = (int) (attr * low);
		int max = (int) (attr * high);
		// The range is inclusive, so nextInt plus min yields min to max; a base of 0 gives range 1
		// and always returns 0.
		int range = max - min + 1;
		int v1 = World.RANDOM.nextInt(range) + min;
		int v2 = World.RANDOM.nextInt(range) + min;
		
		int v1d = v1 - attr;
		int v2d = v2 - attr;
		
		// Equal distances mean equal rolls; opposite distances return the base itself. Example
		// with base 10: rolls 8 and 12 give -2 and 2, so 10 is returned; rolls 9 and 14 give -1
		// and 4, so 9 is returned.
		if (v1d == v2d) {
			return v1;
		} else if (v1d == -v2d){
			return attr;
		} else {
			return Math.abs(v1d) <= Math.abs(v2d) ? v1 : v2;
		}
	}
	
	public int str() {
		return strength;
	}
	
	public int con() {
		return constitution;
	}
	
	public int dex() {
		return dexterity;
	}
	
	public int cun() {
		return cunning;
	}
	
	public int wil() {
		return willpower;
	}
	
	public int emp() {
		return empathy;
	}
	
	public double getSize() {
		return size;
	}
	
	public int baseHitPoints() {
		// Constitution counts three times: with every score at 10 and size 1, base hit points are
		// 50.
		return (int) (size * (constitution + constitution + willpower + constitution + strength));
	}
	
	public int baseStamina() {
		// Constitution counts twice here: with every score at 10 and size 1, base stamina is 40.
		return (int) (size * (constitution + constitution + willpower + strength));
	}
	
	public int currentHitPoints() {
		return baseHitPoints() - hitPointsLost;
	}
	
	public double currentHitPointsRatio() {
		// Dividing by 1.0 forces floating-point division, so 10 lost out of 50 gives 0.8; a base
		// of 0 yields a non-finite result instead of an exception.
		return 1.0 - (hitPointsLost / 1.0) / baseHitPoints();
	}
	
	public int currentStamina() {
		return baseStamina() - staminaLost;
	}
	
	public double currentStaminaRatio() {
		return 1.0 - (staminaLost / 1.0) / baseStamina();
	}
	
	public InjuryResult wound(int hits, int stamina, Entity wounded) {
		// A wounded entity of type "Human" makes wound throw a RuntimeException before any loss is
		// recorded.
		if (wounded.type.equals("Human")) {
			throw new RuntimeException("Human wounded when nothing hurts them.");
		}
		
		hits = reduceForArmor(hits);
		stamina = reduceForArmor(stamina);
		
		hitPointsLost += hits;
		staminaLost += stamina;
		
		// Death is tested before unconsciousness, so a blow that empties both pools reports dead.
		if (hitPointsLost >= baseHitPoints()) {
			return InjuryResult.dead;
		} else if (staminaLost >= baseStamina()) {
			return InjuryResult.unconscious;
		} else {
			return InjuryResult.ok;
		}
	}
	
	/**
	 * The first 15 points are cut one for one by the total armor, and anything above 15 is scaled
	 * by (30 - armor)/30, each part floored at zero. With damage 27 and armor 6, the excess 12
	 * times 0.8 gives 9, plus 15 - 6 = 9, for a total of 18; armor of 30 or more absorbs
	 * everything.
	 */
	private int reduceForArmor(int damage) {
		int result = 0;
		if (damage > 15) {
			damage = damage - 15;
			result = (int) (damage * (Math.max(0, 30 - innateArmor - wornArmor) / 30d));
			result += Math.max(0, 15 - innateArmor - wornArmor);
		} else {
			result += Math.max(0, damage - innateArmor - wornArmor);
		}
		
		return result;
	}
	
	public InjuryResult heal(int hits, int stamina) {
		hitPointsLost -= hits;
		staminaLost -= stamina;
		
		// Clamping keeps losses non-negative, so overhealing cannot push current values above
		// their bases.
		hitPointsLost = Math.max(0, hitPointsLost);
		staminaLost = Math.max(0, staminaLost);
		
		// The both-full case is tested first, so fullHealth takes precedence over the single-pool
		// results.
		if (staminaLost == 0 && hitPointsLost == 0) {
			return InjuryResult.fullHealth;
		} else if (hitPointsLost == 0) {
			return InjuryResult.fullHitPoints;
		} else if (staminaLost == 0) {
			return InjuryResult.fullStamina;
		} else {
			return InjuryResult.ok;
		}
	}
}
