/*
 * Prints each trace message, and the stack trace of any throwable, to the console, then passes the
 * same arguments to a FileTracer created once per instance.
 */
package com.melrelia.agnes.benchmark.main;

import com.melrelia.agnes.benchmark.util.Trace;

/**
 * Trace to the System.out and a file.
 *
 */
public class SystemOutFileTracer implements Trace.Tracer {

  
  private FileTracer fileTracer;

  public SystemOutFileTracer(){
    fileTracer = new FileTracer();
  }

  public void writeTrace(String message) {
    System.out.println(message);
    
    fileTracer.writeTrace(message);
  }


  public void writeTrace(String message, Throwable t) {
    System.out.println(message);
    // printStackTrace writes to standard error, while the message above goes to standard output.
    t.printStackTrace();

    fileTracer.writeTrace(message, t);
  }
}
