package com.melrelia.agnes.vangard.world;

import com.melrelia.agnes.vangard.PropertyList;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.Property;
import com.melrelia.agnes.vangard.trappings.Inventory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.treeml.Parser;

/**
 * Serializer writes the public, non-transient, non-static
 * fields of an object as a tree of TreeML nodes.
 */
public class Serializer {
    /**
     * Serialize an object and append it to the specified
     * parent node.
     *
     * @param name   name of object
     * @param o      object to be serialized
     * @param parent parent node
     */
    public static void serialize(String name, Object o, Parser.Node parent) {
        // o must not be null. Only public fields are visited, since getFields ignores non-public
        // ones.
        Class clazz = o.getClass();
        Parser.Node node = new Parser.Node(name, clazz.getName());

        parent.children.add(node);
        for (Field field : clazz.getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isTransient(modifiers) || Modifier.isStatic(modifiers)) {
                continue; // skip transient and static fields.
            }
            try {

                Object val = field.get(o);
                // Order matters: TreeMap is checked before Map so sorted maps keep their type, and
                // every other Map is written under the HashMap type.
                if (Inventory.class.isAssignableFrom(field.getType())) {
                    serialize(field.getName(), val, node);
                } else if (TreeMap.class.isAssignableFrom(field.getType())) {
                    Parser.Node map = new Parser.Node(field.getName(), TreeMap.class.getName());
                    node.children.add(map);
                    TreeMap<?, ?> treeMap = (TreeMap) val;
                    map(map, treeMap);
                } else if (Map.class.isAssignableFrom(field.getType())) {
                    Parser.Node map = new Parser.Node(field.getName(), HashMap.class.getName());
                    node.children.add(map);
                    Map<?, ?> hashMap = (Map) val;
                    map(map, hashMap);
                } else if (PropertyList.class.isAssignableFrom(field.getType())) {
                    Parser.Node propertyList = new Parser.Node(field.getName(), field.getType().getName());
                    node.children.add(propertyList);
                    PropertyList list = (PropertyList) val;
                    for (Property p : list.getList()) {
                        serialize("property", p, propertyList);
                    }
                } else if (Entity.class.isAssignableFrom(field.getType())) {
                    Entity entity = (Entity) val;
                    // Entities are stored by id, not inline; a null reference becomes id 0, which
                    // registerEntity never hands out.
                    long id = entity == null ? 0 : entity.id;
                    Parser.Node ent = new Parser.Node(field.getName(), id);
                    node.children.add(ent);
                } else {
                    // Any other value, including collections and nested objects, is put into the
                    // node as it is.
                    node.children.add(new Parser.Node(field.getName(), val));
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * Each entry becomes an "entry" node with "key" and "val" children, in the map's own iteration
     * order.
     */
    private static void map(Parser.Node map, Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            Parser.Node ent = new Parser.Node("entry", null);
            map.children.add(ent);
            ent.children.add(new Parser.Node("key", entry.getKey()));
            ent.children.add(new Parser.Node("val", entry.getValue()));
        }
    }
}
