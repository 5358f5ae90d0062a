package obvatia.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ORDER BY of a collection: column expressions in order, each ascending or descending.
 * Empty means the persistence delegate's own default order.
 */
public class OrderByCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<String> columns = new ArrayList<>();
    /**
     * Runs parallel to columns: index i of both lists describes one column. Only addColumn adds to
     * them, so both keep the same length.
     */
    private final ArrayList<Boolean> descending = new ArrayList<>();

    public OrderByCriteria() {
    }

    public OrderByCriteria addColumn(String column, boolean desc) {
        columns.add(column);
        descending.add(desc);
        return this;
    }

    public boolean isEmpty() {
        return columns.isEmpty();
    }

    /** " ORDER BY a, b DESC", or "" when empty. */
    public String getSQLOrderBy() {
        if (columns.isEmpty()) {
            return "";
        }
        // The leading space lets the result be appended straight after the rest of the statement.
        // For example, addColumn("a", false).addColumn("b", true) gives " ORDER BY a, b DESC".
        StringBuilder sb = new StringBuilder(" ORDER BY ");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // The column text goes into the SQL as given, not as a bind parameter.
            sb.append(columns.get(i));
            if (descending.get(i)) {
                sb.append(" DESC");
            }
        }
        return sb.toString();
    }
}
