/*
 * Builds drawable icon models from coloured polygons, grouped into level-tagged poly sets, with
 * optional frame windows that switch polys on and off during an animation cycle. Poly factory
 * methods hand out shared instances from a static library keyed by model name plus a random slot,
 * so callers may receive the same object. A SimpleIcon never draws itself: draw clamps the zoom to
 * its minimum and hands itself to the supplied callback, which reads the poly sets and can cache
 * library-specific geometry on each Poly per zoom level.
 */
package com.melrelia.agnes.vangard.critters.model;

import com.melrelia.agnes.vangard.critters.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Models {

    /**
     * Mutable, publicly exposed list of models; nothing here adds to it.
     */
    public List<Models.Model> models = new ArrayList<Model>();

    public static abstract class Model extends Property {

        /**
         * Defaults to 99 frames until animate is called.
         */
        private int framesInCycle = 99;

        public Model(String name) {
            super(name);
        }

        /**
         * Sets the number of frames in an animation cycle.
         */
        public void animate(int framesInCycle) {
            this.framesInCycle = framesInCycle;
        }

        /**
         * The number of frames in an animation cycle.
         */
        public int getFramesInCycle() {
            return framesInCycle;
        }
    }

    public static class SimpleIcon extends Model {

        /**
         * Receives every draw request for this icon.
         */
        private final DrawCallback callback;
        private final double minimumZoom;
        private final PolySet[] polySets;
        /**
         * Held separately from the superclass name so that getName returns this value.
         */
        private final String name;

        /**
         * Constructs an icon made of a single square poly at level 0.
         */
        public SimpleIcon(String name, DrawCallback callback, int r, int g, int b, double size, double minimumZoom) {
            super(name);
            this.callback = callback;
            this.minimumZoom = minimumZoom;
            // Randomize 0 keeps the square exact, but the poly still comes from the shared
            // library, so icons with the same name can get the same Poly instance.
            Poly p = Poly.square(name, r, g, b, 0xFF, size, 0);
            PolySet ps = new PolySet(0, p);
            this.name = name;
            this.polySets = new PolySet[]{ps};
        }

        /**
         * Make one of these. If you need a shortcut to get a very basic square, use the other constructor.
         * @param minZoom the lowest zoom used when drawing.
         */
        public SimpleIcon(String name, DrawCallback callback, double minZoom, PolySet... polySets) {
            super(name);
            this.name = name;
            this.callback = callback;
            this.minimumZoom = minZoom;
            this.polySets = polySets;
        }

        /**
         * Passes both the raw zoom and the clamped one; e.g. zoom 0.2 with minimumZoom 1.0 gives
         * reZoom 1.0, so small icons stay visible when zoomed out.
         */
        public void draw(double x, double y, double zoom, double rotation, int level) {
            double adjustedZoom = Math.max(zoom, minimumZoom);
            callback.draw(this, x, y, zoom, adjustedZoom, rotation, level);
        }

        public PolySet[] getPolySets() {
            return polySets;
        }

        @Override
        public String getName() {
            return name;
        }

        /**
         * The returned list holds at most one set, and is empty when no set has the given level.
         */
        public List<Models.PolySet> getPolySet(int level) {
            LinkedList<PolySet> atLevel = new LinkedList<PolySet>();
            for (PolySet polySet : polySets) {
                if (polySet.level == level) {
                    atLevel.add(polySet);
                    break;	//	only the first set at this level is returned
                }
            }
            return atLevel;
        }

        /**
         * Implemented by the rendering side; zoom is the requested zoom, reZoom the value after
         * clamping to the icon's minimum.
         */
        public static interface DrawCallback {

            public void draw(SimpleIcon model, double x, double y, double zoom, double reZoom, double rotation, int level);
        }

        public DrawCallback getGraphicsCallback() {
            return callback;
        }
    }

    public static class PolySet {

        private final int level;
        private final Poly[] poly;

        public PolySet(int level, Poly... poly) {
            this.level = level;
            this.poly = poly;
        }

        public Poly[] getPoly() {
            return poly;
        }

        /**
         * Rotates the animations of all inner poly objects: each rotation moves
         * every animation to the next poly, the last one wrapping to the first.
         * Untouched animations   1 - 2 - 3 - 4
         * Rotate the animations  4 - 1 - 2 - 3
         */
        public PolySet rotateAnimations(int rotations) {
            // Requires at least one poly whenever rotations is positive, since the carried
            // animation is stored back into poly[0].
            for (int i = 0; i < rotations; i++) {
                Poly.Animation temp = null;
                for (int k = 0; k < poly.length; k++) {
                    // Swaps each poly's animation with the one carried from the previous poly;
                    // poly[0] first gets null and is then given the last poly's animation.
                    Poly.Animation temp2 = poly[k].animation;
                    poly[k].animation = temp;
                    temp = temp2;
                }
                poly[0].animation = temp;
            }
            return this;
        }
    }

    public static class Poly {

        /**
         * Colour channels are 0 to 255 by the callers here; alpha stays mutable so Permutator can
         * fade copies.
         */
        public final int r, g, b;
		public int a;
		/**
		 * Interleaved coordinates: x0, y0, x1, y1 and so on.
		 */
		public final double[] xy;
        // Cache of the rendering objects for various zooms
        private Map<Double,Object> renderingObjects = new HashMap<Double,Object>();

        /**
         * Shared across all models; entries are never removed.
         */
        private static Map<String, Poly> polyLibrary = new HashMap<String, Poly>();

        private static Random R = new Random();

		public Poly(int r, int g, int b, int a, double... xy) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.a = a;
            this.xy = xy;

            // Rough estimate of the poly's size from its bounding box
            double minx = Double.MAX_VALUE;
            // Even indices are x values and odd ones are y values; the alternating flag tracks
            // which is which.
            double maxx = -Double.MAX_VALUE;
            double miny = Double.MAX_VALUE;
            double maxy = -Double.MAX_VALUE;
            boolean isX = true;
            for (double v : xy) {
                if (isX) {
                    minx = Math.min(minx, v);
                    maxx = Math.max(maxx, v);
                } else {
                    miny = Math.min(miny, v);
                    maxy = Math.max(maxy, v);
                }
                isX = !isX;
            }
            // A square of size 2 spans -1 to 1, giving dimension 2 and minimumZoom 0.5; a single
            // point gives dimension 0 and an infinite minimumZoom.
            dimension = Math.max(maxx-minx, maxy-miny);
            minimumZoom = 1/dimension;
        }

        public static Poly square(String modelName, int r, int g, int b, int a, double size, double randomize) {
            // Up to ten variants per model name; on a library hit the colour, size and randomize
            // arguments are not used.
            String key = modelName + ':' + R.nextInt(10);
            Poly p = polyLibrary.get(key);
            if (p != null) {
                return p;
            }
            double halfSize = size / 2d;
            p = new Poly(r, g, b, a, -halfSize, halfSize, halfSize, halfSize, halfSize, -halfSize, -halfSize, -halfSize);
            p.randomize(randomize);
            polyLibrary.put(key, p);
            return p;
        }

        public static Poly octagon(String modelName, int r, int g, int b, int a, double size, double randomize) {
            String key = modelName + ':' + R.nextInt(10);
            Poly p = polyLibrary.get(key);
            if (p != null) {
                return p;
            }
			// The corners lie at 1.7 times size on one axis and 0.7 times size on the other.
			double outer = size * 1.7;
			double inner = size * 0.7;
			p = new Poly(r, g, b, a,
					-outer, inner,
					-inner, outer,
					inner, outer,
					outer, inner,
					outer, -inner,
					inner, -outer,
					-inner, -outer,
					-outer, -inner
			);
            p.randomize(randomize);
            polyLibrary.put(key, p);
            return p;
        }

        public void randomize(double randomize) {
            for (int i = 0; i < xy.length; i++) {
                // Difference of two uniform draws, so each nudge lies strictly between -randomize
                // and +randomize and clusters around zero; randomize 0 leaves the coordinates
                // unchanged.
                double nudge = (R.nextDouble() - R.nextDouble()) * randomize;
                xy[i] += nudge;
            }
        }

        public <T> T getRenderingObject(double zoom) {
            // Looked up by the exact zoom value and returns null when nothing was stored; the
            // unchecked cast fails only at the caller's assignment.
            return (T) renderingObjects.get(zoom);
        }

        public void setRenderingObject(Object graphicsLibrarySpecificGeometryObject, double zoom) {
            this.renderingObjects.put(zoom, graphicsLibrarySpecificGeometryObject);
        }

        public double[] getXy() {
            return this.xy;
        }

        public static Poly triangle(String modelName, int r, int g, int b, int a, double size) {
            String key = modelName + ':' + R.nextInt(10);
            Poly p = polyLibrary.get(key);
            if (p != null) {
                return p;
            }
            double halfSize = size / 2d;
            // This shape is returned without being put into the library or randomized.
            return new Poly(r, g, b, a, -halfSize, -halfSize, halfSize, 0, -halfSize, halfSize);
        }

        public Poly animate(int start, int end) {
            this.animation = new Animation();
            animation.start = start;
            animation.end = end;
            return this;
        }

        public boolean displayForAnimation(int frameCounter) {
            // Both ends are inclusive: start 10 and end 19 show the poly on frames 10 to 19, and a
            // poly without an animation always shows.
            return (animation == null || (frameCounter >= animation.start && frameCounter <= animation.end));
        }

        private static class Animation {

            private int start, end;
        }

        private Animation animation = null;
        /**
         * Set from the bounding box in the constructor, but callers may overwrite it, as the pp5
         * importer does.
         */
        public double minimumZoom;
        public double dimension;

        public Poly shift(double shiftX, double shiftY) {
            double[] xy = getXy();
            // Walks coordinate pairs, so in an odd-length array the last value is not shifted.
            for (int i = 1; i < xy.length; i += 2) {
                xy[i - 1] += shiftX;
                xy[i] += shiftY;
            }
            return this;
        }

        /**
         * Carries coordinates and colour only; the animation and cached rendering objects are
         * dropped, and dimension and minimumZoom are recomputed from the copied coordinates.
         */
        public Poly copy() {
            double[] xy2 = new double[xy.length];
            System.arraycopy(xy, 0, xy2, 0, xy.length);
            return new Poly(r, g, b, a, xy2);
        }

        /**
         * Scales about the origin; dimension and minimumZoom keep their values from construction.
         */
        public void scale(double scale) {
            for (int i = 0; i < xy.length; i++) {
                xy[i] *= scale;
            }
        }
    }
}
