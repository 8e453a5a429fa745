/*
 * Tallies the entities found in one zone: it counts humans, oaks and woodpiles, and ranks each
 * human against the player's own scores on experience, power, copper, wisdom and despicability.
 * Each Ranker keeps the top 21 candidates and counts how many candidates the player outscores.
 * reset clears the tallies and rankings before a fresh pass of count calls.
 */
package com.melrelia.agnes.vangard.world;

import com.melrelia.agnes.vangard.core.Game;
import com.melrelia.agnes.vangard.critters.Entity;

import java.util.Map;
import java.util.TreeMap;

public class DefaultCounter extends Counter<Entity> {
    
    public int humans;
    public int oaks;
    public int woodpiles;
    public Ranker mostExperienced = new Ranker(21);
    public Ranker mostPowerful = new Ranker(21);
    public Ranker mostWealthy = new Ranker(21);
    public Ranker mostWise = new Ranker(21);
    public Ranker mostDespicable = new Ranker(21);
    
    public void reset() {
        mostExperienced.clear();
        mostPowerful.clear();
        mostWealthy.clear();
        mostWise.clear();
        mostDespicable.clear();
        oaks = 0;
        woodpiles = 0;
        humans = 0;
    }

    @Override
    public void count(Entity e, Grid.Zone<Entity> zone) {
        // Entities outside the given zone are ignored; for those inside, only the first matching
        // kind among Human, Oak and Woodpile is counted.
        if (zone.equals(e.getZone())) {
            // stats from candidate data
            if (e.is("Human")) {
                humans++;
                // The player's values are the reference each candidate is compared against in the
                // rankers.
                // A creature taken over with Shift+S has no level or magic: it counts as 0.
                int exp = Game.player.hw.level == null ? 0 : Game.player.hw.level.totalExperience();
                int pow = Game.player.hw.magic == null ? 0 : Game.player.hw.magic.power;
                int wealth = Game.player.inventory.copper;
                int wisdom = getWisdom(Game.player);
                int despicable = getDespicable(Game.player);
                mostExperienced.rank(e, e.hw.level.totalExperience(), exp);
                mostPowerful.rank(e, e.hw.magic.power, pow);
                mostWealthy.rank(e, e.inventory.copper, wealth);
                mostWise.rank(e, getWisdom(e), wisdom);
                mostDespicable.rank(e, getDespicable(e), despicable);
            }
            else if (e.is("Oak")) {
                oaks++;
            }
            else if (e.is("Woodpile")) {
                woodpiles++;
            }
        }
    }

    private int getWisdom(Entity player) {
        return player.hw.body.emp() +
            player.hw.skill("empathy") +
            player.hw.skill("cunning") +
            player.hw.skill("trade") +
            player.hw.skill("persuade") +
            player.hw.skill("read") +
            player.hw.skill("command") +
            player.hw.skill("lawspeaker") +
            player.hw.skill("seeTruth") +    
            player.hw.skill("heal") +    
            player.hw.skill("blessing") +    
            player.hw.skill("templeRites");
    }

    private int getDespicable(Entity player) {
        // Low empathy adds to the score: empathy 8 gives 4, while empathy 12 or more gives 0.
        return Math.max(12 - player.hw.body.emp(), 0) +
            player.hw.skill("cunning") +
            player.hw.skill("persuade") +
            player.hw.skill("read") +
            player.hw.skill("command") +
            player.hw.skill("skulk") +    
            player.hw.skill("intimidate") +    
            player.hw.skill("undeath") +    
            player.hw.skill("possess") +    
            player.hw.skill("curse") +
            player.hw.skill("terror") +
            player.hw.skill("deceive");
    }

    /**
     * Keeps the highest-scoring candidates, keyed by score plus a small salt. It also counts how
     * the player compares with every candidate ranked since the last clear, including candidates
     * later dropped from the top list.
     */
    public static class Ranker {

        public final int size;
        public TreeMap<Double, RankElement> ranking = new TreeMap<>();
        /**
         * Counts candidates scoring strictly below the reference; remainder counts those at or
         * above it, so ties go to remainder.
         */
        public int playerIsHigher;
        public int remainder;

        public Ranker(int size) {
            this.size = size;
        }

        public void clear() {
            ranking.clear();
            playerIsHigher = 0;
            remainder = 0;
        }

        public void rank(Entity candidate, int score, double referenceScore) {
            // small fraction keeps equal scores from overwriting each other
            double salt = 1.0 / (100 + Math.abs(candidate.hashCode()));
            if (referenceScore > score) {
                playerIsHigher++;
            }
            else {
                remainder++;
            }
            ranking.put(score + salt, new RankElement(candidate, score));
            // Only the top size are kept; the lowest key is removed once one more arrives.
            if (ranking.size() > size) {
                Map.Entry<Double, RankElement> lowest = ranking.firstEntry();
                ranking.remove(lowest.getKey());
            }
        }

        public String percentage() {
            // Gives the share of candidates scoring at or above the player, rounded to a whole
            // percent: 3 remainder and 1 playerIsHigher give "75". With no candidates ranked it
            // computes 0 / 0 and prints NaN.
            return String.format("%.0f", 100d * remainder / (playerIsHigher + remainder));
        }
    }

    /**
     * Pairs a ranked entity with its unsalted score.
     */
    public static class RankElement {

        public final Entity entity;
        public final int score;

        public RankElement(Entity entity, int score) {
            this.entity = entity;
            this.score = score;
        }
    }
}
