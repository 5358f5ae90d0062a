/*
 * Carries a batch id with two counts, expected and scanned, as plain long fields set and read
 * through accessors; nothing here compares the counts or keeps scanned within expected.
 */
package obvatia.dto;

import java.io.Serializable;

/** Quantities of a sort batch for one customer and classification. */
public class DTOSortBatchQuantities implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All three fields are primitive longs, so any field never set reads as 0 rather than null.
     */
    private long batchID;
    private long quantityExpected;
    private long quantityScanned;

    public DTOSortBatchQuantities() {
    }

    public long getBatchID() {
        return batchID;
    }

    public void setBatchID(long batchID) {
        this.batchID = batchID;
    }

    public long getQuantityExpected() {
        return quantityExpected;
    }

    public void setQuantityExpected(long quantityExpected) {
        this.quantityExpected = quantityExpected;
    }

    public long getQuantityScanned() {
        return quantityScanned;
    }

    public void setQuantityScanned(long quantityScanned) {
        this.quantityScanned = quantityScanned;
    }

}
