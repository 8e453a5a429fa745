package com.melrelia.agnes.benchmark.util;

import com.melrelia.agnes.benchmark.tests.TestList;

/**
 * Simple interface used to abstract functionality that indicates progress.
 */
public interface ProgressMonitor {
    public void setSize(int size);
    
    public void progress();
    
    public boolean isCancelled();

    public void statusMessage(String message);
    
    /**
     * Takes the TestList of results from the monitored work.
     */
    public void handleResults(TestList results);
}
