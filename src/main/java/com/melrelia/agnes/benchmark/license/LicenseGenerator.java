/*
 * Creates and checks license strings whose decoded form is a hex random int, a random UUID and a
 * hex type number, all joined by hyphens. generateLicense picks a number inside a LicenseType
 * range and passes the assembled text through Encrypt.zing with 1. decodeLicense applies zing with
 * -1, and both isValidLicense and getLicenseType work on that decoded text.
 */
package com.melrelia.agnes.benchmark.license;

import com.melrelia.agnes.benchmark.io.Encrypt;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

public class LicenseGenerator
{
    /**
     * One shared SecureRandom supplies both the type offset and the leading random int.
     */
    private static final Random random = new SecureRandom();

    public static boolean isValidLicense(String license)
    {
        try
        {
            String[] decodedLicense = decodeLicense(license).split("-");
            // The decoded text should split into seven parts: the leading hex int, the five UUID
            // groups and the trailing type number. A negative random int was formatted as eight
            // hex digits such as ffffffff, which still parses as a long.
            long first = Long.parseLong(decodedLicense[0], 16); // throws NFE
            long last = Long.parseLong(decodedLicense[decodedLicense.length - 1], 16);
            StringBuilder uuidString = new StringBuilder();
            // Rejoins the parts between the first and the last with hyphens to rebuild the UUID
            // text.
            for(int i=1; i<decodedLicense.length-1; i++)
            {
                uuidString.append(decodedLicense[i]);
                if (i!=decodedLicense.length-2)
                {
                    uuidString.append('-');
                }
            }
            UUID uuid = UUID.fromString(uuidString.toString()); // throws IAE
        }
        catch(Throwable t)
        {
            return false;
        }
        return true;
    }

    public static String generateLicense(LicenseType licenseType)
    {
        int typeNumber = licenseType.min;
        // An offset of 0 to 999 keeps the number inside the type's range, e.g. wikipedia gives
        // 1000 + 437 = 1437, written as 59d.
        typeNumber += random.nextInt(1000);

        int randomInt = random.nextInt();

        String stringRand = String.format("%x", typeNumber);
        String randIntAsHex = String.format("%x", randomInt);
        String uuid = UUID.randomUUID().toString();

        String licString = randIntAsHex + '-' + uuid + '-' + stringRand;
        char[] zungled = Encrypt.zing(licString.toCharArray(), 1);
        String encodedLic = new String(zungled);

        return encodedLic;
    }

    public static String decodeLicense(String license)
    {
        char[] decodedLicense = Encrypt.zing(license.toCharArray(), -1);
        return new String(decodedLicense);
    }

    public static LicenseType getLicenseType(String license)
    {
        check(license);
        String decodedPart = decodeLicense(license);
        String[] split = decodedPart.split("-");
        // Only the last part is used; it is matched against each type's inclusive min and max in
        // declaration order, and a value outside every range throws.
        String finalPart = split[split.length - 1];
        int partAsInt = Integer.parseInt(finalPart, 16);
        for (LicenseType type : LicenseType.values())
        {
            if (partAsInt >= type.min && partAsInt <= type.max)
            {
                return type;
            }
        }
        throw new RuntimeException("Not a valid license.");
    }

    private static boolean check(String license)
    {
        return isValidLicense(license);
    }

    public static enum LicenseType
    {
        trial(0, 999),
        wikipedia(1000, 1999),
        greenpeace(2000, 2999),
        ultimate(3000, 3999);

        final int min;
        final int max;

        LicenseType(int min, int max)
        {
            this.min = min;
            this.max = max;
        }
    }
}
