/*
 * Holds items keyed by their own getId and rejects a second item with the same id. get returns
 * null for an unknown id, while getInstance throws. getInstance returns what the item's
 * getInstance gives back, which by default is the stored item itself.
 */
package com.melrelia.agnes.vangard.critters.career;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Library<T extends Library.LibraryItem> {

    /**
     * A HashMap, so all() and getItems() give no defined order.
     */
    private final Map<String, T> items = new HashMap<String, T>();

    public T get(String id) {
        return items.get(id);
    }

    public void add(T item) {
        final String id = item.getId();
        if (items.containsKey(id)) throw new RuntimeException("Duplicate key: " + id);
        items.put(id, item);
    }
    /**
     * obtain the full set of created library items, whatever they are.
     */
    public Collection<T> all() {
        // This is the map's live values view, so later adds show up in it.
        return items.values();
    }

    public T getInstance(String id) {
        final T thing = get(id);
        // The exception message is just the missing id.
        if (thing == null) throw new RuntimeException(id);
        return (T) thing.getInstance();
    }

    public T getInstance(String id, int level) {
        final T thing = get(id);
        if (thing == null) throw new RuntimeException(id);
        return (T) thing.getInstance();
    }

    public Map<String,T> getItems() {
        return items;
    }

    public static interface LibraryItem  {
        String getId();
        default int getLevel() { return 0; }
        default void setLevel(int level) {}
        /**
         * Career and Skill do not override this, so callers share the stored object rather than
         * getting a copy.
         */
        default LibraryItem getInstance() {
            return this;
        }
        default LibraryItem getInstance(int level) {
            setLevel(level);
            return this;
        }
    }

}
