/*
 * Abstract holder whose subclasses supply a list of Property values.
 */
package com.melrelia.agnes.vangard;

import com.melrelia.agnes.vangard.critters.Property;

import java.util.List;

public abstract class PropertyList {

    public abstract List<? extends Property> getList();
    
}
