/*
 * Builds Career objects from the careers.treeml resource and registers them in an encyclopedia's
 * career library. Each direct child of the parsed root is one career: its scalar values fill the
 * constructor, and its possessions, skills, optional employers and behaviors fill the career's
 * maps and lists. load wraps tryParse so callers see only unchecked exceptions, and main runs it
 * against an empty encyclopedia.
 */
package com.melrelia.agnes.vangard.critters.career;

import com.melrelia.agnes.vangard.world.Encyclopedia;
import com.melrelia.agnes.vangard.world.World;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.treeml.Parser;

public class CareerLoader {

    /**
     * Loading into an empty encyclopedia makes the two printed counts show how many careers the
     * file holds and how many were stored.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        load(Encyclopedia.emptyEncyclopedia());
    }

    /**
     * parses the career resource file and adds every career to the encyclopedia.
     */
    public static void tryParse(final Encyclopedia encyclopedia)
            throws IOException, InterruptedException {
        // The stream is null if the resource is missing, which fails on the reader and surfaces
        // as a RuntimeException.
        try (final InputStream stream = World.class.getResourceAsStream("/resource/career/careers.treeml");
                final InputStreamReader reader = new InputStreamReader(stream)) {
            final Parser.Node node = new Parser().parse(reader);

            // Counts top-level nodes before conversion; the print after the loop counts what the
            // library actually holds.
            System.out.println("Careers loaded: "+node.children.size());
            for (final Parser.Node child : node.children) {
                // Numbers arrive as Long and are cast directly, so a value of another type fails
                // the cast and aborts the whole load.
                final String careerId = (String) child.getValueAt("id");
                final String careerName = (String) child.getValueAt("name");
                final String careerDescription = (String) child.getValueAt("description");
                final Long minimumLevel = (Long)child.getValueAt("minimumLevel");
                final Long status = (Long)child.getValueAt("status");
                final Long reputation = (Long)child.getValueAt("reputation");
                final Long alignment = (Long)child.getValueAt("alignment");
                final String wealth = (String)child.getValueAt("wealth");
                // The possessions and skills nodes are iterated without a null check, so every
                // career must have both; only employers is checked for null.
                final Parser.Node possessions = child.getNode("possessions");
                final Parser.Node skills = child.getNode("skills");
                final List<String> behaviors = ((List<String>)child.getValueAt("behaviors"));
                final Parser.Node employers = child.getNode("employers");

                Career c = new Career(careerId, careerName,
                        minimumLevel.intValue(), wealth, status.intValue(),
                        reputation.intValue(), alignment.intValue(), careerDescription
                );

                for (Parser.Node possession : possessions.children) {
                    String id = possession.name;
                    // The node's value is the level. For example, a possession sword with value 2
                    // and a child number of 3 is stored as sword:2 mapped to 3.
                    Long level = (Long) possession.value;
                    int number = 1;
                    if (possession.children.size()>0) {
                        // Without children the count is 1. With children, a missing number
                        // defaults to 1, and anything below 1 is raised to 1.
                        number = Math.max(1, possession.getValueAt("number", Long.valueOf(1L)).intValue());
                    }
                    c.possessions.put(id + ":" + level, number);
                }

                for (Parser.Node skill : skills.children) {
                    String id = skill.name;
                    Long level = (Long) skill.value;
                    // File order is kept here. Level.levelUp takes the lower of two random indices
                    // from this order, so skills listed earlier are picked more often.
                    c.skillPreference.add(id);
                    c.availableSkills.put(id, level.intValue());
                }
                if (employers!=null) {
                    for (Parser.Node employer : employers.children) {
                        String id = employer.name;
                        Long payRate = (Long) employer.value;
                        c.employments.put(id, payRate.intValue());
                    }
                }
                c.behaviors.addAll(behaviors);
                // The library rejects a duplicate id by throwing, which ends the load with earlier
                // careers already added.
                encyclopedia.careerLibrary.add(c);
            }
            System.out.println("Careers loaded: "+encyclopedia.careerLibrary.all().size());
        } catch (Exception e) {
            // Every failure, including the stream close in try-with-resources, is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    public static void load(Encyclopedia encyclopedia) {
        try {
            // tryParse already wraps its failures, so a failure reaches here as a RuntimeException
            // wrapped inside another one.
            tryParse(encyclopedia);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
