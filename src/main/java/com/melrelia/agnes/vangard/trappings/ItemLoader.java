/*
 * Reads item definitions from the items.treeml resource and adds each top-level node as an Item to
 * an encyclopedia's item library. tryParse does the parsing. It swallows an exception only when
 * the exception's message equals the expected one, and otherwise prints and rethrows it wrapped.
 * load calls it expecting OK, and main runs it against an empty encyclopedia.
 */
package com.melrelia.agnes.vangard.trappings;

import com.melrelia.agnes.vangard.world.Encyclopedia;
import com.melrelia.agnes.vangard.world.World;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.treeml.Parser;

public class ItemLoader {


    // correct treeml
    public static final String OK = "This file is correct and will not cause an error.";
    

    public static void main(String[] args) throws IOException, InterruptedException {
        tryParse(OK, Encyclopedia.emptyEncyclopedia());
    }
    /**
     * Parse the item file into the encyclopedia, reporting whether any error matches the expected message.
     */
    public static void tryParse(String exceptionMessage, Encyclopedia encyclopedia) throws IOException, InterruptedException {

        // The path is resolved from the class path root through World's class. If the resource is
        // absent the stream is null and the reader constructor throws; because that message does
        // not match OK, the catch rethrows it.
        try (InputStream stream = World.class.getResourceAsStream("/resource/career/items.treeml");
                InputStreamReader reader = new InputStreamReader(stream)) {
            Parser.Node node = new Parser().parse(reader);
            System.out.println("Items loaded: " + node.children.size());
            for (Parser.Node child : node.children) {
                String id = (String) child.getValueAt("id");
                String type = (String) child.getValueAt("type");
                String name = (String) child.getValueAt("name");
                String description = (String) child.getValueAt("description");
                // Missing fields fall back to defaults: rrp 1, levels 0, status 0, size 1.0,
                // alignment 0 and keep 1.
                Long rrp = child.getValueAt("rrp", 1L);
                Long levels = child.getValueAt("levels", 0L);
                Long status = child.getValueAt("status", 0L);
                Double size = child.getValueAt("size", 1d);
                Long alignment = child.getValueAt("alignment", 0L);
                Long keepL = child.getValueAt("keep", 1L);
                
                Parser.Node requires = child.getNode("requires");
                // skill stays null when the item has no requires node.
                String skill = requires == null ? null : (String) requires.getValueAt("skill");
                int keep = keepL.intValue();
                Map<String, Object> attributes = new TreeMap<>();
                // Each child of the attributes node becomes one entry keyed by its name; the
                // TreeMap keeps keys sorted, and a repeated name keeps the last value.
                List<Parser.Node> attributeNodes = child.getNode("attributes") == null ? Collections.emptyList() : child.getNode("attributes").children;
                for (Parser.Node a : attributeNodes) {
                    attributes.put(a.name, a.value);
                }
                
                Item item = new Item(id, type, name, description, size, rrp, levels, status, alignment, attributes, skill, keep);
                encyclopedia.itemLibrary.add(item);
            }
            System.out.println(encyclopedia.itemLibrary.all().size());
        }
        catch (Exception e) {
            if (exceptionMessage.equals(e.getMessage())) {
                System.out.println("Error correctly detected: " + exceptionMessage);
            }
            else {
                System.err.println("ERROR" + e.getMessage());
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

    }

    public static void load(Encyclopedia encyclopedia) {
        try {
            tryParse(ItemLoader.OK, encyclopedia);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
}
