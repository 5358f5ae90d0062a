package obvatia.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The filter that a client or a job hands to a persistence delegate's getCollection: a list of
 * conditions "field relOperator value", joined by boolOperator, plus paging (begin row) and the
 * ordered columns. The persistence delegate turns the conditions into its WHERE clause and binds
 * their values; fields that are no column (e.g. "SHOW_EXTRACOL") are read and removed by the
 * delegate before that.
 */
public class SelectionCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    // relation operators (relOperator)
    public static final int EQUAL = 1;
    public static final int NOT_EQUAL = 2;
    public static final int GREATER = 3;
    public static final int GREATER_OR_EQUAL = 4;
    public static final int LESS_OR_EQUAL = 5;
    public static final int LESS = 6;
    public static final int LIKE = 7;
    public static final int NOT_LIKE = 8;
    /**
     * These codes are stored in SelectionCondition.operator, so renumbering changes the meaning of
     * stored conditions. 9 and 10 are taken by the boolean operators, so the two kinds of code
     * never overlap.
     */
    public static final int IS_NULL = 13;
    public static final int IS_NOT_NULL = 14;
    public static final int IN = 17;
    public static final int NOT_IN = 18;

    // boolean operators (boolOperator): how the condition joins the ones before it
    public static final int AND = 9;
    public static final int OR = 10;

    /** One condition. The fields are public: callers build conditions field by field. */
    public static class ConditionObject implements Serializable {

        private static final long serialVersionUID = 1L;

        public String field;
        public int relOperator;
        public Object value;
        /**
         * A condition made with the empty constructor joins with AND.
         */
        public int boolOperator = AND;
        /** Bracket level of the condition (0 = none). */
        public int level;

        public ConditionObject() {
        }

        public ConditionObject(String field, int relOperator, Object value, int boolOperator) {
            this.field = field;
            this.relOperator = relOperator;
            this.value = value;
            this.boolOperator = boolOperator;
        }

        /** The SQL text of the relation operator, e.g. "&gt;=" or "IN". */
        public String getSQLOperator() {
            return SelectionCriteria.getSQLOperator(relOperator);
        }

        /** True when the condition binds no value (IS NULL / IS NOT NULL). */
        public boolean hasNoBindValue() {
            // For these two operators the value is not used.
            return relOperator == IS_NULL || relOperator == IS_NOT_NULL;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ConditionObject)) {
                return false;
            }
            ConditionObject c = (ConditionObject) o;
            // Field names match regardless of case, so "name" equals "NAME". Values must be equal
            // by their own equals.
            return relOperator == c.relOperator && boolOperator == c.boolOperator && level == c.level
                    && (field == null ? c.field == null : field.equalsIgnoreCase(c.field))
                    && Objects.equals(value, c.value);
        }

        @Override
        public int hashCode() {
            // The field is upper-cased to follow the case-blind equals. The value is left out,
            // which keeps the hash consistent with equals.
            return Objects.hash(field == null ? null : field.toUpperCase(), relOperator, boolOperator, level);
        }

        @Override
        public String toString() {
            // Throws IllegalArgumentException when relOperator is no known code, e.g. 0 on a
            // condition made with the empty constructor.
            return field + " " + getSQLOperator() + " " + value;
        }
    }

    private ArrayList<ConditionObject> conditions = new ArrayList<>();
    /** Column numbers (1-based) to order by; negative = descending. */
    private ArrayList<Integer> orderedColumns = new ArrayList<>();
    /** Grid columns (0-based) to show; empty = all. */
    private ArrayList<Integer> visibleColumns = new ArrayList<>();
    /** First and last row to return (paging); beginRow 0 = no paging. */
    private long beginRow;
    private long endRow;
    /** Only count the matching rows. */
    private boolean countSelect;

    public SelectionCriteria() {
    }

    /** SQL text of a relation operator. */
    public static String getSQLOperator(int relOperator) {
        switch (relOperator) {
            case EQUAL:
                return "=";
            case NOT_EQUAL:
                return "<>";
            case GREATER:
                return ">";
            case GREATER_OR_EQUAL:
                return ">=";
            case LESS_OR_EQUAL:
                return "<=";
            case LESS:
                return "<";
            case LIKE:
                return "LIKE";
            case NOT_LIKE:
                return "NOT LIKE";
            case IS_NULL:
                return "IS NULL";
            case IS_NOT_NULL:
                return "IS NOT NULL";
            case IN:
                return "IN";
            case NOT_IN:
                return "NOT IN";
            default:
                // The boolean codes 9 and 10 also land here.
                throw new IllegalArgumentException("Unknown relation operator " + relOperator);
        }
    }

    /** SQL text of a boolean operator. */
    public static String getSQLBoolOperator(int boolOperator) {
        // Any value but OR, 0 included, gives "AND".
        return boolOperator == OR ? "OR" : "AND";
    }

    public void addCondition(ConditionObject co) {
        conditions.add(co);
    }

    public void addCondition(String field, int relOperator, Object value, int boolOperator) {
        conditions.add(new ConditionObject(field, relOperator, value, boolOperator));
    }

    /** A condition at a bracket level. */
    public void addCondition(String field, int relOperator, Object value, int boolOperator, int level) {
        ConditionObject co = new ConditionObject(field, relOperator, value, boolOperator);
        co.level = level;
        conditions.add(co);
    }

    /** "field = value", joined with AND. */
    public void addEqualCondition(String field, long value) {
        addCondition(field, EQUAL, Long.valueOf(value), AND);
    }

    /** The first condition on the field (case ignored), or null. */
    public ConditionObject getConditionForField(String field) {
        for (ConditionObject co : conditions) {
            // Conditions without a field are skipped. A null argument never matches and gives
            // null.
            if (co.field != null && co.field.equalsIgnoreCase(field)) {
                return co;
            }
        }
        return null;
    }

    public boolean removeCondition(ConditionObject co) {
        // The exact instance is removed first, even when a condition that is only equal to it
        // comes earlier in the list. The removal by equals below is used only when the instance is
        // not in the list.
        for (int i = 0; i < conditions.size(); i++) {
            if (conditions.get(i) == co) {
                conditions.remove(i);
                return true;
            }
        }
        return conditions.remove(co);
    }

    public boolean removeCondition(String field, int relOperator, Object value, int boolOperator) {
        // The built condition has level 0, so conditions added at another bracket level are never
        // matched here.
        return conditions.remove(new ConditionObject(field, relOperator, value, boolOperator));
    }

    public void resetConditions() {
        conditions.clear();
    }

    public ArrayList<ConditionObject> getConditions() {
        // The live list: changes made through it change these criteria.
        return conditions;
    }

    public int getNoConditions() {
        return conditions.size();
    }

    public String getField(int index) {
        // An index past the end gives null; a negative index throws.
        return index < conditions.size() ? conditions.get(index).field : null;
    }

    public Object getValue(int index) {
        return index < conditions.size() ? conditions.get(index).value : null;
    }

    public ArrayList<Integer> getOrderedColumns() {
        return orderedColumns;
    }

    /** Sets the columns to order by; null means none. */
    public void setOrderedColumns(ArrayList<Integer> orderedColumns) {
        // Null becomes an empty list, so the getter never returns null. A list passed in is kept
        // as it is, not copied.
        this.orderedColumns = orderedColumns == null ? new ArrayList<>() : orderedColumns;
    }

    public long getBeginRow() {
        return beginRow;
    }

    public void setBeginRow(long beginRow) {
        this.beginRow = beginRow;
    }

    public long getEndRow() {
        return endRow;
    }

    public void setEndRow(long endRow) {
        this.endRow = endRow;
    }

    public ArrayList<Integer> getVisibleColumns() {
        return visibleColumns;
    }

    public void setVisibleColumns(ArrayList<Integer> visibleColumns) {
        this.visibleColumns = visibleColumns == null ? new ArrayList<>() : visibleColumns;
    }

    public boolean isCountSelect() {
        return countSelect;
    }

    public void setCountSelect(boolean countSelect) {
        this.countSelect = countSelect;
    }

    @Override
    public String toString() {
        // Fails like ConditionObject.toString when a condition has an unknown relation operator.
        return "SelectionCriteria" + conditions;
    }
}
