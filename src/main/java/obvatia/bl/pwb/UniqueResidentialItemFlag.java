package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.FlagOptions;

/**
 * Data of a UniqueResidentialItemFlag.
 */
public class UniqueResidentialItemFlag extends PersistentObjectDesc implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ArrayList<FlagOptions> allFlagOptions;
	private boolean autoFlag;
	private boolean autoNotSelectableFlag;
	private String code;
	private String freeText;
	private short priority;
	private Date startDate;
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFreeText() {
		return freeText;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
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
