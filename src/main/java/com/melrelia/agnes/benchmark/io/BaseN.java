package com.melrelia.agnes.benchmark.io;

/**
 * Used to convert to/from any base.
 */
public class BaseN {

    /**
     * The string holds 62 characters and each digit's value is its position in the string.
     * Reordering the string changes every encoded value.
     */
    public static final String BASE_62 = "v4teQouCLMKNOG51Rd67XYgZaSTI0pDJbkljmnfUFq2VWwxAyzrshPEci39H8B";

    /**
     * Convert a long into a string using a base.
     *
     * @param number The number to convert
     * @param alphabet The alphabet to use as the base.
     *
     * @return The number as a string.
     */
    public static String convertToBase(long number, String alphabet) {

        //holds the state of the stack
        StringBuilder result = new StringBuilder();
        int base = alphabet.length();
        long value = number;

        // Zero is handled first because the loop would emit no digits for it and return an empty
        // string.
        if (value == 0)
            return alphabet.substring(0, 1);

        while (value != 0) {
            // Java's % keeps the dividend's sign, so a negative value gives a negative remainder,
            // hence Math.abs. value is never negated, so Long.MIN_VALUE converts too.
            int remainder = (int) (value % base);
            char digit = alphabet.charAt(Math.abs(remainder));
            // Subtracting the remainder makes the division exact. For 62 the remainders are 0 then
            // 1, giving the alphabet's second character followed by its first.
            value = (value - remainder) / base;
            result.append(digit);
        }

        //digits were collected least significant first, so reverse them
        result.reverse();

        return (number < 0 ? "-" : "") + result;
    }

    /**
     * Convert back from a string in the given base to the native long value.
     *
     * @param number The string to convert to the native long value.
     * @param alphabet The base to use in the conversion.
     *
     * @return The number a long value.
     */
    public static long convertFromBase(String number, String alphabet) {
        long result = 0;
        long base = alphabet.length();
        long multiplier = 1;

        // A '-' anywhere marks the number negative. All '-' are removed and every digit is summed
        // with that sign.
        long polarity = number.contains("-") ? -1 : 1;
        char[] values = number.replace("-", "").toCharArray();

        for (int i = values.length - 1; i > -1; i--) {
            // A character outside the alphabet gets indexOf -1 and is summed as that value.
            result += (polarity * alphabet.indexOf(values[i]) * multiplier);
            multiplier *= base;
        }

        return result;
    }

    public static void main(String[] args) {

        //do some numbers
        printRoundTrip(131231324);
        printRoundTrip(0);
        printRoundTrip(62);
        printRoundTrip(-123);
        printRoundTrip(Long.MAX_VALUE);
        printRoundTrip(Long.MIN_VALUE);
    }

    private static void printRoundTrip(long number) {

        String encoded = convertToBase(number, BASE_62);
        long decoded = convertFromBase(encoded, BASE_62);
        System.out.println(number + " --> " + encoded + " --> " + decoded + " ... " + (number == decoded));
    }

    /**
     * If the string only contains chars in the alphabet
     *
     * @param s The string to test.
     * @param alphabet The base to use.
     *
     * @return If the string is a number in the given base.
     */
    public static boolean isANumber(String s, String alphabet) {
        // An empty string yields true.
        boolean isNumber = true;
        for (char c : s.toCharArray()) {
            if (!alphabet.contains("" + c)) {
                isNumber = false;
                break;
            }
        }
        return isNumber;
    }

}
