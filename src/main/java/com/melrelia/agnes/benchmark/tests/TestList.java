package com.melrelia.agnes.benchmark.tests;

import com.melrelia.agnes.benchmark.systeminfo.SystemInformation;
import com.melrelia.agnes.benchmark.util.PreferencesReader;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Results of one benchmark run plus the metadata stored with them. The serialized form is a flat
 * list of fields, each followed by FIELD_DELIMITER, and ends with a CRC32 of everything before it.
 */
public class TestList {
    /** A system info class for this test list. */
    private final SystemInformation systemInformation;
    /** A list of the test definitions in the test list. */
    private final List<TestDefinition> testDefinitions;
    /** A flag for saying whether the test list was run or deserialized. */
    private boolean freshData;
    /** The execution time of all the tests. */
    private final long executionTime;
    /** The character used as the field delimiter in the serialized form. */
    public static final char FIELD_DELIMITER = '*';
    /** The order in which the test definitions are serialized for version 1. */
    public static final String[] VERSION_1_SERIALIZATION_ORDER = "cpu1TI,cpu2TI,cpuMTI,cpu1TD,cpu2TD,cpuMTD,gpuVertex,gpuTexture,gpuShader,memAvg,mem4k,memPeak,memBulk".split(",");
    /** A unique ID of this test list. */
    private UUID resultUuid = UUID.randomUUID();
    /** The user's license associated with this result. */
    private String license = null;
    /** The unique system Id associated with this test result. */
    private String systemId = null;
    /** The flags associated with this test result. */
    private long flags = 0;
    /** A description for the test result, populated by the user. */
    private String description = "";
    /** A flag indicating whether this test list has been successfully saved. */
    private boolean saved = false;
    /**
     * A flag indicating whether the comment setter popup should show again.
     */
    private boolean showDescriptionSettingUiAgain = true;

    public TestList(SystemInformation systemInformation, List<TestDefinition> testDefinitions, boolean freshData, long executionTime) {
        this.systemInformation = systemInformation;
        this.testDefinitions = testDefinitions;
        this.freshData = freshData;
        this.executionTime = executionTime;
    }

    /**
     * Constructor used during deserialization.
     */
    public TestList(SystemInformation systemInformation, LinkedList<TestDefinition> testDefinitions, boolean freshData, long executionTime, String license, String systemId, UUID resultUuid) {
        this.systemInformation = systemInformation;
        this.testDefinitions = testDefinitions;
        this.freshData = freshData;
        this.executionTime = executionTime;
        this.license = license;
        this.systemId = systemId;
        this.resultUuid = resultUuid;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getLicense() {
        return license;
    }

    public List<TestDefinition> getTestDefinitions() {
        return testDefinitions;
    }

    public boolean isFreshData() {
        return freshData;
    }

    public long getExecutionTime() {
        return executionTime;
    }

    public String serialize(boolean useStoredLicense) throws PreferencesReader.BackingStoreNotAvailableException {
        // The system ID is read from the preferences store only when none is set yet, and the
        // value read is kept in this object.
        systemId = systemId == null ? PreferencesReader.INSTANCE.getSystemId() : systemId;
        // When useStoredLicense is false, a random UUID stands in for the license in this string
        // only; with true, the license set here, else the stored one (then kept), is used.
        if (!useStoredLicense) {
            return serialize(UUID.randomUUID().toString(), systemId);
        }
        license = license == null ? PreferencesReader.INSTANCE.getLicense() : license;

        return serialize(license, systemId);
    }

    /**
     * Serialize this result - format of serialized string:<br>
     * <li>MSB of UUID
     * <li>LSB of UUID
     * <li>Description of this test result
     * <li>Flags
     * <li>System information fields
     * <li>Execution time
     * <li>System ID
     * <li>License
     * <li>Serial version ID
     * <li>Result of each test in version 1 order
     * <li>CRC
     * @param license license
     * @param systemId the system Id
     * @return serialized version of this test list
     */
    public String serialize(String license, String systemId) {
        // The field order here is the format itself. deserialize reads fields by position, so any
        // change must be mirrored there.
        StringBuilder returnValue = new StringBuilder();
        // result UUID
        returnValue.append(getResultUuid().getMostSignificantBits()).
                    append(FIELD_DELIMITER).
                append(getResultUuid().getLeastSignificantBits()).
                    append(FIELD_DELIMITER);
        // description
        returnValue.append(safeString(description)).append(FIELD_DELIMITER);
        // flags
        returnValue.append(flags).append(FIELD_DELIMITER);
        // system info
        returnValue.append(safeString(systemInformation.getCpuName())).append(FIELD_DELIMITER);
        returnValue.append(systemInformation.getCores()).append(FIELD_DELIMITER);
        returnValue.append(systemInformation.getBitDepth()).append(FIELD_DELIMITER);
        returnValue.append(safeString(systemInformation.getScreenResolution())).append(FIELD_DELIMITER);
        returnValue.append(safeString(systemInformation.getJava())).append(FIELD_DELIMITER);
        returnValue.append(safeString(systemInformation.getOs())).append(FIELD_DELIMITER);
        returnValue.append(safeString(systemInformation.getOsArch())).append(FIELD_DELIMITER);
        returnValue.append(systemInformation.getRefreshRate()).append(FIELD_DELIMITER);
        returnValue.append(safeString(systemInformation.getVideoCard())).append(FIELD_DELIMITER);
        returnValue.append(safeString(systemInformation.getVideoCardMaker())).append(FIELD_DELIMITER);
        returnValue.append(safeString(systemInformation.getVideoCardVersion())).append(FIELD_DELIMITER);

        returnValue.append(safeString(systemInformation.getTotalPhysicalMemory())).append(FIELD_DELIMITER);

        // execution time
        returnValue.append(executionTime).append(FIELD_DELIMITER);

        // system id
        returnValue.append(systemId).append(FIELD_DELIMITER);

        // license
        returnValue.append(license).append(FIELD_DELIMITER);

        // serial version ID
        returnValue.append(1).append(FIELD_DELIMITER);

        // This writes exactly one field per entry of VERSION_1_SERIALIZATION_ORDER. A missing test
        // is written as "0_0" so later fields keep their positions.
        for(TestDefinition td : getVersion1SerializedOrder()) {
            if(td == null) {
                returnValue.append("0_0").append(FIELD_DELIMITER);
                continue;
            }
            returnValue.append(td.serializeResult()).append(FIELD_DELIMITER);
        }

        // The CRC covers every preceding field, including its trailing delimiter. getBytes() uses
        // the platform default charset, as deserialize does, so non-ASCII text verifies only under
        // the same default charset.
        String returnValue2 = returnValue.toString();
        CRC32 crc32 = new CRC32();
        crc32.update(returnValue2.getBytes());
        returnValue2 = returnValue2 + crc32.getValue() + FIELD_DELIMITER;

        return returnValue2;
    }

    /**
     * The leading quote is removed again by substring(1) when reading. Embedded delimiters become
     * spaces so they cannot split a field. A null becomes a lone quote and reads back as an empty
     * string.
     */
    private String safeString(String s) {
        String string = s == null ? "" : s;
        return '"' + string.replace(String.valueOf(FIELD_DELIMITER), " ");
    }

    /**
     * Every stored definition must have a non-null result ID here. Returns null when nothing
     * matches.
     */
    public TestDefinition getTestDefById(String testResultId) {
        for(TestDefinition td : testDefinitions)
            if(td.getTestResultId().equals(testResultId)) return td;
        return null;
    }

    /**
     * Always returns one entry per version-1 ID, in that order, with null for IDs this list does
     * not contain.
     */
    public List<TestDefinition> getVersion1SerializedOrder() {
        List<TestDefinition> tdsl = new LinkedList<TestDefinition>();
        for(String id : VERSION_1_SERIALIZATION_ORDER) tdsl.add(getTestDefById(id));
        return tdsl;
    }

    /**
     * Take a serialized string and return the equivalent test list.
     *
     * @param serializedList the serialized test list
     * @return the deserialized test list
     */
    public static TestList deserialize(String serializedList) throws DeserializationException {
        // split drops trailing empty strings, so the final delimiter yields no empty element and
        // the last element is the CRC.
        String[] fields = serializedList.split("\\" + FIELD_DELIMITER);

        String crc = fields[fields.length-1];
        // Cuts off the CRC and its delimiter to recover the hashed text. For "a*b*123*", 8 - 3 - 1
        // = 4 gives "a*b*".
        String result = serializedList.substring(0, serializedList.length() - crc.length() - 1);

        CRC32 crc32 = new CRC32();
        crc32.update(result.getBytes());
        long calculatedCrc = crc32.getValue();
        // Malformed numbers throw NumberFormatException and too few fields throw
        // ArrayIndexOutOfBoundsException; neither is wrapped in DeserializationException.
        if(calculatedCrc != Long.parseLong(crc)) throw new DeserializationException();


        int i = 0;
        // Arguments are evaluated left to right, so the most significant bits are read first, as
        // they were written.
        UUID resultUuid = new UUID(Long.parseLong(fields[i++]), Long.parseLong(fields[i++]));
        // Drops the quote that safeString adds.
        String description = fields[i++].substring(1);
        long flags = Long.parseLong(fields[i++]);
        // The argument order must match the order in which serialize writes the system information
        // fields.
        SystemInformation si = new SystemInformation(fields[i++].substring(1), Integer.parseInt(fields[i++]), Integer.parseInt(fields[i++]), fields[i++].substring(1),
                fields[i++].substring(1), fields[i++].substring(1), fields[i++].substring(1), Integer.parseInt(fields[i++]),
                fields[i++].substring(1), fields[i++].substring(1), fields[i++].substring(1), fields[i++].substring(1));
        long executionTime = Long.parseLong(fields[i++]);
        String systemId = fields[i++];
        String license = fields[i++];
        // Only serial version 1 is accepted.
        if(Integer.parseInt(fields[i++]) != 1) throw new DeserializationException();

        LinkedList<TestDefinition> tds = new LinkedList<TestDefinition>();
        for(String id : VERSION_1_SERIALIZATION_ORDER) tds.add(new DeserializedTestDefinition(id, fields[i++]));

        // A deserialized list is not fresh data and counts as already saved.
        TestList retval = new TestList(si, tds, false, executionTime, license, systemId, resultUuid);
        retval.setDescription(description);
        retval.setLicense(license);
        retval.setSystemId(systemId);
        retval.setFlags(flags);
        retval.setSaved();
        return retval;
    }

    /**
     * Tolerates definitions with a null result ID, but the argument must be non-null.
     */
    public TestDefinition getResultById(String testResultId) {
        for(TestDefinition td : getTestDefinitions()) if(testResultId.equals(td.getTestResultId())) return td;
        return null;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public SystemInformation getSystemInfo() {
        return systemInformation;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return a flag indicating whether this test list has been successfully saved
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     * Set the saved status of this test list to true.
     */
    public void setSaved() {
        this.saved = true;
    }

    public void submitted() {
        freshData = false;
    }

    /**
     * Simple setter. Doesn't trap things like nulls.
     *
     * @param newDescription the new description
     */
    public void setDescription(String newDescription) {
        description = newDescription;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    /**
     * @return the showDescriptionSettingUiAgain
     */
    public boolean isShowDescriptionSettingUiAgain() {
        return showDescriptionSettingUiAgain;
    }

    /**
     * @param showDescriptionSettingUiAgain the showDescriptionSettingUiAgain to set
     */
    public void setShowDescriptionSettingUiAgain(boolean showDescriptionSettingUiAgain) {
        this.showDescriptionSettingUiAgain = showDescriptionSettingUiAgain;
    }

    /**
     * Return the UUID of this test list.
     * @return the UUID of this test list
     */
    public UUID getResultUuid() {
        return resultUuid;
    }

    public static class DeserializationException extends Exception {
    }
}
