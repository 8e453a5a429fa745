/*
 * Chainable record of an item id, a count and a level; number refuses zero or negative counts by
 * throwing RuntimeException, while id and level accept any value.
 */
package com.melrelia.agnes.vangard.trappings;

public class ItemInfo {

    public String itemId;
    public int number;
    public int level;

    public ItemInfo id(String id) {
        itemId = id;
        return this;
    }
    public ItemInfo number(int num) {
        if (num <= 0) {
            throw new RuntimeException();
        }
        number = num;
        return this;
    }

    public ItemInfo level(int lvl) {
        level = lvl;
        return this;
    }
}
