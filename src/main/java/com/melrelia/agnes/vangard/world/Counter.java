/*
 * Abstract visitor that tallies one item of type T against a given zone.
 */
package com.melrelia.agnes.vangard.world;

public abstract class Counter<T> {
    
    abstract public void count(T item, Grid.Zone<T> zone);
}
