package com.melrelia.agnes.benchmark.main;

import com.melrelia.agnes.benchmark.util.Trace;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * A class to write trace output to a file.
 *
 */
public class FileTracer implements Trace.Tracer {
    private File outFile;
    private PrintWriter out;

    private void createOutFile() {
        try {
            // The trace file is opened in append mode, so traces from every run collect in one
            // file in the user's home directory.
            outFile = new File(System.getProperty("user.home") + System.getProperty("file.separator") + "headline-benchmark-trace.txt");
            out = new PrintWriter(new BufferedWriter(new FileWriter(outFile, true)));
        } catch (IOException e) {
            e.printStackTrace();
            // Tracing goes nowhere rather than failing every later write.
            out = new PrintWriter(Writer.nullWriter());
        }
    }
    
    /**
     * The file is opened on first use. If opening fails, the trace is dropped.
     */
    public void writeTrace(String msg) {
        if (out == null) {
            createOutFile();
        }
        out.println(msg);
        // Flushed after each message so the trace survives a crash.
        out.flush();
    }
    
    public void writeTrace(String msg, Throwable t) {
        if (out == null) {
            createOutFile();
        }
        out.println(msg);
        t.printStackTrace(out);
        out.flush();
    }
}
