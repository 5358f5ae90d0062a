package obvatia.util;

/** Product helpers. */
public final class ProductUtils {

    private ProductUtils() {
    }

    /**
     * The text of a product's type of merchandise as sent to outside systems (Vertex flexible
     * field): 4 EMBLEM, 5 RESIDENTIAL; other types are sent as their number, 0 (none) as "".
     */
    public static String getTypeOfMerchandize(int typeOfMerchandise) {
        // For example, 7 gives "7" and -1 gives "-1"; only 0, 4 and 5 are mapped.
        switch (typeOfMerchandise) {
            case 0:
                return "";
            case 4:
                return "EMBLEM";
            case 5:
                return "RESIDENTIAL";
            default:
                return String.valueOf(typeOfMerchandise);
        }
    }
}
