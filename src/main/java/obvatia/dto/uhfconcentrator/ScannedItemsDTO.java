/*
 * Serializable bean for one upload of scanned items: the batch ID, a set of UniqueItemDTO entries
 * and an int sub-batch number.
 */
package obvatia.dto.uhfconcentrator;

import obvatia.dto.uhf.UniqueItemDTO;
import java.util.Set;
import java.io.Serializable;

/**
 * Data of a ScannedItemsDTO.
 */
public class ScannedItemsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long batchID;
	/**
	 * Two UniqueItemDTO objects with the same ID code both stay in this set, since that class
	 * defines no equals or hashCode.
	 */
	private Set<UniqueItemDTO> itemsScanned;
	private int subBatchNr;

	public long getBatchID() {
		return batchID;
	}

	public void setBatchID(long batchID) {
		this.batchID = batchID;
	}

	public Set<UniqueItemDTO> getItemsScanned() {
		return itemsScanned;
	}

	public void setItemsScanned(Set<UniqueItemDTO> itemsScanned) {
		this.itemsScanned = itemsScanned;
	}

	public int getSubBatchNr() {
		return subBatchNr;
	}

	public void setSubBatchNr(int subBatchNr) {
		this.subBatchNr = subBatchNr;
	}

}
