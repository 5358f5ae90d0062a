/*
 * Weight discount record for one WeighingCategory and soil flag, belonging to a
 * GeneralDiscountList, with creation and ratification audit fields. Unlike the price records, it
 * descends from GenericDiscount rather than GenericPrice, so it declares its own copies of the
 * audit and start date fields.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.product.WeighingCategory;

/**
 * Persistent object: general weight discount record, with the fields its persistence delegate reads and writes.
 */
public class GeneralWeightDiscount extends GenericDiscount {

	private static final long serialVersionUID = 1L;

	/**
	 * A Timestamp keeps both date and time. The two start dates are java.sql.Date values, which
	 * carry only a day.
	 */
	private Timestamp creationTimestamp;
	private long creationUserID;
	/**
	 * Hides GenericDiscount's private discount field. The getDiscount and setDiscount below
	 * override the parent's, so every call, even through a GenericDiscount reference, reads and
	 * writes this field.
	 */
	private double discount;
	private GeneralDiscountList generalDiscountList;
	private Date ratificationStartDate;
	private Timestamp ratificationTimestamp;
	private long ratificationUserID;
	/**
	 * Read through isSoil. It stays false until set.
	 */
	private boolean soil;
	private Date startDate;
	private WeighingCategory weighingCategory;

	public GeneralWeightDiscount() {
		super();
	}

	public GeneralWeightDiscount(long id) {
		super(id);
	}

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

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public GeneralDiscountList getGeneralDiscountList() {
		return generalDiscountList;
	}

	public void setGeneralDiscountList(GeneralDiscountList generalDiscountList) {
		this.generalDiscountList = generalDiscountList;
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

	public boolean isSoil() {
		return soil;
	}

	public void setSoil(boolean soil) {
		this.soil = soil;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}
}
