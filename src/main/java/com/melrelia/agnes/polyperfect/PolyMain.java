/*
 * A JavaFX window for drawing filled polygons on a 640 by 640 canvas, with all drawing data kept
 * in a Model. start builds the form: a scale field, an RGBa text field and a colour swatch. It
 * also wires a stage key handler that maps each typed character to a Model operation, and a canvas
 * click handler that adds points or toggles the grid. After each key or click the handlers refresh
 * the colour fields and call drawShapes, which repaints everything from the model's current state.
 * The handlers share the model, the one-element grid flag and the copied colour values.
 */
package com.melrelia.agnes.polyperfect;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class PolyMain extends Application {
    /**
     * Holds exactly one Boolean at index 0. It must be filled in start before the first drawShapes
     * call, which reads get(0); a toggle inserts the negation at 0 and removes the old value at 1,
     * so the size stays one.
     */
    private final List<Boolean> gridFlag = new ArrayList<>(1);
    private final Random random = new Random();
    Model model = new Model();
    /**
     * Colour copied by the 'x' key and applied by 'X'. Until 'x' is pressed each value is the Java
     * default 0.0.
     */
    private double copyR, copyG, copyB, copyA;

    public static void main(String[] args) throws InterruptedException {
        launch(args);
    }


    @Override
    public void start(Stage primaryStage) {
        // The scale is set before scaleTF is filled, so the field shows 30 on start.
        model.setScale(30);
        gridFlag.add(true);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(10, 10, 10, 10));

        primaryStage.setTitle("PolyPerfect 5.1");
        Canvas canvas = new Canvas(640, 640);
        grid.add(canvas, 5, 0, 15, 15);

        Text scaleTxt = new Text("Scale: ");
        grid.add(scaleTxt, 0, 1, 1, 1);
        TextField scaleTF = new TextField();
        grid.add(scaleTF, 1, 1,3,1);
        scaleTF.setText(""+model.getScale());
        // Pressing Enter parses the text as a double. Text that is not a number throws
        // NumberFormatException inside the handler and the scale is left as it was.
        scaleTF.setOnAction(event -> {
            String t = scaleTF.getText();
            double td = Double.parseDouble(t);
            model.setScale(td);
        });

        // text field for the color string
        Text colorLabel = new Text("Color: ");
        grid.add(colorLabel, 0, 0, 1, 1);
        TextField rgba = new TextField();
        grid.add(rgba, 1, 0,3,1);

        // the colour swatch
        final TextField colorDisplay = new TextField();

        // user entered text in the RGBa text field: show it in the colour swatch
        final GraphicsContext gc = canvas.getGraphicsContext2D();
        // Only restyles the swatch; the model is not changed until Enter is pressed in the swatch
        // itself.
        rgba.setOnAction(event -> {
            // values 0.0-1.0 are shown as "-fx-background-color: rgba(r, g, b, a)" with r, g, b as 0-255
            String[] color = rgba.getText().split(",");
            // Each component is scaled to 0-255 and truncated, e.g. "0.1,0.2,0.4,1.0" gives
            // 25,51,102 (0.1*255 is 25.5, cut to 25) with alpha formatted as 1.00. Fewer than four
            // comma-separated parts throw here, and nothing catches it.
            int v0 = (int) (255 * Double.parseDouble(color[0])),
                    v1 = (int) (255 * Double.parseDouble(color[1])),
                    v2 = (int) (255 * Double.parseDouble(color[2]));
            double v3 = Double.parseDouble(color[3]);
            colorDisplay.setStyle("-fx-background-color:rgba(" + String.format("%s,%s,%s,%.2f", v0, v1, v2, v3) + ")");
        });

        // action on the colour swatch
        // updates the currently selected poly with the RGBa text
        colorDisplay.setOnAction(event -> {
            // Parses the four values and passes them to model.setColor. Any failure, such as a
            // missing part or a non-number, is swallowed, and then the model, the canvas and the
            // focus stay unchanged.
            try {
                // setColor 0.0-1.0 "0.1,0.2,0.4,1.0"
                String[] color = rgba.getText().split(",");
                model.setColor(Double.parseDouble(color[0]), Double.parseDouble(color[1]), Double.parseDouble(color[2]), Double.parseDouble(color[3]));
                // redraw
                drawShapes(gc);
                // move focus to parent (gridpane)
                colorDisplay.getParent().requestFocus();
            } catch (Throwable t) {
                // do not update if any problem
            }
        });
        grid.add(colorDisplay, 4, 0, 1, 1);

        // Focus moves to the canvas on any mouse event over it, which keeps typed command
        // characters out of the text fields.
        canvas.setFocusTraversable(true);
        canvas.addEventFilter(MouseEvent.ANY, e -> canvas.requestFocus());

        // keyboard commands are handled on the stage
        primaryStage.addEventHandler(KeyEvent.KEY_TYPED, event -> {

            // Every character is tested against each branch below in turn. The tests are case
            // sensitive, so 'r' raises red by 0.05 while 'R' lowers it.
            String character = event.getCharacter();
            
            if ("p".equals(character)) {
                // 'p' starts a new poly only when the current one has at least three points.
                if (model.getCurrentPolySize() > 2) {
                    model.newPoly();
                }
            }
            if ("]".equals(character)) {
                model.nextPoly();
            }
            if ("z".equals(character)) {
                model.undo();
            }
            if ("y".equals(character)) {
                model.redo();
            }
            // Screen y grows downward, so 'w' with (0, -2) moves up and 's' with (0, 2) moves
            // down, by 2 pixels each.
            if ("w".equals(character)) {
                model.nudge(0, -2);
            }
            if ("a".equals(character)) {
                model.nudge(-2, 0);
            }
            if ("s".equals(character)) {
                model.nudge(0, 2);
            }
            if ("d".equals(character)) {
                model.nudge(2, 0);
            }
            if ("<".equals(character)) {
                model.rotate();
            }
            if (">".equals(character)) {
                model.counterRotate();
            }
            if ("+".equals(character)) {
                model.larger();
            }
            if ("-".equals(character)) {
                model.smaller();
            }
            if ("r".equals(character)) {
                model.nudgeColor(0.05, 0, 0, 0);
            }
            if ("R".equals(character)) {
                model.nudgeColor(-0.05, 0, 0, 0);
            }
            if ("g".equals(character)) {
                model.nudgeColor(0, 0.05, 0, 0);
            }
            if ("G".equals(character)) {
                model.nudgeColor(0, -0.05, 0, 0);
            }
            if ("b".equals(character)) {
                model.nudgeColor(0, 0, 0.05, 0);
            }
            if ("B".equals(character)) {
                model.nudgeColor(0, 0, -0.05, 0);
            }
            if ("t".equals(character)) {
                model.nudgeColor(0, 0, 0, 0.05);
            }
            if ("T".equals(character)) {
                model.nudgeColor(0, 0, 0, -0.05);
            }
            if ("o".equals(character)) {
                model.nudgePoints(random, false);    // significant
            }
            if ("O".equals(character)) {
                model.nudgePoints(random, true);    // extreme
            }
            // Copying needs a selected poly. 'X' below has no such check and always passes the
            // copied values, which are zeros if nothing was copied yet.
            if ("x".equals(character) && model.getSelectedCompletePoly() != null) {
                copyR = model.getSelectedCompletePoly().r;
                copyG = model.getSelectedCompletePoly().g;
                copyB = model.getSelectedCompletePoly().b;
                copyA = model.getSelectedCompletePoly().a;
            }
            if ("X".equals(character)) {
                model.setColor(copyR, copyG, copyB, copyA);
            }
            if ("i".equals(character)) {
                // Each of red, green and blue independently gets plus or minus 0.01 at random;
                // alpha gets 0. 'I' does the same with 0.05.
                model.nudgeColor((random.nextBoolean()) ? -0.01 : 0.01, (random.nextBoolean()) ? -0.01 : 0.01, (random.nextBoolean()) ? -0.01 : 0.01, 0.);    // insignificant
            }
            if ("I".equals(character)) {
                model.nudgeColor((random.nextBoolean()) ? -0.05 : 0.05, (random.nextBoolean()) ? -0.05 : 0.05, (random.nextBoolean()) ? -0.05 : 0.05, 0.);    // significant
            }
            if ("c".equals(character)) {
                model.copyPoly();
            }
            // Writes the model's tree form as text. A cancelled dialog returns null and nothing is
            // written; write errors are only printed.
            if ("S".equals(character)) {
                FileChooser chooser = new FileChooser();
                chooser.setTitle("Save to PP5 format");
                File savedFile = chooser.showSaveDialog(primaryStage);
                if (savedFile != null) {
                    try (FileWriter writer = new FileWriter(savedFile)) {
                        writer.write(model.toNodeTree().toTreeML());
                        writer.flush();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // The reader is closed by try-with-resources whether model.load succeeds or throws,
            // and errors are only printed.
            if ("Q".equals(character)) {
                FileChooser chooser = new FileChooser();
                chooser.setTitle("Load PP5 format");
                File savedFile = chooser.showOpenDialog(primaryStage);
                if (savedFile != null) {
                    try (FileReader reader = new FileReader(savedFile)) {
                        model.load(reader);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // after each key press show the selected poly's colour
            // in the rgba text field and the colour swatch
            ModelStep.Poly p = model.getSelectedCompletePoly();
            // The text field shows three decimals, while the swatch uses 0-255 rounded by %.0f,
            // e.g. r = 0.5 gives 127.5, shown as 128.
            if (p != null) {
                rgba.setText(String.format("%.3f,%.3f,%.3f,%.3f", p.r, p.g, p.b, p.a));

                colorDisplay.setStyle("-fx-background-color:rgba(" + String.format("%.0f,%.0f,%.0f,%.2f", p.r * 255, p.g * 255, p.b * 255, p.a) + ")");

            }

            // redraw
            drawShapes(gc);
            // The scale field is rewritten after every key, so a value typed there but not
            // confirmed with Enter is lost.
            scaleTF.setText(""+model.getScale());

        });
        // A primary click without moving since the press adds a point. The coordinates are
        // truncated to int, e.g. 100.7 becomes 100.
        canvas.setOnMouseClicked(event -> {

            // left mouse key adds the point to the current poly
            if (event.getButton().equals(MouseButton.PRIMARY) && event.isStillSincePress()) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                model.addPoint(new ModelStep.Point(x, y));
            } else {
                // toggle the background grid
                gridFlag.add(0, !gridFlag.get(0));
                gridFlag.remove(1);
            }
            // redraw
            drawShapes(gc);
        });

        // initial draw
        drawShapes(gc);

        primaryStage.setScene(new Scene(grid));
        primaryStage.show();
    }

    /**
     * Paints in a fixed order: background, grid, centre mark, filled polies, selected outline,
     * then the poly being built. Each layer covers the ones before it, so the in-progress lines
     * stay visible over the fills.
     */
    private void drawShapes(final GraphicsContext gc) {

        // do this first   // clear the visible array of shapes
        gc.setFill(Color.DARKGRAY);
        gc.setStroke(Color.BLACK);
        gc.setLineWidth(1);
        // The 1920 by 1080 fill is larger than the canvas, so it covers the whole 640 by 640 area
        // and erases the previous frame.
        gc.fillRect(0, 0, 1920, 1080);   // clear the canvas
        gc.strokeRect(0, 0, 640, 640);   // line round the visible area

        // and the background lines
        // grid lines
        if (gridFlag.get(0)) {
            gc.setFill(Color.AQUAMARINE);
            gc.setStroke(Color.AQUAMARINE);
            gc.setLineWidth(1);
            // Lines fall at 32, 64 … 608, 19 in each direction, which splits 640 into 20 cells of
            // 32 pixels.
            for (int pos = 32; pos < 640; pos = pos + 32) {
                gc.strokeLine(pos, 0, pos, 640);
            }
            for (int pos = 32; pos < 640; pos = pos + 32) {
                gc.strokeLine(0, pos, 640, pos);
            }
        }

        // centre
        int r = 4;
        // Marks the canvas centre with a radius-4 dot in whatever fill colour was set last.
        drawPoint(320, 320, gc, r);

        // draw up the current set of complete polies
        for (ModelStep.Poly poly : model.getPolies()) {
            // Fill and stroke both take the poly's own RGBA. Polies are filled in list order, so
            // later ones paint over earlier ones.
            gc.setFill(new Color(poly.r, poly.g, poly.b, poly.a));
            gc.setStroke(new Color(poly.r, poly.g, poly.b, poly.a));
            double[] xs = poly.xPoints();
            double[] ys = poly.yPoints();
            int count = poly.pointsSize();
            gc.fillPolygon(xs, ys, count);
        }

        // if there is a selected complete poly draw its outline and centre point
        if (null != model.getSelectedCompletePoly()) {
            gc.setLineWidth(1);
            ModelStep.Poly selectedPoly = model.getSelectedCompletePoly();
            gc.setStroke(Color.BLACK);
            double[] xs = selectedPoly.xPoints();
            double[] ys = selectedPoly.yPoints();
            int count = selectedPoly.pointsSize();
            // The selected poly gets a 1-pixel black outline and a pink dot of radius 2 at its
            // centre point.
            gc.strokePolygon(xs, ys, count);
            gc.setFill(new Color(1.0, 0.5, 0.5, 1.0));
            ModelStep.Point p = model.getSelectedCompletePoly().getCenterPoint();
            PolyMain.this.drawPoint((int) p.x, (int) p.y, gc, 2);
        }

        // if the current poly has more than 0 points
        if (model.getCurrentPolySize() != 0) {
            // a single point is drawn on its own, otherwise the points are joined and the poly closed
            if (model.getCurrentPolySize() == 1) {
                // A lone point is drawn as an aquamarine dot of radius 8.
                gc.setFill(Color.AQUAMARINE);
                gc.setStroke(Color.AQUAMARINE);
                gc.setLineWidth(1);
                // draw the point
                ModelStep.Point first = model.getCurrentPoly().getPoints(0);
                drawPoint((int) first.x, (int) first.y, gc, r * 2);
            } else {
                // draw "forward" lines between all points
                for (int i = 1; i < model.getCurrentPolySize(); i++) {
                    ModelStep.Point p = model.getCurrentPoly().getPoints(i - 1);
                    ModelStep.Point n = model.getCurrentPoly().getPoints(i);
                    drawLine(p.x, p.y, n.x, n.y, gc, r, false);
                }
                ModelStep.Point first = model.getCurrentPoly().getPoints(0);
                ModelStep.Point last = model.getCurrentPoly().getPoints(model.getCurrentPolySize() - 1);
                // draw a line to close the poly
                drawLine(first.x, first.y, last.x, last.y, gc, r, true);
            }
        }
    }

    /**
     * Sets colour and width, strokes the segment, then dots both ends; closing segments use
     * aquamarine throughout, the others grey lines with black dots.
     */
    private void drawLine(double x, double y, double x2, double y2, GraphicsContext gc, int r, boolean closer) {
        // line between points gets drawn , line color varies depending on closing
        if (closer) {
            gc.setFill(Color.AQUAMARINE);
            gc.setStroke(Color.AQUAMARINE);
            gc.setLineWidth(3);
        } else {
            gc.setFill(Color.GREY);
            gc.setStroke(Color.GREY);
            gc.setLineWidth(3);
        }
        gc.strokeLine(x, y, x2, y2);
        // end points
        if (closer) {
            gc.setFill(Color.AQUAMARINE);
            gc.setStroke(Color.AQUAMARINE);
            gc.setLineWidth(3);

            drawPoint((int) x, (int) y, gc, r * 2);
            drawPoint((int) x2, (int) y2, gc, r * 2);
        } else {
            gc.setFill(Color.BLACK);
            gc.setStroke(Color.BLACK);
            gc.setLineWidth(3);

            drawPoint((int) x, (int) y, gc, r);
            drawPoint((int) x2, (int) y2, gc, r);
        }
    }

    /**
     * Fills a circle of radius r centred on (x, y) by giving fillOval its bounding box, e.g. r = 4
     * at 320 spans 316 to 324.
     */
    private void drawPoint(int x, int y, GraphicsContext gc, int r) {
        gc.fillOval(x - r, y - r, 2 * r, 2 * r);
    }


}
