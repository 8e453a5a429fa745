package com.melrelia.agnes.benchmark.util;

/**
 * This facility gathers trace output in one place. The output target can be replaced
 * with registerTrace.
 */
public class Trace {

    /**
     * The default tracer prints messages to standard output and stack traces to standard error
     * through printStackTrace.
     */
    static private Tracer tracer = new Tracer() {

        public void writeTrace(String s) {
            System.out.println(s);
        }

        public void writeTrace(String s, Throwable t) {
            System.out.println(s);
            t.printStackTrace();
        }
    };

    static public void registerTrace(Tracer tracer) {
        // Replaces the target for all callers. Passing null makes later trace calls throw
        // NullPointerException.
        Trace.tracer = tracer;
    }

    static public void trace(String s) {
        tracer.writeTrace(s);
    }

    static public void trace(String s, Throwable t) {
        tracer.writeTrace(s, t);
    }

    static public interface Tracer {

        void writeTrace(String tag);

        void writeTrace(String message, Throwable t);
    }
}
