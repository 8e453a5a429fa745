/*
 * Packs a '*'-separated benchmark results line into a short URL-safe string and turns it back into
 * the plain line. resultsToString rewrites each field made only of digits and underscores as
 * base-62 numbers via BaseN. It then scrambles the whole text with five Encrypt.swapChars passes
 * and URL-encodes it as UTF-8. resultsFromString applies the same steps in reverse order, and main
 * runs one round trip on a sample line.
 */
package com.melrelia.agnes.benchmark.io;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.util.AlreadyHandledException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class ResultsToUrl {

    /**
     * Sample line in which '*' separates fields and '_' separates the numbers inside a numeric
     * field.
     */
    public static String results = "1370286737120*58a3eca6-3490-40e1-a89d-7077572acd2e*f3c5db-519292379-05b--62abe06640586-47c-3e7aaf76e*1*26081241_1_26081241*51894745_3_51894745*53573545_1_26081241_3_51894745_5_53573545*24028707_1_24028707*48561336_3_48561336*51403354_1_24028707_3_48561336_5_51403354*268_1_59_4_60_9_42_16_24_25_15*196_480_60_960_60_1920_33_3840_16*304_8_60_24_60_72_60_216_30_648_10*3456516_500_2562261_1000_3099496_2000_3612036_4000_3963544_8000_4085968_16000_4036512_32000_4086656_64000_4165888_128000_4133888_256000_4073984_512000_4115456_1024000_3997696_2048000_3567616_4096000_2498560_8192000_1982464_16384000_753664_32768000_2031616*2669880_500_2669880*4326656_64000_4326656*2162688_32768000_2162688*";

    public static void main(String[] args) throws Exception {

        System.out.println(results);
        System.out.println(resultsFromString(resultsToString(results)));
        // Prints true only when decoding the encoded form gives back exactly the input line.
        System.out.println(resultsFromString(resultsToString(results)).equals(results));
    }

    /**
     * URL decode and decrypt a string produced by resultsToString.
     *
     * @param s The encoded results.
     *
     * @return The plain results.
     */
    public static String resultsFromString(String s) throws AlreadyHandledException {

        try {
            //first decode and decrypt
            String u = URLDecoder.decode(s, "UTF-8");

            // URL decoding must come first because URL encoding was the last step in
            // resultsToString.
            char[] enc = u.toCharArray();
            // These five direction -1 passes match the five direction 1 passes in resultsToString.
            enc = Encrypt.swapChars(enc, -1);
            enc = Encrypt.swapChars(enc, -1);
            enc = Encrypt.swapChars(enc, -1);
            enc = Encrypt.swapChars(enc, -1);
            enc = Encrypt.swapChars(enc, -1);

            //decode
            String dec = new String(enc);

            //assume each segment is separated by *
            StringBuilder sb = new StringBuilder();
            String[] fields = dec.split("\\*");
            for (String field : fields) {

                // A field holding any character outside the base-62 alphabet, such as '-', is
                // copied unchanged. Otherwise each part is decoded: a part written as alphabet[1]
                // followed by alphabet[0] gives 1*62+0 = 62.
                if (BaseN.isANumber(field.replace("_", ""), BaseN.BASE_62)) {

                    boolean isFirst = true;
                    String[] parts = field.split("_");
                    for (String part : parts) {

                        sb.append(!isFirst ? "_" : "");

                        //convert from string to long
                        sb.append(BaseN.convertFromBase(part, BaseN.BASE_62));
                        isFirst = false;
                    }
                }

                else {
                    sb.append(field);
                }

                // split drops trailing empty strings, so the input's final '*' comes back only
                // through this per-field append.
                sb.append('*');
            }

            return sb.toString();

        } catch (Exception e) {

            // Any failure is reported through Benchmark.handleError, then rethrown wrapped in
            // AlreadyHandledException.
            Benchmark.handleError(ErrorHandler.ErrorLevel.normal, "An exception occurred while preparing the result URL.", ResultsToUrl.class, e);
            throw new AlreadyHandledException(e);
        }
    }

    /**
     * Encrypt and URL encode.
     */
    public static String resultsToString(String s) throws UnsupportedEncodingException {

        //assume each segment is separated by *
        StringBuilder sb = new StringBuilder();
        String[] fields = s.split("\\*");
        for (String field : fields) {

            //only handle numbers
            if (field.matches("[0-9_]+")) {

                // Only fields made of digits and underscores reach this branch, so negative
                // numbers and text fields pass through as they are.
                boolean isFirst = true;
                String[] parts = field.split("_");
                // Each part goes through BaseN.convertToBase, so 62 becomes alphabet[1] followed
                // by alphabet[0]. A part too large for a long makes Long.parseLong throw
                // NumberFormatException to the caller.
                for (String part : parts) {

                    sb.append(!isFirst ? "_" : "");

                    //convert from long to string
                    sb.append(BaseN.convertToBase(Long.parseLong(part), BaseN.BASE_62));
                    isFirst = false;
                }
            }

            //just add it
            else {
                sb.append(field);
            }
            sb.append('*');
        }

        //encrypt
        char[] enc = sb.toString().toCharArray();
        // swapChars keeps the array length, so all separators and digits are still present when
        // resultsFromString unscrambles them.
        enc = Encrypt.swapChars(enc, 1);
        enc = Encrypt.swapChars(enc, 1);
        enc = Encrypt.swapChars(enc, 1);
        enc = Encrypt.swapChars(enc, 1);
        enc = Encrypt.swapChars(enc, 1);

        //assemble
        String dec = new String(enc);

        //URL encode this
        return URLEncoder.encode(dec, "UTF-8");
    }
}
