/*
 * Keeps the editable drawing as a current ModelStep snapshot plus undo and redo stacks of earlier
 * and later snapshots. Each editing method first calls createStep, which pushes the current
 * snapshot onto the undo stack and continues on a deep copy, so the edit changes only the copy and
 * the pushed snapshot stays as it was. Edits to the selected polygon return early, recording no
 * step, when there are no completed polygons or nothing is selected. load replaces the snapshot
 * from a reader and drops all history.
 */
package com.melrelia.agnes.polyperfect;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.treeml.Parser;

public class Model {
	private List<ModelStep> undo = new ArrayList<>();
	private List<ModelStep> redo = new ArrayList<>();

	/**
	 * Snapshot that reads and edits act on; undo and redo swap it with stack entries rather than
	 * copying it.
	 */
	private ModelStep currentStep = new ModelStep();

	public void addPoint(ModelStep.Point p) {
		createStep();
		currentStep.currentPoly.points.add(p);
	}

	/**
	 * Closing needs at least three points; a smaller polygon stays open and no undo step is
	 * recorded. The closed polygon moves into the completed list, and a new empty one with its own
	 * random colour takes its place.
	 */
	public void newPoly() {
		if(this.currentStep.currentPoly.points.size() < 3)
			return;
		createStep();
		this.currentStep.polies.add(this.currentStep.currentPoly);
		this.currentStep.currentPoly = new ModelStep.Poly();
	}

	public void setColor(double r, double g, double b, double a) {
		if(this.currentStep.polies.isEmpty())
			return;
		if(this.currentStep.selectedCompletePoly == null)
			return;
		createStep();
		this.currentStep.selectedCompletePoly.r = r;
		this.currentStep.selectedCompletePoly.g = g;
		this.currentStep.selectedCompletePoly.b = b;
		this.currentStep.selectedCompletePoly.a = a;
	}

	public void copyPoly() {
		if(this.currentStep.polies.isEmpty())
			return;
		if(this.currentStep.selectedCompletePoly == null)
			return;
		createStep();
		// The duplicate is offset by 10 in x and y so it does not sit exactly over its source, and
		// it becomes the selection.
		ModelStep.Poly poly = this.currentStep.selectedCompletePoly.deepCopy();
		poly.nudge(10, 10);
		this.currentStep.polies.add(poly);
		this.currentStep.selectedCompletePoly = poly;
	}	

	public void rotate() {
		if(this.currentStep.polies.isEmpty())
			return;
		if(this.currentStep.selectedCompletePoly == null)
			return;
		createStep();
		this.currentStep.selectedCompletePoly.rotate(-20d);
	}

	public void counterRotate() {
		if(this.currentStep.polies.isEmpty())
			return;
		if(this.currentStep.selectedCompletePoly == null)
			return;
		createStep();
		this.currentStep.selectedCompletePoly.rotate(20);
	}

	public void larger() {
		if(this.currentStep.polies.isEmpty())
			return;
		if(this.currentStep.selectedCompletePoly == null)
			return;
		createStep();
		this.currentStep.selectedCompletePoly.resize(1.02);
	}

	public void smaller() {
		if(this.currentStep.polies.isEmpty())
			return;
		if(this.currentStep.selectedCompletePoly == null)
			return;
		createStep();
		this.currentStep.selectedCompletePoly.resize(0.98);
	}

	public void nudge(double x, double y) {
		if(this.currentStep.polies.isEmpty())
			return;
		if(this.currentStep.selectedCompletePoly == null)
			return;
		createStep();
		this.currentStep.selectedCompletePoly.nudge(x, y);
	}

	public void nudgeColor(double r, double g, double b, double a) {
		if(this.currentStep.polies.isEmpty())
			return;
		if(this.currentStep.selectedCompletePoly == null)
			return;
		createStep();
		this.currentStep.selectedCompletePoly.nudgeColor(r, g, b, a);
	}

	public void nudgePoints(Random random, boolean big) {
		if(this.currentStep.polies.isEmpty())
			return;
		if(this.currentStep.selectedCompletePoly == null)
			return;
		
		createStep();
		this.currentStep.selectedCompletePoly.nudgePoints(random, big);
	}

	private void createStep() {
		// A fresh edit starts a new branch, so the steps undone before it cannot be redone.
		redo.clear();
		undo.add(this.currentStep);
		this.currentStep = this.currentStep.deepCopy();
	}

	public void setScale(double scale) {
		createStep();
		this.currentStep.scale = scale;		
	}

	public double getScale() {
		return this.currentStep.scale;
	}

	/**
	 * With no history this does nothing; otherwise the current snapshot goes to the redo stack so
	 * redo can bring it back.
	 */
	public void undo() {
		if(this.undo.size() == 0)
			return;
		this.redo.add(this.currentStep);
		this.currentStep = this.undo.remove(undo.size()-1);		
	}

	public void redo() {
		if(this.redo.size() == 0)
			return;
		this.undo.add(this.currentStep);
		this.currentStep = this.redo.remove(this.redo.size()-1);
	}

	public List<ModelStep.Poly> getPolies() {
		// The list view cannot be changed, but the Poly objects in it are the live ones of the
		// current snapshot.
		return Collections.unmodifiableList(this.currentStep.polies);
	}

	public ModelStep.Poly getCurrentPoly() {
		return this.currentStep.currentPoly;
	}

	public ModelStep.Poly getSelectedCompletePoly() {
		return this.currentStep.selectedCompletePoly;
	}

	public int getCurrentPolySize() {
		return this.currentStep.currentPoly.points.size();
	}

	/**
	 * Changes the selection in place without createStep, so selecting does not add an undo step.
	 */
	public void nextPoly() {
		this.currentStep.nextPoly();
	}

	public Parser.Node toNodeTree() {
		return this.currentStep.toNodeTree();
	}

	public void load(Reader reader) {
		this.undo.clear();
		this.redo.clear();
		this.currentStep = new ModelStep(reader);
	}	
}
