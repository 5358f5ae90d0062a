/*
 * Base of the price records. It holds the price and its priority, a start date, the
 * GeneralPriceList the price belongs to, and who created and ratified it and when. The subclasses
 * add the keys that say what is priced and inherit these accessors unchanged. The class is typed
 * both as an IPOChild and as an IPOPrice from the garment package.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: generic price record, with the fields its persistence delegate reads and writes.
 */
public class GenericPrice extends PersistentObject implements IPOChild, obvatia.bl.garment.IPOPrice {

	private static final long serialVersionUID = 1L;

	private Timestamp creationTimestamp;
	private long creationUserID;
	/**
	 * A reference to the owning list. The list keeps no back reference, so finding a list's prices
	 * needs a lookup outside this class.
	 */
	private GeneralPriceList generalPriceList;
	private double price;
	/**
	 * priority is an int with no range check, and this class does not decide how ties or ordering
	 * are resolved.
	 */
	private int priority;
	/**
	 * ratificationStartDate and startDate are day-only java.sql.Date values. The creation and
	 * ratification times are full Timestamps, each paired with a user id that starts at 0.
	 */
	private Date ratificationStartDate;
	private Timestamp ratificationTimestamp;
	private long ratificationUserID;
	private Date startDate;

	public GenericPrice() {
		super();
	}

	public GenericPrice(long id) {
		super(id);
	}

	/**
	 * Empty. Each subclass shown here also overrides it with an empty body.
	 */
	public void fillDefaultValues() {
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public long getCreationUserID() {
		return creationUserID;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Date getRatificationStartDate() {
		return ratificationStartDate;
	}

	public void setRatificationStartDate(Date ratificationStartDate) {
		this.ratificationStartDate = ratificationStartDate;
	}

	public Timestamp getRatificationTimestamp() {
		return ratificationTimestamp;
	}

	public void setRatificationTimestamp(Timestamp ratificationTimestamp) {
		this.ratificationTimestamp = ratificationTimestamp;
	}

	public long getRatificationUserID() {
		return ratificationUserID;
	}

	public void setRatificationUserID(long ratificationUserID) {
		this.ratificationUserID = ratificationUserID;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
