/*
 * Keeps a per-entity log of messages, each with an expiry time. Entries are sorted by the date
 * string of their expiry, and plan drops the earliest one once it has expired.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.Calendar;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LogBehavior extends Behaviors.Behavior {

    /**
     * Keys are Calendar.date strings of the expiry time. Two messages whose expiries give the same
     * string share a key, so the later one replaces the earlier.
     */
    public TreeMap<String, LogEntry> logEntries = new TreeMap<>();

    public LogBehavior() {
        super("NoBehavior");
    }

    public void log(String message, double timestamp, double expires) {
        // Entries logged through this method carry zero for every stat field.
        logEntries.put(Calendar.date(expires),
                new LogEntry(timestamp, expires, 0, 0, 0, 0, message));
    }

    @Override
    public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
        if (logEntries.isEmpty()) return -1;
        // The TreeMap orders keys as strings. At most one expired entry is removed per plan call,
        // so a backlog clears over several calls.
        Map.Entry<String, LogEntry> first = logEntries.firstEntry();
        if (world.calendar.getTime() > first.getValue().expires)
            logEntries.remove(first.getKey());
        return -1;
    }

    @Override
    public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn,
                        int millis, boolean isCurrentBehavior) {

    }

    /**
     * An immutable record whose display text is fixed when it is built.
     */
    public static class LogEntry {
        public final double timestamp;
        public final double expires;
        public final String message;
        public final int status;
        public final int intimidation;
        public final int persuasion;
        public final int experience;
        public final String entry;

        public LogEntry(double timestamp, double expires, int status, int intimidation, int persuasion, int experience, String message) {
            this.timestamp = timestamp;
            this.expires = expires;
            this.message = message;
            this.status = status;
            this.intimidation = intimidation;
            this.persuasion = persuasion;
            this.experience = experience;

            // The date of the timestamp is joined to the format pattern itself, and the four stat
            // values fill the placeholders.
            String entryMsg = String.format(Calendar.date(timestamp) +
                    ", st=%s,in=%s,pe=%s,ex=%s", status, intimidation, persuasion, experience);
            this.entry = entryMsg + ": " + message;
        }

        @Override    public String toString() { return entry; }

    }
}
