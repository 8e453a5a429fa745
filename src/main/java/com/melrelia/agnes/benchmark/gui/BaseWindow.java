/*
 * Base for the Swing dialogs here. Subclasses add label/value rows to a container, register value
 * labels by key in fields, and lay the container out as a compact SpringLayout grid.
 */
package com.melrelia.agnes.benchmark.gui;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JLabel;

public abstract class BaseWindow implements ActionListener {
  protected final HashMap<String, JLabel> fields = new HashMap<String, JLabel>();

  protected void addRow(Container panel, String description, String value, String key) {
    addRow(panel, description, new JLabel(value), key);
  }

  protected void addRow(Container panel, String description, JLabel value, String key) {
    panel.add(new JLabel(description, JLabel.TRAILING));
    panel.add(value);

    // A null key adds the row without registering it. A repeated key throws, but only after both
    // labels have been added to the panel.
    if(key != null) {
      if(fields.containsKey(key)) {
        throw new RuntimeException("Key already used: " + key);
      }

      fields.put(key, value);
    }
  }

  protected void layoutPanel(Container panel, int cols, int rows) {
    SpringUtilities.makeCompactGrid(panel,
              rows, cols,  //rows, cols
              10, 10,      //initialX, initialY
              10, 10);     //xPad, yPad
  }

  public abstract void show();
}
