/*
 * Holds one settlement's leader, capital, citizens, market, mines and tax rates. Construction
 * picks a random name and fills default tax rates by profession.
 */
package com.melrelia.agnes.vangard.world;

import com.melrelia.agnes.vangard.core.SettlementAllocator;
import com.melrelia.agnes.vangard.critters.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Settlement {
    public String name;
    public Entity chieftain;
    public Settlement capital;
    public List<Entity> citizens = new ArrayList<Entity>();
    private Random random = new Random();
    public Entity market;
    public final List<Entity> mines = new ArrayList<>();
    public Map<String, Integer> tax = new HashMap<>();
    public SettlementAllocator.SettlementPlan settlementPlan;

    public Settlement() {
        String[] names = {
                "Hvamm", "Hlidarend", "Ratby", "Oadby", "Mork", "Laugar", "Reykjahlid", "Varmahlid", "Skaftafell",
                "Hof", "Ness", "Kalfafell", "Hofn", "Djupivogur", "Breidasvlik", "Vallanes", "Seydisfjordur", "Neskaupstadur",
                "Stad", "Egilsstadir", "Eidar", "Eystri", "Thorshofn", "Vopnafjordur", "Husavik", "Dalvik", "Akureyri", "Hvammstangi",
                "Laugarbakki", "Drangsness", "Holmavik", "Bildudalur", "Hellnar", "Stykkisholmur", "Holt", "Reykholt", "Akraness", "Hella",
                "Reykjanesbaer", "Vestmannaeyar"
        };
        // The empty prefix lets a bare base name be picked too, one time in nine.
        String[] prefixes = {"East ", "West ", "North ", "South ", "Upper ", "Lower ", "Old ", "New ", ""};

        // Both picks use this settlement's own Random, so names can repeat across settlements.
        name = (prefixes[random.nextInt(prefixes.length)] + names[random.nextInt(names.length)]);

        // default tax rates by profession.
        tax.put("miner", 10);
        tax.put("peasant", 10);
        tax.put("woodcutter", 10);
        tax.put("hunter", 10);
        tax.put("smith", 15);
        tax.put("trader", 20);
        // The "default" entry is the rate for professions without an entry of their own.
        tax.put("default", 10);

    }

    /**
     * Only "chieftain" is resolved; any other key throws, and a null key throws on equals.
     */
    public Entity getCitizen(String key) {
        if (key.equals("chieftain")) {
            return chieftain;
        }
        throw new RuntimeException("Could not find employer: " + key);
    }
}
