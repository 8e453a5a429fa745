/*
 * Produces a chain of varied copies of one polygon, each step shifted by a growing offset,
 * jittered, rescaled, faded and given the next frame window. setModel must come first; every
 * permute copies the previous result, so changes build up along the chain.
 */
package com.melrelia.agnes.vangard.critters.model;

public class Permutator {

    private Models.Poly poly;
    private double x, y;
    private int animFrames;
    /**
     * 60000 also marks "no clamp set" in getAnimFrames.
     */
    private int animClamp = 60000;

    public Permutator setModel(Models.Poly p) {
        poly = p;
        return this;
    }

    public Models.Poly permute(double scale, double randomize, double alpha, double xAdd, double yAdd, int frames) {
        poly = poly.copy();
        // Undoing the accumulated offset first makes scaling act around the shape's own origin
        // instead of the chained position.
        poly.shift(-x, -y);
        poly.randomize(randomize);
        poly.scale(scale);
        // The compound assignment truncates: alpha 255 times 0.9 becomes 229.
        poly.a *= alpha;
        x += xAdd;
        y += yAdd;
        poly.shift(x, y);
        poly.animate(animFrames, animFrames + frames - 1);
        // Starting at 0 with 5 frames per call gives windows 0-4, then 5-9, and so on; the clamp
        // must be non-zero or the modulo throws.
        animFrames = (animFrames + frames) % animClamp;
        return poly;
    }

    /**
     * Returns the starting frame for the next animation, or the clamp if one was set.
     */
    public int getAnimFrames() {
        return animClamp == 60000 ? animFrames : animClamp;
    }

    public Permutator animOffset(int animStart, int animClamp) {
        this.animFrames = animStart;
        this.animClamp = animClamp;
        return this;
    }
}
