/*
 * A clickable UI element that either toggles on each click or, when given a shared radio group
 * list, acts as one choice in that group; with clickOnHover set, hovering counts as a click.
 */
package com.melrelia.agnes.vangard.gui;

import com.melrelia.agnes.vangard.critters.model.Models;

import java.util.List;

/**
 * A Button represents a clickable element in the UI.
 */
public class Button extends UiElement {
    
    public final int width;
    
    public Button(String text, Models.SimpleIcon icon, Models.SimpleIcon selected, 
            int height, int width, List<Button> radioGroup) {
        super(height);
        this.text = text;
        this.icon = icon;
        this.selected = selected;
        this.width = width;
        this.radioGroup = radioGroup;
        // Callers pass the same list to every button of a group; null makes a standalone toggle.
        if (radioGroup != null) radioGroup.add(this);
    }
    
    public Button clickOnHover(boolean clickOnHover) {
        this.clickOnHover = clickOnHover;
        return this;
    }
    
    private String text;
    public final Models.SimpleIcon icon, selected;
    private List<Button> radioGroup;
    private boolean clicked, clickOnHover, mouseOver;
    
    @Override
    public boolean getMouseOver() {
        return mouseOver;
    }
    
    @Override
    public void setMouseOver(boolean mouseIsOver) {
        // Each call with true clicks, even while already hovered, so a toggle button flips on
        // every such call while a radio button simply stays selected.
        if (mouseIsOver && clickOnHover) click();
        this.mouseOver = mouseIsOver;
    }
    

    @Override
    public String toString() {
        return text;
    }
    
    public boolean isClicked() {
        return clicked;
    }
    
    @Override
    public void click() {
        if (radioGroup != null) {
            // Every member, this one included, is cleared first, so clicking the selected button
            // leaves it selected.
            for (Button b : radioGroup) b.clicked = false;
            clicked = true;
            return;
        }
        
        clicked = !clicked;
    }
}
