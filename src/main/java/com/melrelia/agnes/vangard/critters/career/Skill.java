package com.melrelia.agnes.vangard.critters.career;

/**
 * an actual ability that behaviors may use.
 */
public class Skill implements Library.LibraryItem {
    private final String id;

    public Skill(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
