/*
 * Describes one entry in a WearerInventory's modification list: a code, a product Modification
 * reference, a legacy code string, an inactive date, a sequence number and a
 * stock-with-standard-size flag. All values are stored and returned as given. The code, the
 * Modification and the legacy code are separate fields that nothing here keeps consistent.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Data of a WearerInventoryModification.
 */
public class WearerInventoryModification extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private Date dateInactive;
	/**
	 * An int here, while WearerEmployment uses a short; it starts at 0 and is not checked for
	 * duplicates within a list.
	 */
	private int sequenceNumber;
	private boolean stockWithStandardSize;

	public WearerInventoryModification() {
	}

	public WearerInventoryModification(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isStockWithStandardSize() {
		return stockWithStandardSize;
	}

	public void setStockWithStandardSize(boolean stockWithStandardSize) {
		this.stockWithStandardSize = stockWithStandardSize;
	}

	private obvatia.bl.product.Modification modification;

	public obvatia.bl.product.Modification getModification() {
		return modification;
	}

	public void setModification(obvatia.bl.product.Modification modification) {
		this.modification = modification;
	}

	/**
	 * Plain text kept beside the Modification reference; setting one does not derive the other.
	 */
	private String legacyModificationCode;

	public String getLegacyModificationCode() {
		return legacyModificationCode;
	}

	public void setLegacyModificationCode(String legacyModificationCode) {
		this.legacyModificationCode = legacyModificationCode;
	}

}
