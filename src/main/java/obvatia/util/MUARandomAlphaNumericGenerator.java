package obvatia.util;

import java.security.SecureRandom;

/**
 * Random codes for My Uniform Assistant: first passwords of wearers and password reset tokens.
 */
public final class MUARandomAlphaNumericGenerator {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final String DIGITS = "0123456789";
    /**
     * SecureRandom, so codes cannot be predicted from earlier ones. One shared instance serves all
     * threads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private MUARandomAlphaNumericGenerator() {
    }

    /**
     * A random code of letters and digits with at least one digit (when length &gt; 1).
     */
    public static String randomDigitsAlphaNumeric(int length) {
        // A zero or negative length gives "" rather than an error.
        if (length <= 0) {
            return "";
        }
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = CHARS.charAt(RANDOM.nextInt(CHARS.length()));
        }
        if (length > 1) {
            // Overwrites one random position with a digit. A one-character code gets no forced
            // digit, so it may be a letter.
            out[RANDOM.nextInt(length)] = DIGITS.charAt(RANDOM.nextInt(DIGITS.length()));
        }
        return new String(out);
    }
}
