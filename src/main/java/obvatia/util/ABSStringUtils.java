package obvatia.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * String helpers of the server: padding of fixed-width report and export lines, charset of the
 * EXPORTCHARSET system setting, stack traces as text.
 */
public final class ABSStringUtils {

    /** Charset names by value of the EXPORTCHARSET system setting; index = setting value. */
    private static final String[] EXPORT_CHARSETS = {
            "windows-1252", // 0: Windows Western European (default)
            "IBM850",       // 1: DOS Latin-1
            "UTF-8",        // 2
            "ISO-8859-1",   // 3: Latin-1
            "windows-1250", // 4: Windows Central European
            "ISO-8859-2",   // 5: Latin-2
            "UTF-16"        // 6
    };

    /**
     * Requires a dot and a final part of two or more letters, so IP addresses and quoted names do
     * not match. The text is trimmed before matching.
     */
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private ABSStringUtils() {
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }

    private static String repeat(char c, int n) {
        // Zero or negative counts give "", so callers may pass a negative shortfall.
        if (n <= 0) {
            return "";
        }
        char[] a = new char[n];
        java.util.Arrays.fill(a, c);
        return new String(a);
    }

    // ------------------------------------------------------------------ padding

    /** Pads on the left with blanks to {@code length}; a longer text is kept whole. */
    public static String LeftPad(String str, int length) {
        return LeftPad(str, length, ' ', false);
    }

    /** Pads on the left with {@code fill} to {@code length}; a longer text is kept whole. */
    public static String LeftPad(String str, int length, char fill) {
        return LeftPad(str, length, fill, false);
    }

    /**
     * Pads on the left with {@code fill} to {@code length} (right-aligns the text).
     *
     * @param cut cut a longer text to {@code length} (keeps its first characters)
     */
    public static String LeftPad(String str, int length, char fill, boolean cut) {
        String s = nn(str);
        if (s.length() >= length) {
            // Null counts as "". A length of zero or less with cut gives "". Cutting keeps the
            // first characters, so "12345" in 3 gives "123"; right-aligned numbers lose their last
            // digits, unlike getFixLengthLong.
            return cut ? s.substring(0, Math.max(length, 0)) : s;
        }
        return repeat(fill, length - s.length()) + s;
    }

    /** Left pad to exactly {@code length} characters, cutting a longer text. */
    public static String LeftPadAndTrim(String str, int length, char fill) {
        return LeftPad(str, length, fill, true);
    }

    /** Pads on the right with {@code fill} to {@code length}; a longer text is kept whole. */
    public static String RightPad(String str, int length, char fill) {
        return RightPad(str, length, fill, false);
    }

    /**
     * Pads on the right with {@code fill} to {@code length} (left-aligns the text).
     *
     * @param cut cut a longer text to {@code length}
     */
    public static String RightPad(String str, int length, char fill, boolean cut) {
        String s = nn(str);
        if (s.length() >= length) {
            return cut ? s.substring(0, Math.max(length, 0)) : s;
        }
        // ("AB", 5, '.') gives "AB...".
        return s + repeat(fill, length - s.length());
    }

    /** Same as {@link #RightPad(String, int, char)}. */
    public static String rightPad(String str, int length, char fill) {
        return RightPad(str, length, fill, false);
    }

    /** Right pad to exactly {@code length} characters, cutting a longer text. */
    public static String rightPadAndTrim(String str, int length, char fill) {
        return RightPad(str, length, fill, true);
    }

    /** A field of exactly {@code length} characters: the text left-aligned, blank-filled, cut. */
    public static String getFixLengthString(String str, int length) {
        return RightPad(str, length, ' ', true);
    }

    /**
     * A number right-aligned in a field of exactly {@code length} characters, filled with
     * zeros ({@code zeroFill}) or blanks; a longer number keeps its last digits. A zero-filled
     * negative number keeps its minus sign in front (-42 in 5 gives "-0042").
     */
    public static String getFixLengthLong(long value, int length, boolean zeroFill) {
        // The sign is kept out of the zero fill; padding the whole text would give "00-42". A
        // field of 1 falls through: -42 gives "2".
        if (zeroFill && value < 0 && length > 1) {
            String d = LeftPad(Long.toString(value).substring(1), length - 1, '0');
            // Only the last length - 1 digits are kept: -12345 in 4 gives "-345".
            return "-" + d.substring(d.length() - (length - 1));
        }
        String s = LeftPad(Long.toString(value), length, zeroFill ? '0' : ' ');
        // Blank fill puts the sign inside the blanks, -42 in 5 giving "  -42". Cutting keeps the
        // last characters, so -12345 in 3 gives "345" without its sign.
        return s.length() > length ? s.substring(s.length() - length) : s;
    }

    /** Same for a number given as text (blank or not a number counts as 0). */
    public static String getFixLengthLong(String value, int length, boolean zeroFill) {
        long v = 0;
        if (value != null && !value.trim().isEmpty()) {
            try {
                // "12.5" is not a long and gives 0; "+5" gives 5.
                v = Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                v = 0;
            }
        }
        return getFixLengthLong(v, length, zeroFill);
    }

    /**
     * A number with {@code decimals} decimals (half up) and the given decimal separator, without
     * grouping (e.g. 12.345, ',', 2 gives "12,35").
     */
    public static String getDouble(double value, char decimalSeparator, int decimals) {
        // Uses the decimal text, so 12.345 rounds as shown, not as its binary value. Negative
        // decimals count as 0.
        java.math.BigDecimal bd = new java.math.BigDecimal(Double.toString(value))
                .setScale(Math.max(decimals, 0), java.math.RoundingMode.HALF_UP);
        // toPlainString never uses an exponent (1000, not 1E+3); '.' is the only character
        // replaced, since there is no grouping.
        return bd.toPlainString().replace('.', decimalSeparator);
    }

    /** Two-digit form of a one-digit number ("5" gives "05"). */
    public static String fill2chars(String str) {
        // A longer text is kept whole, "123" staying "123"; null gives "00".
        return LeftPad(str, 2, '0');
    }

    /** Removes the trailing white space. */
    public static String rightTrim(String str) {
        if (str == null) {
            return null;
        }
        int end = str.length();
        // An all-blank text gives "". Character.isWhitespace does not count the non-breaking
        // space.
        while (end > 0 && Character.isWhitespace(str.charAt(end - 1))) {
            end--;
        }
        return str.substring(0, end);
    }

    /** The first {@code length} characters (the whole text when shorter; null stays null). */
    public static String substr(String str, int length) {
        if (str == null || str.length() <= length) {
            return str;
        }
        // A negative length gives "".
        return str.substring(0, Math.max(length, 0));
    }

    // ------------------------------------------------------------------ tests

    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    /** True for a non-empty text of digits 0-9 only. */
    public static boolean containsJustDigits(String str) {
        // Only ASCII digits count; signs, decimal points and other Unicode digits give false.
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** Compares two texts, null before any text (0 when both are null). */
    public static int compareStrings(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return s1 == s2 ? 0 : (s1 == null ? -1 : 1);
        }
        // Orders by UTF-16 code units, case-sensitively: "B" comes before "a".
        return s1.compareTo(s2);
    }

    /** A date in the short date format of the locale (e.g. 31/12/2024 for en_GB); null gives "". */
    public static String getABSDateFormatted(java.util.Locale locale, java.util.Date date) {
        if (date == null) {
            return "";
        }
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT,
                locale == null ? java.util.Locale.getDefault() : locale).format(date);
    }

    // ------------------------------------------------------------------ building

    /** Appends each text (nulls skipped) to the builder. */
    public static StringBuilder concatenateStringsToStringBuilder(StringBuilder builder, String... strings) {
        if (strings != null) {
            for (String s : strings) {
                if (s != null) {
                    builder.append(s);
                }
            }
        }
        return builder;
    }

    /** Replaces carriage returns, line feeds and tabs by {@code replacement}. */
    public static String replaceLineBreaksTabs(String str, String replacement) {
        if (str == null) {
            return null;
        }
        String r = nn(replacement);
        // "\r\n" is replaced first, so one Windows line break gives a single replacement, not two.
        return str.replace("\r\n", r).replace("\r", r).replace("\n", r).replace("\t", r);
    }

    /** Escapes the XML special characters. */
    public static String formatXMLString(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(str.length() + 16);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                // One pass over the input, so the '&' of an entity written here is never escaped
                // again.
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Timestamp as "yyyyMMdd_HHmmss", as used in log and export file names. */
    public static String getTimestampToString(Timestamp ts) {
        if (ts == null) {
            return "";
        }
        // A new SimpleDateFormat per call, as one instance must not be shared between threads. It
        // uses the default time zone.
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(ts);
    }

    /**
     * Charset name for the value of the EXPORTCHARSET system setting: 0 windows-1252 (default),
     * 1 IBM850, 2 UTF-8, 3 ISO-8859-1, 4 windows-1250, 5 ISO-8859-2, 6 UTF-16; other values give
     * the default.
     */
    public static String getCharsetForSystemSetting(int setting) {
        // Out-of-range values such as -1 or 7 give windows-1252.
        if (setting < 0 || setting >= EXPORT_CHARSETS.length) {
            return EXPORT_CHARSETS[0];
        }
        return EXPORT_CHARSETS[setting];
    }

    /**
     * The locale of a language code of the LANGUAGE table (e.g. "EN", "nl", "de_CH"), in the
     * country of the default locale when the code gives none.
     */
    public static java.util.Locale getLocale(String languageCode) {
        if (languageCode == null || languageCode.trim().isEmpty()) {
            return java.util.Locale.getDefault();
        }
        // '_' and '-' both split, so "de_CH" and "de-CH" give de_CH; parts after the second are
        // ignored.
        String[] parts = languageCode.trim().split("[_-]");
        // Without a country, the default locale's is used: "nl" on an en_GB default gives nl_GB.
        String country = parts.length > 1 ? parts[1].toUpperCase() : java.util.Locale.getDefault().getCountry();
        return new java.util.Locale(parts[0].toLowerCase(), country);
    }

    // ------------------------------------------------------------------ stack traces

    /** Stack trace of an exception, with its causes, as text. */
    public static String formatStackTrace(Throwable thr) {
        if (thr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        // printStackTrace includes the "Caused by" chains.
        thr.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * The current thread's stack (without this method's own frames) as text, one frame a line.
     *
     * @param from first frame, 0 = the caller; negative = from the caller
     * @param to   last frame (inclusive); negative = to the bottom of the stack
     */
    public static String getPrintStackTrace(int from, int to) {
        StackTraceElement[] all = Thread.currentThread().getStackTrace();
        // all[0] is getStackTrace, all[1] this method, all[2] the caller
        int base = 2;
        // A negative from is clamped to 0, the caller.
        int start = base + Math.max(from, 0);
        // A to beyond the stack is clamped to its bottom. When start passes end, the result is "".
        int end = to < 0 ? all.length - 1 : Math.min(all.length - 1, base + to);
        StringBuilder sb = new StringBuilder();
        for (int i = start; i <= end; i++) {
            // Every frame, the first included, starts with a line break.
            sb.append("\n\tat ").append(all[i]);
        }
        return sb.toString();
    }
}
