/*
 * Base for every UI element: a fixed height, an optional click handler, a hover flag, and one int
 * slot and one string slot of caller data. Subclasses override click, getVerticalPadding and the
 * hover methods. onClick and click are separate, and onClick only runs the handler.
 */
package com.melrelia.agnes.vangard.gui;

import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

/**
 * Representation of an element in the UI.
 */
public abstract class UiElement {
    
    public static interface OnClickHandler {
        void handle(World world, Entity player, UserInterface ui);
    }
    
    public static int VERTICAL_PADDING = 5;
    
    protected final int height;
    OnClickHandler handler;
    private int intData = 0; 
    private String stringData = null;
    boolean mouseOver;
    
    public UiElement(int height) {
        this.height = height;
    }
    
    public int getHeight() {
        return height;
    }
    
    public void onClick(World world, Entity player, UserInterface ui) {
        if (handler != null) handler.handle(world, player, ui);
    }
    
    public void setOnClickHandler(OnClickHandler handler) {
        this.handler = handler;
    }
    
    public int getVerticalPadding() {
        return 0;
    }
    
    public void click() {
        // Override
    }
    
    public boolean getMouseOver() {
        return mouseOver;
    }
    
    public void setMouseOver(boolean mouseIsOver) {
        this.mouseOver = mouseIsOver;
    }
    
    public boolean getAndClearMouseOver() {
        // Goes through the overridable getter and setter, so a subclass that keeps its own hover
        // state, as Button does, is read and reset.
        boolean temp = getMouseOver();
        setMouseOver(false);
        return temp;
    }
    
    public int getIntData() {
        return intData;
    }
    
    public void setIntData(Integer intData) {
        // Unboxing means a null argument throws NullPointerException.
        this.intData = intData;
    }
    
    public String getStringData() {
        return stringData;
    }
    
    public void setStringData(String stringData) {
        this.stringData = stringData;
    }
}
