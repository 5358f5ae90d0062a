package obvatia.util;

import java.math.BigDecimal;

/** Number formats of the XML exports: plain decimal text, '.' as separator, no exponent. */
public final class XMLHelper {

    private XMLHelper() {
    }

    /** e.g. 12.5 gives "12.5", 3.0 gives "3", 1.0E7 gives "10000000". */
    public static String formatDoubleValue(double value) {
        // Double.toString gives the shortest text, so 0.1 stays "0.1" rather than its long binary
        // expansion. NaN and infinite values throw NumberFormatException.
        BigDecimal bd = new BigDecimal(Double.toString(value)).stripTrailingZeros();
        return bd.scale() < 0 ? bd.setScale(0).toPlainString() : bd.toPlainString();
    }

    public static String formatLongValue(long value) {
        return Long.toString(value);
    }
}
