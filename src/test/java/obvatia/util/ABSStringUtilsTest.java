/*
 * Checks padding and cutting of fixed-width strings, zero-filled numbers, and the charset names
 * for the export charset setting.
 */
package obvatia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

/** Fixed-width fields of the export and report files. */
class ABSStringUtilsTest {

    @Test
    void paddingKeepsOrCutsAsAsked() {
        assertEquals("   42", ABSStringUtils.LeftPad("42", 5, ' '));
        assertEquals("42   ", ABSStringUtils.rightPad("42", 5, ' '));
        // rightPad leaves a longer string whole. rightPadAndTrim and the LeftPad variant with true
        // cut it to the width and keep the first characters.
        assertEquals("abcdef", ABSStringUtils.rightPad("abcdef", 3, ' '));
        assertEquals("abc", ABSStringUtils.rightPadAndTrim("abcdef", 3, ' '));
        assertEquals("abc", ABSStringUtils.LeftPad("abcdef", 3, ' ', true));
        assertEquals("      ", ABSStringUtils.getFixLengthString(null, 6));
        assertEquals("07", ABSStringUtils.fill2chars("7"));
    }

    @Test
    void zeroFilledNegativeNumberKeepsItsSignInFront() {
        assertEquals("00042", ABSStringUtils.getFixLengthLong(42, 5, true));
        assertEquals("-0042", ABSStringUtils.getFixLengthLong(-42, 5, true));
        // The sign takes one place of the width: -42 in 5 gives "-0042", and -12345 in 4 keeps the
        // sign and the last three digits.
        assertEquals("-345", ABSStringUtils.getFixLengthLong(-12345, 4, true));
    }

    @Test
    void everyExportCharsetSettingNamesAUsableCharset() {
        for (int setting = -1; setting <= 7; setting++) {
            // Charset.forName throws for an unknown name, so the loop itself is the check for
            // settings -1 to 7.
            Charset.forName(ABSStringUtils.getCharsetForSystemSetting(setting));
        }
        assertEquals("windows-1252", ABSStringUtils.getCharsetForSystemSetting(0));
        assertEquals("UTF-8", ABSStringUtils.getCharsetForSystemSetting(2));
    }
}
