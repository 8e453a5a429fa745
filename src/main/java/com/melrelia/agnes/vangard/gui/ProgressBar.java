/*
 * A UI element showing a labelled bar in a fixed colour, 16 high with 5 of vertical padding; its
 * bounds and current value are public and mutable, and a click toggles its clicked flag.
 */
package com.melrelia.agnes.vangard.gui;

/**
 * A ProgressBar renders a colored progress bar in a UI
 */
public class ProgressBar extends UiElement {
    public final String label;
    public final ColorBand band;

    public int min, max, current;
    public boolean clicked;

    private boolean mouseOver;

    public ProgressBar(String label, int min, int max, int current,
            ColorBand band) {
        super(16);
        this.label = label;
        this.min = min;
        this.max = max;
        this.current = current;
        this.band = band;
    }

    @Override
    public int getVerticalPadding() {
        return 5;
    }

    @Override
    public void click() {
        clicked = !clicked;
    }

    public static class ColorBand {
        /**
         * Plain colour components; no range is enforced.
         */
        public final int r, g, b;

        public ColorBand(int r, int g, int b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }
    }
}
