package com.melrelia.agnes.vangard.gui;

/**
 * A horizontal rule is used to display a horizontal line in a UI.
 */
public class HorizontalRule extends UiElement {
    public HorizontalRule() {
        // Fixed height of 10 regardless of content.
        super(10);
    }

}
