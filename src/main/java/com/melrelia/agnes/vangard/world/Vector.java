package com.melrelia.agnes.vangard.world;

/**
 * An orientation and magnitude - literally a vector.
 */
public interface Vector {
    /**
     * Orientation is taken as radians by World.move, which passes it to cos and sin.
     */
    public double vectorOrientation();
    public double vectorMagnitude();
}
