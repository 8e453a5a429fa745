package com.melrelia.agnes.vangard.critters.career;

import com.melrelia.agnes.vangard.critters.Attributes;
import com.melrelia.agnes.vangard.critters.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class Level extends Attributes.Attribute {
    public static final Random RA = new Random();
    public static final int LEVEL_THRESHOLD = 100;
    public int experience = 0;

    public int currentLevel = 0;

    public int unspentExperience = 0;

    public Level() {
        super("Level");
    }

    /**
     * Adds the reward to unspent experience and reports whether a level-up is now possible.
     */
    public boolean gainExperience(int experienceGained) {
        unspentExperience += experienceReward(experienceGained);

        return canLevelUp();
    }

    public int experienceReward(int experienceGained) {
        // Higher levels gain less: at level 3, a 10-point gain yields 7; the reward never goes
        // negative.
        return Math.max(0, experienceGained - currentLevel);
    }

    public boolean canLevelUp() {
        // Strictly greater: exactly 100 unspent is not enough.
        return unspentExperience > LEVEL_THRESHOLD;
    }

    /**
     * if the critter has enough experience to get a new level then
     * level up the critter, spending three skill points on skills
     * picked from its career path.
     * @param self the critter to level up
     */
    public boolean levelUp(Entity self) {
        // Raises at most one level per call, spending exactly 100 of unspent experience.
        if (canLevelUp()) {
            experience += LEVEL_THRESHOLD;
            unspentExperience -= LEVEL_THRESHOLD;
            this.currentLevel++;
            HashMap<String, Integer> skills = ((HashMap<String, Integer>)
                    self.hw.map.get("skills"));
            HashMap<String, Integer> maximumSkillLevels = ((HashMap<String, Integer>)
                    self.hw.map.get("maximumSkillLevels"));
            List<Career> careerPath = ((List<Career>)
                    self.hw.map.get("careerPath"));
            List<String> skillsOrder = new ArrayList();
            for (int i = careerPath.size()-1; i >= 0; i --) //the skills of later careers in the path come first
                skillsOrder.addAll(careerPath.get(i).skillPreference);
            int skillPoints = 3;
            while (skillPoints > 0 && !skillsOrder.isEmpty()) {
                // Taking the lower of two random indexes favours earlier entries, i.e. later
                // careers' skills.
                int r1 = RA.nextInt(skillsOrder.size());
                int r2 = RA.nextInt(skillsOrder.size());
                // Each entry is tried at most once per level-up, so the loop always ends.
                String skillId = skillsOrder.remove(Math.min(r1,r2));
                //get the level of the skill for this person, defaulting to 0
                Integer currentLevel = skills.getOrDefault(skillId, 0);
                //get the highest level of the skill this individual is eligible for
                Integer max = maximumSkillLevels.get(skillId);

                // Throws if a skill in the career path has no entry in maximumSkillLevels.
                if (currentLevel >= max) continue; //the critter is already an expert in this skill

                if (currentLevel < 5) {
                    //skills below 5 cost one point to raise
                    skillPoints --;
                    skills.put(skillId, currentLevel+1);
                } else if (skillPoints > 1) {
                    //higher skills cost two points to raise
                    skillPoints -= 2;
                    skills.put(skillId, currentLevel+1);
                }
            }
            return true;
        }
        return false;

    }

    /**
     * returns the sum total of all the experience gained from all levels of the Critter
     */
    public int totalExperience() {
        return experience + unspentExperience;
    }
}
