/*
 * Extends the general flag with the data of one flag placed on a residential item: its options,
 * start date, free text, whether it was set automatically and whether it can be selected, and the
 * owning item's ID. Accessors store and return values exactly as given.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.FlagOptions;

/**
 * A flag put on a residential item (the flag with its start date and free text).
 */
public class UniqueResidentialItemFlag extends Flag implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Held by reference with the caller's list, and null until set.
	 */
	private ArrayList<FlagOptions> allFlagOptions;
	private boolean autoFlag;
	/**
	 * Both automatic flags start false and are independent of each other.
	 */
	private boolean autoNotSelectableFlag;
	private String freeText;
	private Date startDate;
	/**
	 * Refers to the owning item by ID rather than by object, so a flag does not hold the item
	 * whose flag list holds it; it reads 0 until set.
	 */
	private long uniqueResidentialItemID;

	public UniqueResidentialItemFlag() {
	}

	public UniqueResidentialItemFlag(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public ArrayList<FlagOptions> getAllFlagOptions() {
		return allFlagOptions;
	}

	public void setAllFlagOptions(ArrayList<FlagOptions> allFlagOptions) {
		this.allFlagOptions = allFlagOptions;
	}

	public boolean isAutoFlag() {
		return autoFlag;
	}

	public void setAutoFlag(boolean autoFlag) {
		this.autoFlag = autoFlag;
	}

	public boolean isAutoNotSelectableFlag() {
		return autoNotSelectableFlag;
	}

	public void setAutoNotSelectableFlag(boolean autoNotSelectableFlag) {
		this.autoNotSelectableFlag = autoNotSelectableFlag;
	}



	public String getFreeText() {
		return freeText;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}



	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public long getUniqueResidentialItemID() {
		return uniqueResidentialItemID;
	}

	public void setUniqueResidentialItemID(long uniqueResidentialItemID) {
		this.uniqueResidentialItemID = uniqueResidentialItemID;
	}

}
