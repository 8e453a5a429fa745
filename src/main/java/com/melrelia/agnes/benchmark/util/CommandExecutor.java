/*
 * Runs an operating-system command and returns its standard output as text, each line ending in a
 * newline. Two reader threads drain the error and output streams at the same time, so the process
 * cannot stall on a full pipe while the caller waits. The caller joins each reader, then waits for
 * the process. Any exception is reported through the error handler and gives "0" instead of
 * output.
 */
package com.melrelia.agnes.benchmark.util;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class retrieves information from the operating system using command lines.
 */
public class CommandExecutor {

    public static String executeCommand(String command) {

        Runtime runtime = Runtime.getRuntime();

        try {
            // run the command
            Process process = runtime.exec(command);
            // The command reads no input; its output and error streams are closed by their readers.
            process.getOutputStream().close();

            // The error stream is read only so the process keeps running; its text is not
            // returned.
            StreamWrapper error = getStreamWrapper(process.getErrorStream(), "ERROR");

            StreamWrapper output = getStreamWrapper(process.getInputStream(), "OUTPUT");

            error.start();

            output.start();

            // Each join waits at most 20000 ms, but waitFor below blocks until the process exits.
            error.join(20000);

            output.join(20000);

            process.waitFor();

            return output.message;
        } catch (Exception ioe) {
            Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while executing an operating system-specific command: " + command, CommandExecutor.class, ioe);
            return "0";
        }
    }

    private static StreamWrapper getStreamWrapper(InputStream is, String type) {
        return new StreamWrapper(is);
    }

    private static class StreamWrapper extends Thread {

        InputStream is = null;

        String message = null;

        StreamWrapper(InputStream is) {
            this.is = is;
        }

        @Override
        public void run() {
            try (BufferedReader isr = new BufferedReader(new InputStreamReader(is))) {
                String line = "";
                StringBuilder sb = new StringBuilder();
                while ((line = isr.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                // message is set only after the stream reaches its end, so it stays null if
                // reading fails.
                message = sb.toString();
            } catch (IOException ioe) {
                Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while reading an input stream: " + is.getClass(), CommandExecutor.class, ioe);
            }
        }
    }
}
