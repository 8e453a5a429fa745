/*
 * Holds one snapshot of a polygon drawing: the completed polygons, the open polygon being drawn,
 * the selected completed polygon and a scale. Snapshots are deep-copied so that each undo state
 * owns separate Poly and Point objects. A snapshot can also be read from or written to a treeml
 * node tree. Points are kept in pixels; on writing they are converted to model units around a
 * centre of 320 pixels using the scale, and toPx converts them back on reading.
 */
package com.melrelia.agnes.polyperfect;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javafx.geometry.Point2D;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Transform;

import org.treeml.Parser;

public class ModelStep {
	private static final double center = 640/2;

	double scale = 10;
	List<Poly> polies = new ArrayList<>();
	List<String> animationNames = new ArrayList<>();
	Poly selectedCompletePoly = null;
	Poly currentPoly = new Poly();	
	public static final Random RANDOM = new Random();	

	public ModelStep() {
	}
	
	public ModelStep(List<Poly> polies, List<String> animationNames, Poly currentPoly, Poly selectedCompletePoly) {
		// Poly does not override equals, so this finds the selected object by identity. The index
		// is taken before copying so the selection can point at the copy in the same position, or
		// becomes null if it is not in the list.
		int i = polies.indexOf(selectedCompletePoly);

		for(Poly poly : polies)
			this.polies.add(poly.deepCopy());
		this.selectedCompletePoly = (i == -1) ? null : this.polies.get(i);
		
		this.animationNames.addAll(animationNames);
		this.currentPoly = currentPoly.deepCopy();
	}
	
	/**
	 * The scale is read, with 10 passed as the default, before any polygon is built, because each
	 * Poly converts its stored coordinates to pixels with it. Parse failures surface as a
	 * RuntimeException; the selection and animation names start empty.
	 */
	public ModelStep(Reader reader) {
		try {
			Parser.Node tree = new Parser().parse(reader);
			Parser.Node node = tree.getNode("poly");
			
			scale= (double)tree.getValueAt("scale", 10d);
			currentPoly = new Poly(node, scale);
			
			Parser.Node polygons = tree.getNode("polygons");
			for(Parser.Node p : polygons.children) {
				polies.add(new Poly(p, scale));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	
	}
	
	ModelStep deepCopy() {
		ModelStep copy = new ModelStep(this.polies, this.animationNames, this.currentPoly, this.selectedCompletePoly);
		// The copying constructor takes no scale, so it is set here.
		copy.scale = this.scale;
		return copy;
	}

	/**
	 * Selects the polygon after the current selection, wrapping from the last to the first; with
	 * no selection it selects the first. If the selection is not in the list, choice is never set
	 * and the selection stays unchanged.
	 */
	public void nextPoly() {		
		boolean choice = false;
		for(Poly poly : this.polies) {
			if(choice) {
				this.selectedCompletePoly = poly;
				return;
			}
				
			choice = poly.equals(this.selectedCompletePoly);
		}
				
		// wrap around to the first polygon (or pick one when nothing is selected yet)
		if((this.selectedCompletePoly == null && !this.polies.isEmpty()) || choice)
			this.selectedCompletePoly = this.polies.get(0);
	}	
	
	public Parser.Node toNodeTree() {
		Parser.RootNode root = new Parser.RootNode();
		
		// The open polygon is written with number 0, and completed ones are numbered from 1
		// upward.
		Parser.Node currentPolygon = currentPoly.toNodeTree(0, scale);
		
		root.children.add(new Parser.Node("scale", scale));		
		root.children.add(currentPolygon);
		
		Parser.Node polygons = new Parser.Node("polygons", this.polies.size());
		root.children.add(polygons);
		
		int counter = 1;
		for(Poly poly : this.polies) {
			Parser.Node node = poly.toNodeTree(counter++, scale);			
			polygons.children.add(node);						
		}
		
		return root;
	}	
	
	public static class Point {
		public double x, y;

		public Point(double x, double y) { this.x = x; this.y = y; }
		public Point deepCopy() { return new Point(this.x, this.y); }
	}
	
	public static class Bone {
		public double x, y;

		public Bone(double x, double y) { this.x = x; this.y = y; }
		public Bone deepCopy() { return new Bone(this.x, this.y); }
	}
	
	public static class Poly {
		public String name;
		
		public List<Point> points = new ArrayList<>();
		public List<Bone> bones = new ArrayList<>();
		public Map<String, Integer> animationSequence = new TreeMap<>();
		
		/**
		 * Each colour channel of a new polygon is random in [0,1), and alpha is in [0.1, 0.1+1/3).
		 */
		public double r = RANDOM.nextDouble(), g = RANDOM.nextDouble(), b = RANDOM.nextDouble(), a = 0.1+RANDOM.nextDouble()/3d;
		public double z = 0;
		
		public Poly() {
		}				
		
		/**
		 * Points and bones are copied element by element and the animation map is copied, so the
		 * new polygon shares no mutable lists with its source.
		 */
		public Poly(String name, List<Point> points, List<Bone> bones, Map<String, Integer> animationSequence, double r, double g, double b, double a, double z) {
			this.name = name;
			
			for(Point point : points)
				this.points.add(point.deepCopy());
			
			for(Bone bone : bones)
				this.bones.add(bone.deepCopy());
			
			this.animationSequence = new TreeMap<>(animationSequence);
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
			this.z = z;
		}		
		
		public Poly(Parser.Node node, double scale) {
			this.r = (double)node.getValueAt("r");
			this.g = (double)node.getValueAt("g");
			this.b = (double)node.getValueAt("b");
			this.a = (double)node.getValueAt("a");
			this.z = (double)node.getValueAt("z");
			
			List<Double> xPoints = (List<Double>)node.getValueAt("xPoints");			
			List<Double> yPoints = (List<Double>)node.getValueAt("yPoints");
			if(xPoints == null || yPoints == null)
				return;
			
			// The loop follows xPoints; if yPoints is shorter, each extra index throws, is printed
			// and is skipped, so the polygon gets fewer points.
			for(int i = 0; i < xPoints.size(); i++) {
				try {
					this.points.add(new Point(toPx(xPoints.get(i), scale), toPx(yPoints.get(i), scale)));
				} catch(Exception e) { e.printStackTrace(); }
			}
		}
		
		public Poly deepCopy() {
			return new Poly(name, points, bones, animationSequence, r, g, b, a, z);
		}
		
		/**
		 * Returns the middle of the bounding box, not the average of the points; with no points
		 * the extremes cancel to (0,0).
		 */
		public Point getCenterPoint() {
			double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
			double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			
			for(Point p : points) {
				minX = Math.min(minX, p.x);
				maxX = Math.max(maxX, p.x);
				
				minY = Math.min(minY, p.y);
				maxY = Math.max(maxY, p.y);
			}
			
			return new Point((minX+maxX)/2d, (minY+maxY)/2d);
		}

		public void rotate(double angle) {
			Point center = getCenterPoint();
			
			Rotate rotate = Transform.rotate(angle, center.x, center.y);
			for(Point p : points) {
				Point2D point2D = rotate.transform(p.x, p.y);
				p.x = point2D.getX();
				p.y = point2D.getY();				
			}
		}

		/**
		 * Scales each point's offset from the box centre, which stays fixed; with 1.02 a point 100
		 * px right of the centre moves to 102 px.
		 */
		public void resize(double scale) {
			Point center = getCenterPoint();			
			
			for(Point p : points) {
				double deltaX = (p.x - center.x)*scale;
				double deltaY = (p.y - center.y)*scale;
								
				p.x = deltaX + center.x;
				p.y = deltaY + center.y;				
			}
		}

		public void nudge(double x, double y) {
			for(Point p : points) {
				p.x += x;
				p.y += y;
			}			
		}

		public int pointsSize() {
			return points.size();
		}

		public Point getPoints(int i) {
			return points.get(i);
		}	
		
		public double[] xPoints() {
			double[] result = new double[points.size()];
			int i = 0;
			for(Point point : points)
				result[i++] = point.x;
			return result;			
		}

		public double[] yPoints() {
			double[] result = new double[points.size()];
			int i = 0;
			for(Point point : points)
				result[i++] = point.y;
			return result;			
		}

		public void nudgeColor(double r, double g, double b, double a) {
			this.r += r;
			this.g += g;
			this.b += b;
			this.a += a;
			
			// Clamping after adding keeps every channel in [0,1], so repeated nudges stop at the
			// bounds.
			this.r = Math.min(1d, Math.max(0, this.r));
			this.g = Math.min(1d, Math.max(0, this.g));
			this.b = Math.min(1d, Math.max(0, this.b));
			this.a = Math.min(1d, Math.max(0, this.a));
		}

		public List<Double> xPointsList(double scale) {
			List<Double> result = new ArrayList<>(points.size());
			
			for(double x : xPoints()) {
				// Pixels to model units: with scale 10, x = 480 gives ((480-320)/320)/2*10 = 2.5,
				// and toPx(2.5, 10) returns 480.
				x = ((x-center)/center)/2d*scale;
				result.add(x);
			}
			
			return result;
		}
		
		// inverse of the pixel-to-model conversion used by xPointsList/yPointsList
		public double toPx(double v, double scale) {
			return v*center*2d/scale+center;
		}

		public List<Double> yPointsList(double scale) {
			List<Double> result = new ArrayList<>(points.size());
			
			for(double y : yPoints()) {
				y = ((y-center)/center)/2d*scale;
				result.add(y);
			}
			
			return result;
		}

		public void nudgePoints(Random random, boolean big) {
			double factor = big ? 5 : 1;
			
			for(Point point : points) {
				// Each coordinate moves in a random direction by less than 2 pixels, or by less
				// than 10 when big is set.
				point.x += (random.nextBoolean() ? -2 : 2)*random.nextDouble()*factor;
				point.y += (random.nextBoolean() ? -2 : 2)*random.nextDouble()*factor;				
			}
		}

		public Parser.Node toNodeTree(int counter, double scale) {
			Parser.Node node = new Parser.Node("poly", counter);
			
			node.children.add(new Parser.Node("r", r));
			node.children.add(new Parser.Node("g", g));
			node.children.add(new Parser.Node("b", b));
			node.children.add(new Parser.Node("a", a));
			// Only colour, coordinates in model units and z are written; the name, bones and
			// animation data are not.
			node.children.add(new Parser.Node("xPoints", xPointsList(scale)));
			node.children.add(new Parser.Node("yPoints", yPointsList(scale)));
			node.children.add(new Parser.Node("z", z));
			
			return node;				
		}
	}
}
