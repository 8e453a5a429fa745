/*
 * Prints basic platform facts to standard output: the OS type, name and version reported by JOGL's
 * Platform class, and the processor count. main runs only that print path, which never uses the
 * nested listener or the hardware-rasterizer check.
 */
package com.melrelia.agnes.benchmark.systeminfo;

import com.jogamp.common.os.Platform;
import com.jogamp.opengl.JoglVersion;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;

public class GpuInformation {
	public static void getGpuInformation() {
		System.out.println(Platform.getOSType());
		System.out.println(Platform.getOSName());
		System.out.println(Platform.getOSVersion());

		// Counts the processors available to the Java virtual machine, which can be fewer than
		// those installed.
		System.out.println(Runtime.getRuntime().availableProcessors());

	}
	class GLInfo implements GLEventListener {
		public void init(GLAutoDrawable drawable) {
			JoglVersion.getGLInfo(drawable.getGL(), null).toString();
		}

		public void reshape(
				GLAutoDrawable drawable,
				int x,
				int y,
				int width,
				int height) {
		}

		public void display(GLAutoDrawable drawable) {
		}

		public void dispose(GLAutoDrawable drawable) {
		}
	}

	public static boolean isHardwareRasterizer(GL gl) {
		return gl.getGLProfile().isHardwareRasterizer();
	}

	public static void main(String args[]) {
		getGpuInformation();
	}
}
