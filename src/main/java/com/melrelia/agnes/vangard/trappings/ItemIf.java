package com.melrelia.agnes.vangard.trappings;

import com.melrelia.agnes.vangard.critters.career.Library;

import java.util.Map;

public interface ItemIf extends Library.LibraryItem {

    /**
     * Flavour text describing the item.
     */
    String getDescription();

    /**
     * Get item ID, which is an id in Library.
     */
    @Override
    String getId();

    /**
     * Item id and level, separated by a colon.
     */
    default String getIdWithLevel() {
        // Gives, for example, "sword:2"; Item.toString relies on this form.
        return getId() + ':' + getLevel();
    }

    /*** Create copy of item. */
    @Override
    Library.LibraryItem getInstance();

    /**
     * Amount of times this items level can be increased.
     */
    int getLevels();

    /**
     * Name of item.
     */
    String getName();

    /**
     * Level of item as created.
     */
    @Override
    int getLevel();

    /**
     * Size of item in some arbitrary unit.
     */
    double getSize();

    /**
     * Price of the item, doubled for each level.
     */
    int getRrp();

    /**
     * Status of the item.
     */
    int getStatus();

    /**
     * Alignment towards light, dark, grey morality.
     */
    int getAlignment();

    /**
     * Item specific attributes.
     */
    Map<String, Object> getAttributes();

    /**
     * Item type or category.
     */
    String getType();

    /**
     * @return arbitrary id of grouping of which only one is kept on drop or player death.
     */
    int getKeep();

    /**
     * @return the id of the skill required by the item, or null.
     */
    String getSkill();
    
    @Override
    void setLevel(int level);
}
