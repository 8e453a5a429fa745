/*
 * Collects a description of the machine for benchmark reports: OS, architecture, Java version,
 * processor count, CPU name, memory, video card strings, OpenGL flags and the default screen's
 * display mode. The no-argument constructor probes the live system. It picks a per-OS helper by
 * substring of os.name and runs a JoglInfoGrabber through RunJoglInfoGrabber. The other two
 * constructors rebuild an instance from stored values and never query the display. They set the
 * immutable flag, so getScreenResolution returns stored values rather than re-reading the display
 * mode.
 */
package com.melrelia.agnes.benchmark.systeminfo;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.util.Constants;
import com.melrelia.agnes.benchmark.util.Trace;
import com.melrelia.agnes.benchmark.util.Utils;

import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores the system information for reporting.
 *
 */
public class SystemInformation {

    /**
     * isMissingGlStrings treats this value, or null, as missing, which lets setMissingGlStrings
     * fill it in later.
     */
    protected String videoCard = Constants.UNKNOWN;

    protected String cpuName;

    protected long totalPhysicalMemoryKb;

    private final String java;

    protected final String osFull;
    protected final String osArch;

    protected final int cores;

    private int width;
    private int height;
    
    private int refreshRate;
    private int bitDepth;

    /**
     * This flag is true for instances built from serialised values, headless ones included, so
     * their screen resolution is never re-read.
     */
    private boolean immutable = false;
    private int numberOfMonitors;
    protected Map<String, String> properties = new HashMap<>();


    private String videoCardMaker = Constants.UNKNOWN;
    private String videoCardVersion = "2.0.0";

    /**
     * This is either formatted by Utils.megaValue in the live constructor or passed in already
     * formatted. It stays null when the OS is not recognised.
     */
    private String totalPhysicalMemory;
    /**
     * The four GL flags are copied from JoglInfoGrabber only by the live constructor. The other
     * constructors leave them false.
     */
    private boolean gl4ok;
    private boolean gl3ok;
    private boolean gl2es2ok;
    private boolean gl2ok;
    /**
     * This is set only by the two-argument constructor, after delegation, so the twelve-argument
     * constructor on its own reports false.
     */
    private boolean headless;


    /* Main constructor. */
    public SystemInformation() {
        osArch = System.getProperty("os.arch");
        osFull = System.getProperty("os.name");
        // availableProcessors counts the processors available to the JVM, which can be fewer than
        // the machine has.
        cores = Runtime.getRuntime().availableProcessors();
        java = System.getProperty("java.version");
        numberOfMonitors = calculateNumberOfMonitors();

        Trace.trace("Gathering system info.");
        
        // The Windows and Linux tests accept either capitalisation of the first letter, while the
        // Mac test matches only "Mac".
        if (osFull.contains("windows") || osFull.contains("Windows")) {
            this.cpuName = WindowsSystemInfo.cpuInfo();
            this.totalPhysicalMemory = Utils.megaValue(Long.parseLong(WindowsSystemInfo.memInfo()));
        } else if (osFull.contains("linux") || osFull.contains("Linux")) {
            // On Linux, a MemTotal of 16000000 kB becomes 16384000000 before megaValue formats it.
            this.cpuName = LinuxSystemInfo.cpuInfo();
            // MemTotal is in kB, the other systems give bytes.
            this.totalPhysicalMemory = Utils.megaValue(Long.parseLong(LinuxSystemInfo.memInfo()) * 1024);
        } else if (osFull.contains("Mac")) {
            // A missing AppleScript engine gives the pair "0","0", so memory parses as 0 instead
            // of throwing.
            String[] infos = MacSystemInfo.getInfos();
            this.cpuName = infos[0];
            this.totalPhysicalMemory = Utils.megaValue(Long.parseLong(infos[1]));
        } else {
        	// The RuntimeException is only passed to handleError, not thrown here. If construction
        	// goes on, cpuName and totalPhysicalMemory stay null.
        	Benchmark.handleError(ErrorHandler.ErrorLevel.major, "Unknown OS, cannot create system info: " + System.getProperty("os.name") , SystemInformation.class, new RuntimeException("Unknown OS, cannot create system info: " + System.getProperty("os.name")));
        }
        
        Trace.trace("Running JOGL info grabber.");
        
        RunJoglInfoGrabber joglInfoRunner = new RunJoglInfoGrabber();
        JoglInfoGrabber joglInfoGrabber = new JoglInfoGrabber();
        // check must run before the getters below are read, because they supply the video card
        // strings and GL flags copied into this instance.
        joglInfoRunner.check(joglInfoGrabber);
        
        Trace.trace("Completed JOGL info grabber.");
        
        videoCard = joglInfoGrabber.getVideoCard();
        videoCardMaker = joglInfoGrabber.getVendor();
        videoCardVersion = joglInfoGrabber.getVideoCardVersion();
        this.gl4ok = joglInfoGrabber.isGl4ok();
        this.gl3ok = joglInfoGrabber.isGl3ok();
        this.gl2es2ok = joglInfoGrabber.isGl2es2ok();
        this.gl2ok = joglInfoGrabber.isGl2ok();

        
        Trace.trace("Checking screen res.");
        // This fills width, height, refresh rate and bit depth, so trace below prints them rather
        // than zeros.
        checkScreenResolution();
        Trace.trace("Checking screen res finished.");
        trace();
    }
    
    public int getNumberOfMonitors() {
		return numberOfMonitors;
	}

    /**
     * @return The number of monitors (screen devices) on the system.
     */
	public static int calculateNumberOfMonitors() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// getScreenDevices throws HeadlessException when the environment is headless, so the live
		// constructor needs a display.
		return ge.getScreenDevices().length;
	}

    private void trace(){
        Trace.trace(osFull);
        Trace.trace(osArch);
        Trace.trace(videoCard);
        Trace.trace("videoCardMaker: " + videoCardMaker);
        Trace.trace("videoCardVersion: " + videoCardVersion);
        Trace.trace(cpuName);
        Trace.trace("Memory: " + totalPhysicalMemory);
        Trace.trace("Java: " + java);
        Trace.trace("Processors: " + cores);
        Trace.trace("width: " + width);
        Trace.trace("height: " + height);
        Trace.trace("refreshRate: " + refreshRate);
        Trace.trace("bitDepth: " + bitDepth);

    }


    /**
     * Creates a headless system information where only the CPU name and memory are known.
     * @param cpuName The CPU name.
     * @param totalPhysicalMemory Total physical memory in a Megavalue string.
     */
    public SystemInformation(String cpuName, String totalPhysicalMemory) {
        // Passing "0x0" makes width and height parse to zero. Bit depth and refresh rate are zero,
        // and all three video card strings are "None".
        this(cpuName, Runtime.getRuntime().availableProcessors(), 0, "0x0", System.getProperty("java.version"), System.getProperty("os.name"), System.getProperty("os.arch"), 0, "None", "None", "None", totalPhysicalMemory);
        headless = true;
    }

    /**
     * Creates a system information from serialised values.
     *
     * @param cpuName
     * @param cores
     * @param bitDepth
     * @param screenResolution Resolution in the form WIDTHxHEIGHT.
     * @param javaVersion
     * @param osFull
     * @param osArch
     * @param refreshRate
     * @param videoCard
     * @param videoCardMaker
     * @param videoCardVersion
     * @param totalPhysicalMemory
     */
    public SystemInformation(String cpuName, int cores, int bitDepth, String screenResolution, String javaVersion, String osFull, String osArch, int refreshRate, String videoCard, String videoCardMaker, String videoCardVersion, String totalPhysicalMemory) {
        // Once this is set, getScreenResolution returns the values stored below instead of
        // querying the display.
        immutable = true;

        this.cpuName = cpuName;
        this.cores = cores;
        this.bitDepth = bitDepth;
        // screenResolution must contain an x. For example, "1920x1080" gives width 1920 and height
        // 1080, while a string without one makes index 1 throw ArrayIndexOutOfBoundsException.
        this.width = Integer.parseInt(screenResolution.split("x")[0]);
        this.height = Integer.parseInt(screenResolution.split("x")[1]);
        this.java = javaVersion;
        this.osFull = osFull;
        this.osArch = osArch;

        this.refreshRate = refreshRate;
        this.videoCard = videoCard;
        this.videoCardMaker = videoCardMaker;
        this.videoCardVersion = videoCardVersion;

        this.totalPhysicalMemory = totalPhysicalMemory;
    }

    public String getJava() {
        return java;
    }

    public int getRefreshRate() {
		return refreshRate;
	}

	public int getBitDepth(){
        return bitDepth;
    }

    public String getVideoCard() {
        return videoCard;
    }

    public String getCpuName() {
        return cpuName;
    }

    public String getCpuNameCores() {
        return cpuName + " (" + cores +')';
    }

    public String getTotalPhysicalMemory() {
        return totalPhysicalMemory;
    }

    public String getScreenResolution() {
        // Live instances re-read the display mode on each call, so refresh rate and bit depth are
        // also updated as a side effect.
        if (!immutable) {
            checkScreenResolution();
        }

        return width + "x" + height;
    }

    public String getOs() {
        return osFull;
    }
    
    protected void checkScreenResolution() {
        // Each value comes from a separate query of the default screen device's current
        // DisplayMode. getDefaultScreenDevice throws HeadlessException without a display, and
        // within this class the method is only reached for live instances.
        width = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode().getWidth();
        height = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode().getHeight();
        refreshRate = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode().getRefreshRate();
        bitDepth = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode().getBitDepth();
    }

    public String getVideoCardMaker() {
        return videoCardMaker;
    }

    public String getVideoCardVersion() {
        return videoCardVersion;
    }

    public String getOsArch() {
        return osArch;
    }

    public int getCores() {
        return cores;
    }

    public int getScreenResolutionX() {
        return width;
    }

    public int getScreenResolutionY() {
        return height;
    }

    /**
     * Set the GL strings if they are currently missing.
     *
     * @param videoCardMaker
     * @param videoCard
     * @param videoCardVersion
     */
    public void setMissingGlStrings(String videoCardMaker, String videoCard, String videoCardVersion) {
        
        Trace.trace("Setting missing strings: " + videoCardMaker + ", " + videoCard + ", " + videoCardVersion);
        
        // The trace above logs the offered values even when they are ignored. Existing strings are
        // kept unless videoCard is unknown or null.
        if (!isMissingGlStrings()) {
            return;
        }

        this.videoCardMaker = videoCardMaker;
        this.videoCard = videoCard;
        this.videoCardVersion = videoCardVersion;
    }


    /**
     * @return True if the video card string is unknown or missing.
     */
    public boolean isMissingGlStrings() {
        // Only videoCard is checked, so an unknown maker or version alongside a known card does
        // not count as missing.
        return (Constants.UNKNOWN.equals(videoCard) || videoCard == null);
    }

    public boolean isGl4ok() {
        return gl4ok;
    }

    public boolean isGl3ok() {
        return gl3ok;
    }

    public boolean isGl2es2ok() {
        return gl2es2ok;
    }

    public boolean isGl2ok() {
        return gl2ok;
    }

    public boolean isHeadless() {
        return headless;
    }
    
}
