/*
 * A UI element naming an image to show, 210 high by default, with 8 of vertical padding instead of
 * the base 0.
 */
package com.melrelia.agnes.vangard.gui;

/**
 * A picture is used to display an image
 */
public class Picture extends UiElement {
    
    public final String image;

    public Picture(String image) {
        super(210);
        this.image = image;
    }
    
    public Picture(int height, String image) {
        super(height);
        this.image = image;
    }


    @Override
    public int getVerticalPadding() {
        return 8;
    }
}
