package com.melrelia.agnes.benchmark.systeminfo;

import com.jogamp.opencl.CLContext;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Creates an OpenCL context and reports on it.
 */
public class JoclInfoGrabber {

	public static void main(String[] args) throws IOException {
		
		// The context is released in the finally block so it is freed even if the report below
		// throws.
		CLContext context = CLContext.create();
        System.out.println("created "+context);
        
        try {
            long time = System.nanoTime();
            // The time since the start above, in milliseconds.
            System.out.println("computation took: " + ((System.nanoTime() - time) / 1000000) + "ms");
        } finally {
            context.release();
        }
	}


    /**
	 * Fill the buffer with random float values
	 */
	private static void fillBuffer(FloatBuffer buffer, int seed) 
	{
		Random rng = new Random(seed);
		// Fills from the current position to the limit with values in [0, 100), then rewinds so
		// reading starts at position 0; the same seed always gives the same values.
		while(buffer.remaining() != 0)
		{
			buffer.put(rng.nextFloat()*100);
		}
		buffer.rewind();
	}

	/**
	 * Round the global size up to the next multiple of the group size.
	 */
	private static int roundUp(int groupSize, int globalSize) 
	{
		// For example, groupSize 64 and globalSize 100 give r = 36 and a result of 128; a
		// groupSize of 0 throws ArithmeticException.
		int r = globalSize % groupSize;
		if(r == 0)
		{
			return globalSize;
		} 
		else 
		{
			return globalSize + groupSize - r;
		}
	}

}
