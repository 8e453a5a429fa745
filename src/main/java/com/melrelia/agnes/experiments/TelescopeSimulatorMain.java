/*
 * Runs eleven telescope simulations that share every setting except the fourth argument, which
 * rises from 0 to 0.005 in steps of 0.0005. Each run writes into the same output folder under its
 * own name. Each run also receives the same three converters, which map a raw amplitude to a
 * displayed value relative to the run's maximum amplitude: linear, square root, and a
 * piecewise-linear curve.
 */
package com.melrelia.agnes.experiments;

import java.io.File;
import java.io.IOException;

public class TelescopeSimulatorMain {
	public static void main(String[] args) throws InterruptedException, IOException {
		File outputFolder = new File("C:\\Users\\user\\Desktop\\diffraction");
		ImageFile[] files = {
				new ImageFile("amplitude", (amplitude, min, max) -> (amplitude) / max),
				new ImageFile("sqrt", (amplitude, min, max) -> Math.sqrt(amplitude/max)),
				new ImageFile("eye", new ImageFile.Converter() {
					// Knots of the eye curve as {input, output}: with (0,0) implied, the curve
					// passes through (0.2,0.5), (0.75,0.6) and (1,1), so it lifts dim values
					// strongly and flattens the middle range.
					double[] level1 = {0.2, 0.5};
					double[] level2 = {0.75, 0.6};
					double[] level3 = {1, 1};					
					
					@Override
					public double convert(double amplitude, double min, double max) {
						double intensity = amplitude/max;
						// Each branch interpolates linearly inside its segment; for example 0.1
						// gives 0.1/0.2*0.5 = 0.25, and 0.5 gives 0.5+(0.3/0.55)*0.1 ≈ 0.555.
						if(intensity <= level1[0])
							intensity = (intensity/level1[0])*level1[1];
						else if(intensity <= level2[0])
							intensity = level1[1]+((intensity-level1[0])/(level2[0]-level1[0]))*(level2[1]-level1[1]);
						else
							intensity = level2[1]+((intensity-level2[0])/(level3[0]-level2[0]))*(level3[1]-level2[1]);
						return intensity;
					}
				})
		};		
		// The last two digits of each output name are the fourth argument times 10000, so 0.0015
		// becomes 15.
		TelescopeSimulator.simulate(0.65, 0.13, 0.25, 0, 60, 600, 300, 1, true, true, files, outputFolder, "newt130_25_00");
		TelescopeSimulator.simulate(0.65, 0.13, 0.25, 0.0005, 60, 600, 300, 1, true, true, files, outputFolder, "newt130_25_05b");
		TelescopeSimulator.simulate(0.65, 0.13, 0.25, 0.001, 60, 600, 300, 1, true, true, files, outputFolder, "newt130_25_10");
		TelescopeSimulator.simulate(0.65, 0.13, 0.25, 0.0015, 60, 600, 300, 1, true, true, files, outputFolder, "newt130_25_15");
		TelescopeSimulator.simulate(0.65, 0.13, 0.25, 0.002, 60, 600, 300, 1, true, true, files, outputFolder, "newt130_25_20");
		TelescopeSimulator.simulate(0.65, 0.13, 0.25, 0.0025, 60, 600, 300, 1, true, true, files, outputFolder, "newt130_25_25");
		TelescopeSimulator.simulate(0.65, 0.13, 0.25, 0.003, 60, 600, 300, 1, true, true, files, outputFolder, "newt130_25_30");
		TelescopeSimulator.simulate(0.65, 0.13, 0.25, 0.0035, 60, 600, 300, 1, true, true, files, outputFolder, "newt130_25_35");
		TelescopeSimulator.simulate(0.65, 0.13, 0.25, 0.004, 60, 600, 300, 1, true, true, files, outputFolder, "newt130_25_40");
		TelescopeSimulator.simulate(0.65, 0.13, 0.25, 0.0045, 60, 600, 300, 1, true, true, files, outputFolder, "newt130_25_45");
		TelescopeSimulator.simulate(0.65, 0.13, 0.25, 0.005, 60, 600, 300, 1, true, true, files, outputFolder, "newt130_25_50");
	}
}
