/*
 * Holds one item definition and its copies, built either field by field through chained setters or
 * from a loaded record. The price is stored without the level and scaled on read: getRrp doubles
 * the stored price once per level, and the copy constructor divides that back out. So getInstance
 * yields a separate copy with its own attribute map, and setLevel on that copy changes the price
 * it reports.
 */
package com.melrelia.agnes.vangard.trappings;

import com.melrelia.agnes.vangard.critters.career.Library;

import java.util.HashMap;
import java.util.Map;

public class Item implements ItemIf {

    private int keep;

    private String skill;

    private String description;
    private String type;
    private int levels;
    private String name;
    private int level;
    private double size;
    private String id;
    private int rrp;
    private int status;
    private int alignment;
    private Map<String, Object> attributes;
    

    /**
     * Sets only id, name, level and size; every other field stays at its default (0 or null) until
     * a chained setter fills it.
     */
    Item(String id, String name, int level, double size) {
        this.id = id;
        this.name = name;
        this.level = level;
        this.size = size;
    }

    /**
     * Each setter below stores its value and returns this, so calls can be chained after
     * construction.
     */
    public Item keep(int keep) {
        this.keep = keep;
        return this;
    }

    public Item skill(String skill) {
        this.skill = skill;
        return this;
    }

    public Item description(String description) {
        this.description = description;
        return this;
    }

    public Item type(String type) {
        this.type = type;
        return this;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public Item levels(int levels) {
        this.levels = levels;
        return this;
    }

    public Item name(String name) {
        this.name = name;
        return this;
    }

    public Item level(int level) {
        this.level = level;
        return this;
    }

    public Item size(double size) {
        this.size = size;
        return this;
    }

    public Item id(String id) {
        this.id = id;
        return this;
    }

    public Item rrp(int rrp) {
        this.rrp = rrp;
        return this;
    }

    public Item status(int status) {
        this.status = status;
        return this;
    }

    public Item alignment(int alignment) {
        this.alignment = alignment;
        return this;
    }

    public Item attributes(Map<String, Object> attributes) {
        this.attributes = attributes;
        return this;
    }

    /**
     * Unboxes the Long counts with intValue, so a null rrp, levels, status or alignment throws
     * NullPointerException; level is not set here and stays 0.
     */
    Item(String id, String type, String name, String description, Double size, Long rrp, Long levels, Long status, Long alignment, Map<String, Object> attributes, String skill, int keep) {
        this.type = type;
        this.rrp = rrp.intValue();
        this.status = status.intValue();
        this.alignment = alignment.intValue();
        this.attributes = attributes;
        this.levels = levels.intValue();
        this.description = description;
        this.name = name;
        this.size = size;
        this.id = id;
        this.skill = skill;
        this.keep = keep;
    }

    Item(ItemIf base) {
        type = base.getType();
        // The copy keeps the base's level and its unlevelled price, so it is priced the same.
        level = base.getLevel();
        // Example: the base stores 10 at level 2, so base.getRrp() is 40, and 40 / 2^2 puts 10
        // back; the int cast truncates any fraction.
        rrp = (int) (base.getRrp() / Math.pow(2, level));
        status = base.getStatus();
        alignment = base.getAlignment();
        // Copies into a new HashMap so changes to the copy's attributes leave the base's map
        // untouched; the base's map must not be null, since the HashMap constructor rejects null.
        attributes = new HashMap<>(base.getAttributes());
        levels = base.getLevels();
        description = base.getDescription();
        name = base.getName();
        size = base.getSize();
        id = base.getId();
        skill = base.getSkill();
        keep = base.getKeep();
    }

    // implemented ///////////////////

    @Override
    public String getId() {
        return id;
    }
    
    @Override
    public Library.LibraryItem getInstance() {
        return new Item(this);
    }

    @Override
    public int getLevels() {
        return levels;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public double getSize() {
        return size;
    }

    @Override
    public int getRrp() {
        // Doubles the stored price per level and truncates to int: a stored 3 reads as 6 at level
        // 1 and as 3 at level 0.
        return (int)(rrp * Math.pow(2, level));
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getAlignment() {
        return alignment;
    }

    @Override
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getKeep() {
        return keep;
    }

    @Override
    public String getSkill() {
        return skill;
    }

    @Override
    public void setLevel(int level) {
        // Only the level changes; the next getRrp call scales the unchanged stored price by the
        // new level.
        this.level = level;
    }
    
    @Override
    public String toString() {
        // Prints as id and level joined by a colon, via the default method in ItemIf.
        return getIdWithLevel();
    }
}
