/*
 * Turns pp5 model resources into SimpleIcons, converting each parsed polygon to a Poly and caching
 * the result per entity name and colour. The short overload reads from a fixed resource folder and
 * keeps the file's own colours; the long one can override every poly's colour. All polys go into a
 * single level-0 poly set with a minimum zoom of 1.0.
 */
package com.melrelia.agnes.vangard.critters.model;

import com.melrelia.agnes.polyperfect.Model;
import com.melrelia.agnes.polyperfect.ModelStep;
import com.melrelia.agnes.vangard.world.World;

import java.awt.Color;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads Pp5 files into Model objects so we can render those in the world.
 */
public class Pp5Importer {

    //	Loaded icons, keyed by entity name and color.
    static Map<String, Models.SimpleIcon> cache = new HashMap<String, Models.SimpleIcon>();
    
    public static Models.SimpleIcon loadModel(String entityName, Models.SimpleIcon.DrawCallback callback) {
        return loadModel("/resource/career/", entityName, null, callback);
    }
    public static Models.SimpleIcon loadModel(String pkg, String entityName, Color color, Models.SimpleIcon.DrawCallback callback) {
        //	Return the cached icon if there is one.
        Models.SimpleIcon simpleIcon = cache.get(entityName + color);
        if (simpleIcon != null) {
            return simpleIcon;
        }
        //	Parse the pp5 file.
        Model model = new Model();
        // A missing resource yields a null stream, which makes the reader constructor throw; that
        // is wrapped into the same RuntimeException as any read failure.
        try (InputStream stream = World.class.getResourceAsStream(pkg + entityName + ".pp5");
                InputStreamReader reader = new InputStreamReader(stream)) {
            model.load(reader);
        } catch (Exception e) {
            throw new RuntimeException("Could not load pp5 model due to IO issue.", e);
        }

        //	Convert the polys, scaled by the model's scale.
        ArrayList<Models.Poly> list = new ArrayList<Models.Poly>();
        for (ModelStep.Poly p : model.getPolies()) {
            List<Double> x = p.xPointsList(model.getScale());
            List<Double> y = p.yPointsList(model.getScale());
            // Interleaves the separate x and y lists into the x, y pair layout Poly expects.
            double[] xy = new double[x.size() * 2];
            for (int i = 0; i < x.size(); i++) {
                xy[i * 2] = x.get(i);
                xy[i * 2 + 1] = y.get(i);
            }
            // File colours are fractions scaled to 0-255 and truncated, so 0.5 becomes 127; a
            // supplied Color replaces all four channels, alpha included.
            int r = color == null ? (int)(p.r*255) : color.getRed();
            int g = color == null ? (int)(p.g*255) : color.getGreen();
            int b = color == null ? (int)(p.b*255) : color.getBlue();
            int a = color == null ? (int)(p.a*255) : color.getAlpha();
            Models.Poly poly = new Models.Poly(r, g, b, a, xy);
            if (entityName.contains("Frill")) {
                // Overrides the values computed from the polygon's bounds for any entity whose
                // name contains this text.
                poly.minimumZoom = 4;
                poly.dimension = 0.25;
            }
            list.add(poly);
        }
        Models.PolySet pSet = new Models.PolySet(0, list.toArray(new Models.Poly[list.size()]));
        simpleIcon = new Models.SimpleIcon(entityName, callback, 1.0, pSet);
        
        cache.put(entityName + color, simpleIcon);
        return simpleIcon;
    }

}
