/*
 * Starts the desktop GUI and walks the user through a fixed series of startup steps before the
 * main window opens. It first registers the shared error handler with Benchmark and a file tracer,
 * then prepares Swing. It then runs license acceptance, crash recovery for tests, the tip of the
 * day and a multi-monitor warning. It reads the graphics version from SystemInformation to decide
 * GL support, then opens MainWindow with that same SystemInformation. Any error thrown during
 * startup ends up at the catch blocks of main and is traced.
 */
package com.melrelia.agnes.benchmark.main;

import com.melrelia.agnes.benchmark.gui.LicenseAcceptedWindow;
import com.melrelia.agnes.benchmark.gui.MainWindow;
import com.melrelia.agnes.benchmark.systeminfo.SystemInformation;
import com.melrelia.agnes.benchmark.util.PreferencesReader;
import com.melrelia.agnes.benchmark.util.Trace;
import com.melrelia.agnes.benchmark.util.Utils;

import javax.swing.JOptionPane;

/**
 * This class contains the main() method, which is the first entry point into the application.
 *
 */
public class BenchmarkGui2 {

    /**
     * A single static handler is passed to Benchmark in main, so a delegate set on it later
     * controls how every reported error is handled.
     */
    public static final ErrorHandlerGui errorHandler = new ErrorHandlerGui();

    public static void main(String[] args) {
        // The handler and tracer are registered first so that failures in any later startup step
        // are routed to them and written to the trace.
        Benchmark.setErrorHandler(errorHandler);
        Trace.registerTrace(new FileTracer());

        // The look and feel is applied before any dialog or window is built, so all of them use
        // it.
        Utils.setPlatformLaf();
        Utils.forcePrecisionTimer();

        try {
            try {
                if (!PreferencesReader.INSTANCE.isLicenseAccepted()) {
                    new LicenseAcceptedWindow(null).show();
                }
            } catch (PreferencesReader.BackingStoreNotAvailableException e) {
                // When the stored preferences cannot be read, acceptance is unknown, so after the
                // warning the license window is shown anyway.
                e.popupWarning();
                new LicenseAcceptedWindow(null).show();
            }

            Trace.trace("=== === === START === === ===");

            // A non-empty crashed-test value means some test was running when an earlier run ended
            // abnormally.
            if (!PreferencesReader.INSTANCE.getCrashedTest().isEmpty()) {
                String[] options = new String[]{"Do not enable failed tests", "Enable failed tests"};
                int option = JOptionPane.showOptionDialog(null,
                        "It seems Headline Benchmark crashed on a previous run.\n" +
                                "The test(s) executing at the time of the crash are now disabled.\n" +
                                "You can choose to re-enable the test(s) if you have for example updated your graphics drivers.\n" +
                                "Alternately, keep the tests disabled to ensure system stability.",
                        "Crashed on previous run?",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[0]);
                // Index 1 is the second button, "Enable failed tests", and clearing the stored
                // value re-enables the tests; closing the dialog returns -1 and leaves them
                // disabled.
                if (option == 1) {
                    PreferencesReader.INSTANCE.setCrashedTest("");
                }
            }

            Trace.trace("Starting main window");
            showTips();
            final SystemInformation sysInfo = new SystemInformation();
            if (sysInfo.getNumberOfMonitors() > 1) {
                String[] options = new String[]{"Close Headline Benchmark", "Run with graphical tests disabled"};
                int option = JOptionPane.showOptionDialog(null,
                        sysInfo.getNumberOfMonitors() + " monitors detected.\n" +
                                "Headline Benchmark does not support multi-monitor configurations.\n" +
                                "To run graphical tests you must disable any additional monitors," +
                                " and restart Headline Benchmark.\n" +
                                "Alternately, you can choose to run the application with graphical tests disabled.",
                        "Close Headline Benchmark",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[0]);
                // YES_OPTION is 0, the first button, which exits; choosing the second button or
                // closing the dialog (-1) lets startup continue.
                if (option == JOptionPane.YES_OPTION) {
                    System.exit(0);
                }
            }
            Benchmark.setGlStringFallback(sysInfo);
            String version = sysInfo.getVideoCardVersion();
            // Without a version string, GL is treated as unavailable.
            if (version == null) {
              Benchmark.setGlOk(false);
            } else if (sysInfo.isGl2ok()) {
                Benchmark.setGlOk(true);
            } else {
                // Only the major number is kept: "2.1.0 vendor text" becomes "2.1.0" and then "2",
                // which counts as supported, while a major of "1" does not.
                if (version.contains(" ")) {
                    version = version.split(" ")[0];
                }
                version = version.split("\\.")[0];
                Benchmark.setGlOk(!version.equals("1"));
            }
            new MainWindow(sysInfo).show();
        } catch (UnsatisfiedLinkError e) {
            JOptionPane.showMessageDialog(
                    null,
                    "An UnsatisfiedLinkError error has occurred, indicating that you\n" +
                    "are running the wrong version of Headline Benchmark for your operating\n" +
                    "system, or you are running the wrong version of Java for your operating system.\n" +
                    "Check the bit-ness of your operating system (32-bit or 64-bit) and compare this\n" +
                    "to the Headline Benchmark distribution and to your Java version. Check your Java\n" +
                    "version by entering 'java -version' at the command prompt.\n\nHeadline Benchmark will close.",
                    "UnsatisfiedLinkError",
                    JOptionPane.OK_OPTION
            );
            Trace.trace("UnsatisfiedLinkError occurred, caught at main()", e);
        } catch (Throwable e) {
            Trace.trace("Exception occurred, caught at main()", e);
        }
    }

    /**
     * Tips are read as blocks split on "####", and each block is split on a dashed line into a
     * title and then a body. The stored index advances by one each time a tip is shown, so
     * successive launches walk the list; once the index reaches the block count, no tip appears.
     */
    private static void showTips() {
        Integer tip = PreferencesReader.INSTANCE.getTipNumber();
        String[] tips = Utils.getMessageText("/com/melrelia/agnes/benchmark/text/tips.txt", "").split("####");
        if (tip < tips.length) {
            String[] thisTip = tips[tip].split("----------------------------");
            JOptionPane.showMessageDialog(null, thisTip[1], "Tip of the day | " + thisTip[0].trim(), JOptionPane.INFORMATION_MESSAGE);
            PreferencesReader.INSTANCE.setTipNumber(tip + 1);
        }
    }

    /**
     * Forwards each error to a delegate when one has been set; otherwise it prints the stack trace
     * and writes it to the trace.
     */
    public static class ErrorHandlerGui implements ErrorHandler {
        private ErrorHandler errorHandler;

        public void setErrorHandler(ErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
        }

        public ErrorHandler getErrorHandler() {
            return errorHandler;
        }

        @Override
        public void handleError(ErrorLevel errorLevel, String userMessage, Class<?> aClass, Throwable t) {
            if (errorHandler == null) {
                t.printStackTrace();
                Trace.trace("Error occurred in BenchmarkGui2", t);
            } else {
                errorHandler.handleError(errorLevel, userMessage, aClass, t);
            }
        }
    }
}
