package com.melrelia.agnes.benchmark.systeminfo;

import com.melrelia.agnes.benchmark.util.Trace;
import com.melrelia.agnes.benchmark.util.Utils;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Map;

public class SystemInformation {
	protected final String osFull;
	protected final String osArch;
	protected final int cores;
	private int width;
	private int height;
	private int refreshRate;
	private int bitDepth;
	protected String videoCard = "Unknown";
	private boolean immutable = false;
	protected String cpuName;
	protected long totalPhysicalMemoryKb;	private final String java;
	private int numberOfMonitors;
	protected Map<String, String> properties = new HashMap<String, String>();
	private String videoCardMaker = "Unknown";
	private String videoCardVersion = "2.0.0";
	private String totalPhysicalMemory;
	private boolean gl4ok;
	private boolean gl3ok;
	private boolean gl2es2ok;
	private boolean gl2ok;
	private boolean headless;


	/**
	 * Live constructor: queries the OS, runs the JOGL probe (a window briefly opens) and reads the
	 * display mode. Throws for any OS that is neither Windows nor Linux.
	 */
	public SystemInformation() {
		osArch = System.getProperty("os.arch");
		osFull = System.getProperty("os.name");
		cores = Runtime.getRuntime().availableProcessors();
		java = System.getProperty("java.version");
		numberOfMonitors = calculateNumberOfMonitors();
		Trace.trace("Gathering system info.");
		if (osFull.contains("windows") || osFull.contains("Windows")) {
			cpuName = WindowsSystemInfo.cpuInfo();
			// Long.parseLong throws NumberFormatException when the helper returns "Unknown" or an
			// empty string, aborting the constructor.
			totalPhysicalMemory = Utils.megaValue(Long.parseLong(WindowsSystemInfo.memInfo()));
		}
		else if (osFull.contains("linux") || osFull.contains("Linux")) {
			cpuName = LinuxSystemInfo.cpuInfo();
			totalPhysicalMemory = Utils.megaValue(Long.parseLong(LinuxSystemInfo.memInfo()));
		} else {
			throw new RuntimeException("Unknown OS, cannot create system info: " + System.getProperty("os.name"));
		}
		Trace.trace("Running JOGL info grabber.");
		RunJoglInfoGrabber runJoglInfoGrabber = new RunJoglInfoGrabber();
		JoglInfoGrabber joglInfoGrabber = new JoglInfoGrabber();
		runJoglInfoGrabber.check(joglInfoGrabber);
		Trace.trace("Completed JOGL info grabber.");
		// These overwrite the "Unknown" defaults with whatever init captured, null if init did not
		// run in time.
		videoCard = joglInfoGrabber.getVideoCard();
		videoCardMaker = joglInfoGrabber.getVendor();
		videoCardVersion = joglInfoGrabber.getVideoCardVersion();
		gl4ok = joglInfoGrabber.isGl4ok();
		gl3ok = joglInfoGrabber.isGl3ok();
		gl2es2ok = joglInfoGrabber.isGl2es2ok();
		gl2ok = joglInfoGrabber.isGl2ok();
		Trace.trace("Checking screen res.");
		checkScreenResolution();
		Trace.trace("Checking screen res finished.");
		trace();
	}

	public int getNumberOfMonitors() {
		return numberOfMonitors;
	}

	public static int calculateNumberOfMonitors() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gds = ge.getScreenDevices();
		return gds.length;
	}

	private void trace() {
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
	 * Headless variant: no display or GL query; resolution "0x0" parses to width 0 and height 0,
	 * and the GL strings are "None".
	 */
	public SystemInformation(final String cpuName, final String totalPhysicalMemory) {
		this(cpuName, Runtime.getRuntime().availableProcessors(), 0, "0x0", System.getProperty("java.version"), System.getProperty("os.name"),
				System.getProperty("os.arch"), 0, "None", "None", "None", totalPhysicalMemory);
		headless = true;
	}

	/**
	 * Builds a fixed snapshot; immutable stops getScreenResolution from re-reading the live
	 * display. screenResolution must be "WIDTHxHEIGHT", e.g. "1920x1080", or parsing throws.
	 */
	public SystemInformation(final String cpuName, int coreCount, int bitDepth, final String screenResolution, String java, String os,
	                         String osArch, int refreshRate, String videoCard, String videoCardMaker, String videoCardVersion,
	                         String totalPhysicalMemory) {
		immutable = true;
		this.cpuName = cpuName;
		cores = coreCount;
		this.bitDepth = bitDepth;
		this.width = Integer.parseInt(screenResolution.split("x")[0]);
		this.height = Integer.parseInt(screenResolution.split("x")[1]);
		this.java = java;
		osFull = os;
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

	public int getBitDepth() {
		return bitDepth;
	}

	public String getVideoCard() {
		return videoCard;
	}

	public String getCpuName() {
		return cpuName;
	}

	public String getCpuNameCores() {
		return cpuName + " (" + cores + ')';
	}

	public String getTotalPhysicalMemory() {
		return totalPhysicalMemory;
	}

	/**
	 * For live instances this re-reads the current display mode on every call, so width, height,
	 * refresh rate and bit depth can change.
	 */
	public String getScreenResolution() {
		if (!immutable) {
			checkScreenResolution();
		}
		return width + "x" + height;
	}

	public String getOs() {
		return osFull;
	}

	protected void checkScreenResolution() {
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
	 * Only set it if we really don't know what to call it.
	 *
	 * @param vendor        video card maker
	 * @param videoCardName video card name
	 * @param version       video card version
	 */
	public void setMissingGlStrings(String vendor, String videoCardName, String version) {
		Trace.trace("Setting missing strings: " + vendor + ", " + videoCardName + ", " + version);
		if (isMissingGlStrings()) {
			videoCardMaker = vendor;
			videoCard = videoCardName;
			videoCardVersion = version;
		}
	}

	/**
	 * Null counts as missing too, the value left when the GL probe never reached init.
	 */
	public boolean isMissingGlStrings() {
		return "Unknown".equals(videoCard) || videoCard == null;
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
