/*
 * A text UI element that can join a radio group, start a yellow fade when clicked if fader is set,
 * and sort by its text. Carousel reuses it as a value picker whose click steps through a list
 * instead of selecting.
 */
package com.melrelia.agnes.vangard.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextBox is used to render text in a UI.
 */
public class TextBox extends UiElement implements Comparable<TextBox>{
    
    public final static int YELLOW = 0, RED = 1, GREEN = 2;
    
    /**
     * Once installed with setOnClickHandler, each run adds one to this element's int data; the
     * handler's arguments are ignored.
     */
    public final UiElement.OnClickHandler intValueIncrementer = (world, crit, ui)
            -> { int i = getIntData(); setIntData(++i); };

    public static class Carousel extends TextBox {
        public List<String> values;
        public int selected;
        
        public Carousel(List<String> values) {
            // values must not be empty, since the first entry is shown at once; the one-element
            // list is a radio group holding only this carousel.
            super(values.get(0), new ArrayList<TextBox>(1));
            this.values =values;
            fader = true;
            font = 4;
            center(true);
        }
        
        @Override
        public void click() {
            rotate();
        }
        
        public void rotate() {
            unclick();
            selected++;
            // Wraps around: with three values, selected goes 0, 1, 2, 0.
            if (selected >= values.size()) selected = 0;
            value = values.get(selected);
        }
    }
    
    public String value;
    public boolean fader ;
    public int fadeColor, fadeValue;
    public int font = 2;
    public boolean center;
    private List<TextBox> radioGroup;
    private boolean clicked;


    public TextBox(String text) {
        super(25);
        value = text;
    }
    
    public TextBox(String text, List<TextBox> radioGroup) {
        super(25);
        value = text;
        this.radioGroup = radioGroup;
        // Unlike Button, radioGroup must not be null here.
        radioGroup.add(this);
    }

    @Override
    public String toString() {
        return value;
    }

    public boolean isClicked() {
        return clicked;
    }

    @Override
    public void click() {
        if (fader) {
            // Each click restarts the fade at 12 in YELLOW, whatever value it had.
            fadeValue = 12;
            fadeColor = YELLOW;
        }
        if (radioGroup != null) {
            for (TextBox b : radioGroup)
                b.clicked = false;
            clicked = true;
        } else {
            // Without a radio group a click toggles it, as Button does.
            clicked = !clicked;
        }
    }

    @Override
    public int compareTo(TextBox o) {
        // Case-sensitive String order on value; a null value throws.
        return this.value.compareTo(o.value);
    }

    public void unclick() {
        clicked = false;
    }

    public TextBox fader() {
        fader = true;
        return this;
    }

    public TextBox font(int font) {
        this.font = font;
        return this;
    }

    public TextBox center(boolean c) {
        center = c;
        return this;
    }

    public TextBox text(String t) {
        this.value = t;
        return this;
    }
}
