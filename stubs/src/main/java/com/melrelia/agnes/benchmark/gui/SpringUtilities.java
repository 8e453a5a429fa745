/*
 * Stand-in for the outside SpringUtilities Swing layout helper that BaseWindow.layoutPanel calls,
 * written from its callers: it lays a SpringLayout container out as a compact grid.
 */
package com.melrelia.agnes.benchmark.gui;

import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

public class SpringUtilities {

    /**
     * Lays the components of a SpringLayout container out in a grid, in row order: each column as
     * wide as its widest cell, each row as high as its highest, padded, and the container sized to
     * hold them so that pack() fits it. With rows 0 the grid has as many rows as the components
     * fill; cells beyond the last component stay empty.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
        // A container whose layout is not a SpringLayout throws ClassCastException here, while
        // SpringUtilities prints an error and returns.
        SpringLayout layout = (SpringLayout) parent.getLayout();
        int count = parent.getComponentCount();
        if (rows == 0) {
            rows = (count + cols - 1) / cols;
        }

        Spring x = Spring.constant(initialX);
        for (int col = 0; col < cols; col++) {
            Spring width = Spring.constant(0);
            for (int row = 0; row < rows && row * cols + col < count; row++) {
                width = Spring.max(width, layout.getConstraints(parent.getComponent(row * cols + col)).getWidth());
            }
            for (int row = 0; row < rows && row * cols + col < count; row++) {
                SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(row * cols + col));
                cell.setX(x);
                cell.setWidth(width);
            }
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initialY);
        for (int row = 0; row < rows; row++) {
            Spring height = Spring.constant(0);
            for (int col = 0; col < cols && row * cols + col < count; col++) {
                height = Spring.max(height, layout.getConstraints(parent.getComponent(row * cols + col)).getHeight());
            }
            for (int col = 0; col < cols && row * cols + col < count; col++) {
                SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(row * cols + col));
                cell.setY(y);
                cell.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        SpringLayout.Constraints whole = layout.getConstraints(parent);
        whole.setConstraint(SpringLayout.EAST, x);
        whole.setConstraint(SpringLayout.SOUTH, y);
    }
}
