package com.melrelia.agnes.benchmark.io;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Encrypt {

    /**
     * Nice and simple.
     *
     * @param given The string to encrypt.
     *
     * @return The string in encrypted form.
     */
    public static String encrypt(String given) {

        //encrypt first
        char[] result = given.toCharArray();
        // Offset runs before noise, so the random characters are never shifted. Decrypt therefore
        // removes noise before undoing the offset, taking the three steps in reverse order.
        result = encryptOffset(result);
        // Noise is random, so encrypting the same text twice gives different output, each twice
        // the input length.
        result = encryptNoise(result);
        result = encryptSwap(result);

        //convert back to a string
        return new String(result);
    }

    /**
     * The decrypt operation.
     *
     * @param given The string to decrypt.
     *
     * @return The decrypted string.
     */
    public static String decrypt(String given) {

        //decrypt first
        char[] result = given.toCharArray();
        // Swaps are undone first because they were applied last.
        result = decryptSwap(result);
        result = decryptNoise(result);
        result = decryptOffset(result);

        //convert back to a string
        return new String(result);
    }

    /**
     * Encrypt the contents by applying an offset to each character.
     *
     * @param original The characters to apply the encryption to.
     *
     * @return The encrypted contents.
     */
    private static char[] encryptOffset(char[] original) {
        return offsetChars(original, 1);
    }

    /**
     * Encrypt the contents by adding noise (random) characters in between each value.
     *
     * @param original The characters to apply the encryption to.
     *
     * @return The encrypted contents.
     */
    private static char[] encryptNoise(char[] original) {
        return noise(original, 1);
    }

    /**
     * Encrypt the contents by swapping characters in a fixed pattern.
     *
     * @param original The characters to apply the encryption to.
     *
     * @return The encrypted contents.
     */
    private static char[] encryptSwap(char[] original) {
        return swapChars(original, 1);
    }

    /**
     * The swap implementation.
     *
     * @param original The chars to swap.
     * @param direction 1 = encrypt, -1 = decrypt.
     *
     * @return The swapped chars.
     */
    public static char[] swapChars(char[] original, int direction) {

        //setup offsets and steps
        int len = original.length;
        // The swaps act on a copy, one swap per character, len swaps in all. Empty input returns
        // an empty copy.
        char[] result = original.clone();
        int step = 5;
        int[] offsets = new int[]{3, 5, 7, 11, 13};

        //the initial offset and step
        int n = direction == 1 ? 0 : (len - 1) % 5;
        // Decrypting starts from the last encrypt iteration's state, n = (len - 1) % 5 and offset
        // = (len - 1) * 5, and walks back. Each swap undoes itself, so replaying them in reverse
        // restores the input.
        int offset = direction == 1 ? 0 : (len - 1) * step;

        for (char c : original) {

            // For len 10 the encrypt swaps begin 0<->3, 5<->0, 0<->7, as offset grows by 5 and
            // wraps modulo len.
            int i = (offset + len) % len;
            int swapTo = (offset + offsets[n] + len) % len;

            //perform the swap
            char tmp = result[i];
            result[i] = result[swapTo];
            result[swapTo] = tmp;

            //reposition offset
            offset += (step * direction);

            //rotate the next swapping position
            n = (n + direction + 5) % 5;

        }

        return result;
    }

    /**
     * The licence-key scramble: 1 offsets the characters, then swaps them; -1 undoes exactly that.
     * Licence text (hex digits and '-') stays within printable ASCII, well above '*'.
     *
     * @param chars The characters to scramble or unscramble.
     * @param direction 1 = scramble, -1 = unscramble.
     *
     * @return The scrambled or unscrambled characters.
     */
    public static char[] zing(char[] chars, int direction) {
        if (direction == 1) {
            return swapChars(offsetChars(chars, 1), 1);
        }
        return offsetChars(swapChars(chars, -1), -1);
    }

    /**
     * The character at position p shifts by 1 + p % m, where m cycles through 11, 13, 7, 17, 21 by
     * p % 5. For example, p = 12 uses m = 7 and shifts by 6.
     */
    public static char[] offsetChars(char[] original, int direction) {

        //only characters above space are shifted
        char[] result = new char[original.length];
        int i = 0;
        int outIndex = 0;

        int offsetNo = 0;

        for (char c : original) {

            char outputChar = c;

            switch (offsetNo) {

                case 0:
                    outputChar = charOffset(outIndex, c, 11, direction);
                    break;

                case 1:
                    outputChar = charOffset(outIndex, c, 13, direction);
                    break;

                case 2:
                    outputChar = charOffset(outIndex, c, 7, direction);
                    break;

                case 3:
                    outputChar = charOffset(outIndex, c, 17, direction);
                    break;

                case 4:
                    outputChar = charOffset(outIndex, c, 21, direction);
                    break;
            }

            offsetNo++;
            offsetNo %= 5;
            result[outIndex++] = outputChar;

            i++;
        }

        return result;
    }

    private static char[] noise(char[] original, int direction) {

        //handles var length pairs
        List<Character> result = new ArrayList<Character>();
        Random rand = new Random();

        for (char c : original) {

            result.add(c);

            //add some rand
            if (direction == 1) {
                // nextInt(223) returns 0 to 222, so noise characters fall in 32 to 254.
                char noiser = (char) (rand.nextInt(223) + 32);
                result.add(noiser);
            }

        }

        char[] minusNoise = new char[result.size()];
        // Decrypting keeps only characters at even positions, halving the length. Encrypting
        // copies everything, so the length doubles.
        if (direction != 1)
            minusNoise = new char[result.size() / 2];

        int i = 0;
        for(Character c : result) {

            if(direction == 1)
                minusNoise[i] = c;

            else if(i % 2 == 0)
                minusNoise[i / 2] = c;

            i++;
        }

        return minusNoise;
    }

    /**
     * Pass this a -1 value to do the reverse.
     *
     * @param i The current position in the character set.
     * @param c The character to offset.
     * @param offset The modulus applied to the position.
     * @param direction 1 = encrypt, -1 = decrypt.
     *
     * @return The offset character.
     */
    public static char charOffset(int i, char c, int offset, int direction) {

        //kick it off
        char result = c;

        // Only characters above space move, on a ring of 223 values starting at 32. With i = 12
        // and offset 7 the shift is 6, so 'A' (65) becomes 'G' (71), and direction -1 takes it
        // back.
        int outOffset = i % offset;
        if (c > 32) {

            //this will roll up over the top as if using a ring buffer
            result = (char) ((((c - 32) + direction) + (outOffset * direction)) % 223 + 32);
        }

        return result;
    }

    /**
     * Decrypt the contents by applying an offset to each character.
     *
     * @param msg The encrypted characters to decrypt.
     *
     * @return The decrypted message.
     */
    private static char[] decryptOffset(char[] msg) {
        return offsetChars(msg, -1);
    }

    /**
     * Decrypt the contents by removing the noise contained in every second position.
     *
     * @param msg The encrypted characters to decrypt.
     *
     * @return The decrypted message.
     */
    private static char[] decryptNoise(char[] msg) {
        return noise(msg, -1);
    }

    /**
     * Decrypt the contents by reversing the character swaps.
     *
     * @param msg The encrypted characters to decrypt.
     *
     * @return The unswapped characters.
     */
    private static char[] decryptSwap(char[] msg) {
        return swapChars(msg, -1);
    }

    public static void main(String[] args) {

        String test = "The red fox jumped over the brown cow.";
        String enc = encrypt(test);
        String dec = decrypt(enc);

        System.out.println(test);
        System.out.println(enc);
        System.out.println(dec);
    }

}
