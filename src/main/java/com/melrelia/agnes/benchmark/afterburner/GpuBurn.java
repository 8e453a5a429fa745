/*
 * Runs one GPU shader scene for up to a minute and returns its scale measure and frames per
 * second. check(int) builds a default scene and delegates to check(scene, depth), which walks the
 * scene chain, runs the chosen scene, waits on topLock, destroys the scene and keeps it in the
 * scenes list.
 */
package com.melrelia.agnes.benchmark.afterburner;

import com.melrelia.agnes.benchmark.jogl.BenchmarkJoglScene;
import com.melrelia.agnes.benchmark.jogl.JoglSceneShaders;
import com.melrelia.agnes.benchmark.jogl.SimpleJoglRunner;
import com.melrelia.agnes.benchmark.util.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GpuBurn {
    private List<BenchmarkJoglScene> scenes = new LinkedList<BenchmarkJoglScene>();
    final Object topLock = new Object();

    public Long[] check(int depth) {
        BenchmarkJoglScene scene = new JoglSceneShaders(8, 3, 960, 640);
        return check(scene, depth);
    }

    public Long[] check(BenchmarkJoglScene scene, int depth) {
        // Advances depth - 1 scenes along the chain: for depth 7 that is six next() calls, and a
        // depth of 1 or less keeps the given scene.
        for (int i = depth; i > 1; i--) {
            scene = scene.next();
        }
        List<Long> out = new ArrayList<Long>();
        // A scene that is not a SimpleJoglRunner fails this cast and lands in the outer catch, as
        // does an interrupted wait rethrown below.
        try {
            ((SimpleJoglRunner) scene).runJogl();
            try {
                synchronized (topLock) {
                    topLock.wait(60000);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ((SimpleJoglRunner) scene).destroy();
            // Negative frame rates are reported as 0.
            long fps = (scene.getFps() > 0) ? scene.getFps() : 0;
            out.add(scene.getScaleMeasure());
            out.add(fps);
            scenes.add(scene);
            try {
                synchronized (topLock) {
                    topLock.wait(500);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } catch (Exception e) {
            // a failed run returns whatever results were gathered so far
        }
        return out.toArray(new Long[out.size()]);
    }

    public static void main(String[] args) {
        Utils.forcePrecisionTimer();
        for (int i = 0; i < 5; i++) {
            System.out.println(i);
            new GpuBurn().check(7);
        }
    }

}
