package obvatia.util;

import obvatia.bl.PersistentObject;

/**
 * A stored condition of a saved selection (table SELECTIONCONDITION): field, relation operator
 * (the codes of {@link SelectionCriteria}) and the value as text.
 */
public class SelectionCondition extends PersistentObject {

    private static final long serialVersionUID = 1L;

    private long selectionCriteria;
    private String field;
    /**
     * One of the relation operator codes of SelectionCriteria, e.g. 1 for EQUAL.
     */
    private int operator;
    /**
     * Held as text whatever the field's type; turning it back into a typed value is left to the
     * reader.
     */
    private String value;

    public SelectionCondition() {
    }

    public long getSelectionCriteria() {
        return selectionCriteria;
    }

    public void setSelectionCriteria(long selectionCriteria) {
        this.selectionCriteria = selectionCriteria;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
