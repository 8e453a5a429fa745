/*
 * Drives the polygon editor model without its window. triangle builds the common starting point:
 * scale 30 and one closed, selected triangle. The tests then cover polygon closing and selection,
 * moving, turning, scaling, jitter and copying, colour clamping, undo and redo, and saving and
 * loading in the tree format.
 */
package com.melrelia.agnes.polyperfect;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.Random;

import org.junit.jupiter.api.Test;

class ModelTest {

	/** A model as PolyMain starts it (scale 30) with a closed triangle at 300..400. */
	static Model triangle() {
		Model model = new Model();
		model.setScale(30);
		model.addPoint(new ModelStep.Point(300, 300));
		model.addPoint(new ModelStep.Point(400, 300));
		model.addPoint(new ModelStep.Point(350, 400));
		// newPoly closes the three points into a polygon, and nextPoly selects it, so
		// getSelectedCompletePoly returns it.
		model.newPoly();
		model.nextPoly();
		return model;
	}

	@Test
	void drawingClosesPolygonsOfThreeOrMorePointsAndCyclesTheSelection() {
		Model model = triangle();
		assertEquals(1, model.getPolies().size());
		assertSame(model.getPolies().get(0), model.getSelectedCompletePoly());

		model.addPoint(new ModelStep.Point(10, 10));
		model.addPoint(new ModelStep.Point(20, 10));
		model.newPoly();
		// Closing with only two points adds no polygon. The two points stay open, and the third
		// point added below closes them into the second polygon.
		assertEquals(1, model.getPolies().size(), "two points do not make a polygon");
		model.addPoint(new ModelStep.Point(20, 20));
		model.newPoly();
		assertEquals(2, model.getPolies().size());
		assertEquals(0, model.getCurrentPolySize());

		// nextPoly steps through the closed polygons and wraps from the last back to the first.
		model.nextPoly();
		assertSame(model.getPolies().get(1), model.getSelectedCompletePoly());
		model.nextPoly();
		assertSame(model.getPolies().get(0), model.getSelectedCompletePoly());
	}

	@Test
	void shapingMovesRotatesScalesJittersAndCopiesTheSelection() {
		Model model = triangle();
		model.nudge(2, -2);
		assertEquals(302, model.getSelectedCompletePoly().points.get(0).x, 1e-9);
		assertEquals(298, model.getSelectedCompletePoly().points.get(0).y, 1e-9);

		model.rotate();
		// After the nudge, the box centre is (352,348), so point 0 sits at offset (-50,-50).
		// Turning by 20 degrees maps x to 352 - 50·cos20 - 50·sin20, about 287.9.
		double turned = 352 - 50 * Math.cos(Math.toRadians(20)) - 50 * Math.sin(Math.toRadians(20));
		assertEquals(turned, model.getSelectedCompletePoly().points.get(0).x, 1e-6);
		model.counterRotate();
		ModelStep.Poly turnedBack = model.getSelectedCompletePoly();
		// counterRotate undoes the turn: the first edge is level again and still 100 wide.
		assertEquals(turnedBack.points.get(0).y, turnedBack.points.get(1).y, 1e-9);
		assertEquals(100, turnedBack.points.get(1).x - turnedBack.points.get(0).x, 1e-9);

		ModelStep.Poly poly = model.getSelectedCompletePoly();
		double width = poly.points.get(1).x - poly.points.get(0).x;
		model.larger();
		poly = model.getSelectedCompletePoly();
		// larger scales by 1.02 and smaller by 0.98, which are not inverses. A width of 100
		// becomes 102 and then 99.96.
		assertEquals(width * 1.02, poly.points.get(1).x - poly.points.get(0).x, 1e-9);
		model.smaller();
		poly = model.getSelectedCompletePoly();
		assertEquals(width * 1.02 * 0.98, poly.points.get(1).x - poly.points.get(0).x, 1e-9);

		double before = model.getSelectedCompletePoly().points.get(2).y;
		// Random(1) is seeded, so the jitter is repeatable. Point 2 must still move.
		model.nudgePoints(new Random(1), true);
		assertNotEquals(before, model.getSelectedCompletePoly().points.get(2).y);

		ModelStep.Poly original = model.getSelectedCompletePoly();
		model.copyPoly();
		assertEquals(2, model.getPolies().size());
		assertNotSame(original, model.getSelectedCompletePoly());
		// The copy is a new polygon shifted 10 to the right, and it becomes the selection.
		assertEquals(original.points.get(0).x + 10, model.getSelectedCompletePoly().points.get(0).x, 1e-9);
	}

	@Test
	void colourChangesAreClampedAndSetOnTheSelection() {
		Model model = triangle();
		model.setColor(0.1, 0.8, 0.2, 0.9);
		for (int i = 0; i < 5; i++)
			model.nudgeColor(0.05, 0, -0.05, 0.05);
		ModelStep.Poly poly = model.getSelectedCompletePoly();
		// Five steps of 0.05: red 0.1 becomes 0.35, blue 0.2 would reach -0.05 and is held at 0,
		// and alpha 0.9 would reach 1.15 and is held at 1.
		assertEquals(0.35, poly.r, 1e-9);
		assertEquals(0.8, poly.g, 1e-9);
		assertEquals(0.0, poly.b, 1e-9);
		assertEquals(1.0, poly.a, 1e-9);
	}

	@Test
	void undoAndRedoStepThroughTheEdits() {
		Model model = triangle();
		model.nudge(10, 0);
		model.undo();
		assertEquals(300, model.getSelectedCompletePoly().points.get(0).x, 1e-9);
		model.redo();
		assertEquals(310, model.getSelectedCompletePoly().points.get(0).x, 1e-9);
		model.undo();
		// A fresh edit after undo drops the redo history, so the next redo does nothing. The x
		// shift stays undone and only the y move of 5 remains.
		model.nudge(0, 5);
		model.redo();
		assertEquals(300, model.getSelectedCompletePoly().points.get(0).x, 1e-9);
		assertEquals(305, model.getSelectedCompletePoly().points.get(0).y, 1e-9);
		// Ten undos go back past every edit, including the triangle's points, to an empty model.
		for (int i = 0; i < 10; i++)
			model.undo();
		assertTrue(model.getPolies().isEmpty());
		assertEquals(0, model.getCurrentPolySize());
	}

	@Test
	void theExportScaleSurvivesLaterEdits() {
		Model model = triangle();
		model.setScale(25);
		model.addPoint(new ModelStep.Point(1, 1));
		model.nudge(1, 1);
		// Scale 25 set after the triangle stays in force after later point and nudge edits.
		assertEquals(25, model.getScale());
	}

	@Test
	void aSavedModelLoadsBackWithItsPolygonsColoursAndScale() {
		Model model = triangle();
		model.setColor(0.1, 0.8, 0.2, 0.9);
		// An open point is saved along with the closed triangle, so the loaded model has one
		// polygon and one open point.
		model.addPoint(new ModelStep.Point(500, 500));
		String saved = model.toNodeTree().toTreeML();

		Model loaded = new Model();
		loaded.load(new StringReader(saved));
		assertEquals(30, loaded.getScale());
		assertEquals(1, loaded.getPolies().size());
		ModelStep.Poly poly = loaded.getPolies().get(0);
		assertEquals(0.8, poly.g, 1e-12);
		assertEquals(0.9, poly.a, 1e-12);
		assertEquals(3, poly.points.size());
		assertEquals(350, poly.points.get(2).x, 1e-9);
		assertEquals(400, poly.points.get(2).y, 1e-9);
		assertEquals(1, loaded.getCurrentPolySize());
		// Writing the loaded model gives back exactly the saved text.
		assertEquals(saved, loaded.toNodeTree().toTreeML());
	}
}
