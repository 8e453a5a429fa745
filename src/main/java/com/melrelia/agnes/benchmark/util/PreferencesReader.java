package com.melrelia.agnes.benchmark.util;

import com.melrelia.agnes.benchmark.license.LicenseGenerator;
import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;

import java.io.File;
import java.util.UUID;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * This class is a singleton and provides access to operating system preferences.
 */
public class PreferencesReader {

    public static final String ALIVE_CHECK   = "ALIVE_CHECK";

    public static final String LICENSE_KEY   = "LICENSE_KEY";

    public static final String LAST_RUN_KEY  = "LAST_RUN_KEY";

    public static final String SYSTEM_ID     = "SYSTEM_ID";

    public static final String LICENSE_ACCEPTED     = "LICENSE_ACCEPTED";

    public static final String RUN_ON_LOCALHOST = "RUN_ON_LOCALHOST";

    private static final String CRASHED_TEST   = "CRASHED_TEST";

    /**
     * The OS preferences store.
     */
    private final Preferences PREFERENCES;

    /** Default value used to detect a missing license or system ID entry. */
    private static final String TRIAL_LICENSE = "TRIAL_LICENSE";

    /** The single instance of this class. */
    public static final PreferencesReader INSTANCE = new PreferencesReader();

    /** Integer Boolean true value for the test for whether the OS preference store is available. */
    public static final long STORE_IS_ALIVE = 1;

    /** Integer Boolean false value for the test for whether the OS preference store is available. */
    public static final long STORE_IS_DEAD = 0;

    /** Error code for when the OS backing store can't be accessed. */
    public static final String OS_STORE_NOT_AVAILABLE = "OS backing store not available.";

    /** @return flag for whether this is the first run or not. */
    public boolean isFirstRun() {
        return firstRun;
    }

    /**
     * Runs once, when INSTANCE is created. A system ID is generated only if none is stored, and
     * that marks this as the first run.
     */
    private PreferencesReader() {
        PREFERENCES = Preferences.userRoot().node("/com/melrelia/agnes/benchmark");

        // The value is written and read back at once. If the read does not return it, the store
        // counts as unavailable and no system ID is created. STORE_IS_ALIVE is a compile-time
        // constant, so it holds its value even though INSTANCE is initialised before its
        // declaration.
        PREFERENCES.putLong(ALIVE_CHECK, STORE_IS_ALIVE);
        if(backingStoreIsAvailable()) {
            if(PREFERENCES.get(SYSTEM_ID, null) == null) {
                // this is the first run
                PREFERENCES.put(SYSTEM_ID, UUID.randomUUID().toString());
                // firstRun's initializer runs before this constructor body despite being declared
                // later, so this true is not overwritten.
                firstRun = true;
            }
        }
    }

    /**
     * @return flag for whether the licence has been accepted by the user.
     * @throws com.melrelia.agnes.benchmark.util.PreferencesReader.BackingStoreNotAvailableException
     */
    public boolean isLicenseAccepted() throws BackingStoreNotAvailableException {
        if(!backingStoreIsAvailable()) throw new BackingStoreNotAvailableException();
        return PREFERENCES.getBoolean(LICENSE_ACCEPTED, false);
    }

    /**
     * Set a value indicating whether the licence has been accepted by the user.
     * @throws com.melrelia.agnes.benchmark.util.PreferencesReader.BackingStoreNotAvailableException
     */
    public void setLicenseAccepted(boolean licenseAccepted) throws BackingStoreNotAvailableException {
        PREFERENCES.putBoolean(LICENSE_ACCEPTED, licenseAccepted);
        // Reads back with the opposite default so that a write which did not take effect is
        // detected.
        if( PREFERENCES.getBoolean(LICENSE_ACCEPTED, !licenseAccepted) != licenseAccepted) throw new BackingStoreNotAvailableException();
    }

    /** Flag indicating whether this is the first run or not. */
    private boolean firstRun = false;

    /**
     * Returns the system ID from the OS user preferences store.
     *
     * @return the system ID
     * @throws com.melrelia.agnes.benchmark.util.PreferencesReader.BackingStoreNotAvailableException
     */
    public String getSystemId() throws BackingStoreNotAvailableException {
        // TRIAL_LICENSE serves only as a missing-value marker. A missing ID, or a stored ID equal
        // to it, throws.
        String systemId = PREFERENCES.get(SYSTEM_ID, TRIAL_LICENSE);
        if(TRIAL_LICENSE.equals(systemId)) throw new BackingStoreNotAvailableException();
        return systemId;
    }

    /**
     * Getter for the license from the OS user preferences store. If no license is stored yet,
     * a trial license is generated and stored.
     *
     * @return the current license
     * @throws com.melrelia.agnes.benchmark.util.PreferencesReader.BackingStoreNotAvailableException
     */
    public String getLicense() throws BackingStoreNotAvailableException {
        // A missing license is replaced by a newly generated trial license, which is stored and
        // read back. A mismatch on reading back throws.
        String licenseKey = PREFERENCES.get(LICENSE_KEY, TRIAL_LICENSE);
        if(TRIAL_LICENSE.equals(licenseKey)) {
            String trialLicense = LicenseGenerator.generateLicense(LicenseGenerator.LicenseType.trial);
            PREFERENCES.put(LICENSE_KEY, trialLicense);
            licenseKey = PREFERENCES.get(LICENSE_KEY, TRIAL_LICENSE);
            if(!PREFERENCES.get(LICENSE_KEY, TRIAL_LICENSE).equals(trialLicense)) throw new BackingStoreNotAvailableException();
        }
        return licenseKey;
    }

    /**
     * @return a flag indicating whether the OS backing store for the preferences reader is available
     */
    public boolean backingStoreIsAvailable() {
        // True only while the value written by the constructor can be read back.
        return PREFERENCES.getLong(ALIVE_CHECK, STORE_IS_DEAD) == STORE_IS_ALIVE;
    }

    /**
     * Setter for the OS user preferences store.
     * @param licenseName the license to store
     * @throws com.melrelia.agnes.benchmark.util.PreferencesReader.BackingStoreNotAvailableException
     */
    public void setLicense(String licenseName) throws BackingStoreNotAvailableException {
        PREFERENCES.put(LICENSE_KEY, licenseName);
        // Reads back to confirm that the write took effect.
        if(!PREFERENCES.get(LICENSE_KEY, TRIAL_LICENSE).equals(licenseName)) throw new BackingStoreNotAvailableException();
    }

    /**
     * Set the system information in the OS user preferences store.
     * @param systemId the system Id to set
     * @throws com.melrelia.agnes.benchmark.util.PreferencesReader.BackingStoreNotAvailableException
     */
    public void setSystemId(String systemId) throws BackingStoreNotAvailableException {
        PREFERENCES.put(SYSTEM_ID, systemId);
        if(!PREFERENCES.get(SYSTEM_ID, TRIAL_LICENSE).equals(systemId)) throw new BackingStoreNotAvailableException();
    }

    /**
     * Get the date of the application's last run from the OS user preferences store.
     * @return the last date the application was run
     */
    public long getLastRun() {
        // Milliseconds from System.currentTimeMillis, or 0 if never set.
        return PREFERENCES.getLong(LAST_RUN_KEY, 0);
    }

    /**
     * Sets the last run timestamp in the OS preferences store.
     */
    public void setLastRun() {
        PREFERENCES.putLong(LAST_RUN_KEY, System.currentTimeMillis());
    }

    public String getCrashedTest() {
        return PREFERENCES.get(CRASHED_TEST, "");
    }

    public void setCrashedTest(String crashedTest) {
        PREFERENCES.put(CRASHED_TEST, crashedTest);
    }

    public void setRunOnLocalhost(boolean runOnLocalhost) {
        PREFERENCES.putBoolean(RUN_ON_LOCALHOST, runOnLocalhost);
    }

    public boolean getRunOnLocalhost() {
        return PREFERENCES.getBoolean(RUN_ON_LOCALHOST, false);
    }

    public void remove(String key) {
        PREFERENCES.remove(key);
    }

    public String getSaveFile() {
        // Defaults to a file in the user's home directory when none has been chosen.
        return PREFERENCES.get("SAVE_FILE", new File(System.getProperty("user.home") + System.getProperty("file.separator") + "headline-benchmark-data.rf").getAbsolutePath());
    }

    public void setSaveFile(File saveFile) {
        PREFERENCES.put("SAVE_FILE", saveFile.getAbsolutePath());
    }

    public String getBaselinesFile() {
        // Returns null until a baselines file has been set.
        return PREFERENCES.get("BASELINES_FILE", null);
    }

    public void setBaselinesFile(File baselinesFile) {
        PREFERENCES.put("BASELINES_FILE", baselinesFile.getAbsolutePath());
    }

    /**
     * Reports the failure and returns the OS_STORE_NOT_AVAILABLE message, so callers receive that
     * text where a license is expected.
     */
    public String getLicense2() {
        try {
            return getLicense();
        } catch (BackingStoreNotAvailableException ex) {
            Benchmark.handleError(ErrorHandler.ErrorLevel.major, "The license key could not be recovered from the operating system user preferences store. \n"
                    + "Please try again later.", PreferencesReader.class, ex);
            return OS_STORE_NOT_AVAILABLE;
        }
    }

    /**
     * Uses the same fallback as getLicense2, for the system ID.
     */
    public String getSystemId2() {
        try {
            return getSystemId();
        } catch (BackingStoreNotAvailableException ex) {
            Benchmark.handleError(ErrorHandler.ErrorLevel.major, "The system identifier could not be recovered from the operating system user preferences store. \n"
                    + "Please try again later.", PreferencesReader.class, ex);
            return OS_STORE_NOT_AVAILABLE;
        }
    }

    public String getUserName() {
        return PREFERENCES.get("USER_NAME", "Anonymous");
    }

    public void setUserName(String userName) {
        PREFERENCES.put("USER_NAME", userName);
    }

    public Integer getTipNumber() {
        return PREFERENCES.getInt("TIP_NUMBER", 0);
    }

    public void setTipNumber(Integer tipNumber) {
        PREFERENCES.putInt("TIP_NUMBER", tipNumber);
    }

    /**
     * Exception indicating that the OS preferences store is not available.
     */
    public static class BackingStoreNotAvailableException extends Exception {
        /**
         * Shows a modal dialog with no parent window.
         */
        public void popupWarning() {
            JOptionPane.showMessageDialog(null, "The Operating System preferences store is temporarily not available.");
        }
    }
}
