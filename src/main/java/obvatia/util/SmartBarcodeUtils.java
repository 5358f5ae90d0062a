package obvatia.util;

/**
 * Reads the parts of a smart barcode, the bag label printed for route returns. Its first digits
 * carry where the bag belongs:
 * <pre>
 *   positions 1-4  route number
 *   position  5    route day (ABS day of week, 1 = Monday ... 7 = Sunday)
 *   positions 6-9  sort sequence of the customer's stop on the route
 *   the rest       serial number of the label
 * </pre>
 * A code too short or not numeric in those positions gives -1.
 */
public final class SmartBarcodeUtils {

    private static final int ROUTE_START = 0;
    private static final int ROUTE_END = 4;
    private static final int DAY_END = 5;
    private static final int SORT_END = 9;

    private SmartBarcodeUtils() {
    }

    /**
     * from and to are 0-based, with the end excluded. The code is trimmed first, so leading blanks
     * do not shift the positions. E.g. "012330045..." gives route 123, day 3 and sort sequence 45.
     * A 7-character code still gives route and day, but its sort sequence is -1.
     */
    private static int part(String code, int from, int to) {
        if (code == null || code.trim().length() < to) {
            return -1;
        }
        String s = code.trim().substring(from, to);
        return ABSStringUtils.containsJustDigits(s) ? Integer.parseInt(s) : -1;
    }

    public static int getRouteNumber(String idCode) {
        return part(idCode, ROUTE_START, ROUTE_END);
    }

    public static int getRouteDay(String idCode) {
        return part(idCode, ROUTE_END, DAY_END);
    }

    public static int getSortSequence(String idCode) {
        return part(idCode, DAY_END, SORT_END);
    }

    /** True when the route day of the code is the given day. */
    public static boolean validateRouteDay(String idCode, long routeDay) {
        int day = getRouteDay(idCode);
        // The check day > 0 keeps the -1 of a bad code from matching a routeDay of -1.
        return day > 0 && day == routeDay;
    }
}
