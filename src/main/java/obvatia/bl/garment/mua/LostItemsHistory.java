/*
 * Records a lost-item entry for a Wearer: a start date, an int status, a Flag, free text and where
 * the item was left. All fields are plain values with accessors, and fillDefaultValues is empty.
 */
package obvatia.bl.garment.mua;

import obvatia.bl.garment.Flag;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Wearer;

/**
 * Data of a LostItemsHistory.
 */
public class LostItemsHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String freeText;
	/**
	 * A free string that is neither parsed nor validated here.
	 */
	private String leftIn;
	private Date startDate;
	/**
	 * A plain int that defaults to zero; this class defines no named values for it.
	 */
	private int status;
	private Flag lostItemFlag;
	private Wearer wearer;

	public LostItemsHistory() {
	}

	public LostItemsHistory(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getFreeText() {
		return freeText;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public String getLeftIn() {
		return leftIn;
	}

	public void setLeftIn(String leftIn) {
		this.leftIn = leftIn;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Flag getLostItemFlag() {
		return lostItemFlag;
	}

	public void setLostItemFlag(Flag lostItemFlag) {
		this.lostItemFlag = lostItemFlag;
	}

	public Wearer getWearer() {
		return wearer;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

}
