package com.melrelia.agnes.vangard.gui;

/**
 * A HorizontalContainer represents a set of buttons that are aligned horizontally in a row.
 */
public class HorizontalContainer extends UiElement {
    
    public static final int PADDING = 6;
    
    public final Button[] buttons;
    public final int width;
    
    public HorizontalContainer(int height, Button...buttons) {
        super(height);
        this.buttons = buttons;
        // Width is the sum of button widths plus PADDING between neighbours, e.g. 3 buttons of 40
        // give 120 + 12 = 132.
        int w = (buttons.length - 1) * PADDING;
        for (Button b : buttons) w += b.width;
        this.width = w;
    }
}
