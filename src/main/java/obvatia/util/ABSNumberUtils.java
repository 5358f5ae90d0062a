package obvatia.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Rounding and conversions of amounts and quantities. */
public final class ABSNumberUtils {

    /** Amounts closer than this are equal. */
    public static final double EPSILON = 0.000001d;

    private ABSNumberUtils() {
    }

    /** Rounds half up (away from zero) to {@code decimals} decimals, on the decimal value shown. */
    public static double round(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // Rounding runs on Double.toString, the shortest decimal form, so 2.675 gives 2.68 rather
        // than the 2.67 of its binary value. -2.5 to 0 decimals gives -3. Negative decimals round
        // to tens or more: 1250 at -2 gives 1300.
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /** Rounds; null counts as 0. */
    public static double round(Double value, int decimals) {
        return round(value == null ? 0d : value.doubleValue(), decimals);
    }

    /** The smallest whole number not below the value (ignoring rounding noise). */
    public static long roundUp(double value) {
        // Rounding to 6 decimals first makes 2.0000000001 give 2, not 3.
        return (long) Math.ceil(round(value, 6));
    }

    /** -1, 0 or 1; values closer than {@link #EPSILON} are equal. */
    public static int compareDoubles(double d1, double d2) {
        // EPSILON is absolute, not relative to the size of the amounts. NaN is never equal and
        // gives 1.
        if (Math.abs(d1 - d2) < EPSILON) {
            return 0;
        }
        return d1 < d2 ? -1 : 1;
    }

    /** A Number or numeric text as int, or the default when it is none. */
    public static int toInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            // Fractions are cut: 3.9 gives 3.
            return ((Number) value).intValue();
        }
        if (value == null) {
            return defaultValue;
        }
        try {
            // "12.0" is not an int text and gives the default, unlike toLong.
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A Number or numeric text as long, or the default. */
    public static long toLong(Object value, long defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                // BigDecimal accepts decimals and exponents and cuts the fraction: "12.9" gives
                // 12, "1E3" gives 1000.
                return new BigDecimal(value.toString().trim()).longValue();
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
