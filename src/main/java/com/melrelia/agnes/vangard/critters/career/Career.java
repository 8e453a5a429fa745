package com.melrelia.agnes.vangard.critters.career;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * a career state is a particular job, status, wealth and
 * reputation level for a Critter character.
 */
public class Career implements Library.LibraryItem {
    /**
     * a short fixed code used to identify this career.
     */
    public final String id;

    /**
     * the behaviors this career enables.
     */
    public final List<String> behaviors = new ArrayList<>();

    /**
     * human-readable name of the career.
     */
    public final String name;
    /**
     * a value indicating the minimum level needed to employ
     * a given Critter for this career.
     */
    public final int minimumLevel;

    /**
     * the social standing/name recognition index for this career, an integer value.
     */
    public final int status;

    /**
     * the trust/credibility index for this career, an integer value.
     */
    public final int reputation;

    /**
     * a value indicating the general beneficial-ness of this career.
     */
    public final int alignment;

    /**
     * a brief flavour text description of this career.
     */
    public final String description;

    /**
     * Keyed by employer id, valued by pay rate.
     */
    public final Map<String, Integer> employments = new HashMap<String, Integer>();

    public final Map<String, Integer> availableSkills = new HashMap<String, Integer>();

    /**
     * Keys are "possessionId:level", valued by count of at least 1.
     */
    public final Map<String, Integer> possessions = new HashMap<String, Integer>();
    /**
     * Order matches the career file and feeds skill picks on level-up.
     */
    public List<String> skillPreference = new ArrayList<String>();
    public Wealth wealth;

    @Override
    public String toString() {
        return id;
    }

    @Override
    public String getId() {
        return id;
    }

    public static enum Wealth {
        /**
         * Each step is four times the previous: 1, 4, 16, 64, 256.
         */
        impoverished(1), poor(4), prosperous(16), wealthy(64), opulent(256);
        public final int factor;

        Wealth(int factor) {
            this.factor = factor;
        }

    }

    /**
     * @param careerId       a short fixed code (id) for this career
     * @param name           a human-readable name for this career
     * @param minimumLevel   the minimum level required for one to
     *                       claim this career
     * @param wealth         name of the {@link Wealth} level of this career
     * @param status         a social standing/name recognition index for this career, an integer value.
     * @param reputation     the trust/credibility index for this career, an integer value.
     * @param alignment      a value indicating the general beneficial-ness of this career,
     * @param description    a brief flavour text description of this career.
     */
    public Career(String careerId, String name, int minimumLevel,
                  String wealth, int status, int reputation, int alignment, String description) {
        this.id = careerId;
        this.name = name;
        this.minimumLevel = minimumLevel;
        this.status = status;
        this.reputation = reputation;
        this.alignment = alignment;
        this.description = description;
        // Throws IllegalArgumentException unless the text exactly matches a Wealth constant name.
        this.wealth = Wealth.valueOf(wealth);
    }

    /**  placeholder career to fall back on. */
    public static final Career DEFAULT = new Career(
            "default", "Default", 0, "impoverished", 0, 0, 0, "Default placeholder career."
    );

    /**
     * Shared generator behind naturalTalent's random picks.
     */
    public static final Random RANDOM = new Random();

    /**
     * Builds a fresh career granting three distinct skills, picked at random from ten, each at
     * level 7.
     */
    public static Career naturalTalent() {
        List<String> skills = new ArrayList<String>(
                Arrays.asList("run","read","throw","sing","poetry",
                        "chess","playLute","brawling","trade","lawspeaker"));

        final Career naturalTalent = new Career("naturalTalent",
                "Natural Talent", 0, "impoverished", 0, 0, 0
                ,"The inborn natural gifts of an individual.");

        // Removing the pick from the list keeps the three skills distinct.
        naturalTalent.availableSkills.put(skills.remove(RANDOM.nextInt(skills.size())), 7);
        naturalTalent.availableSkills.put(skills.remove(RANDOM.nextInt(skills.size())), 7);
        naturalTalent.availableSkills.put(skills.remove(RANDOM.nextInt(skills.size())), 7);
        return naturalTalent;
    }
}
