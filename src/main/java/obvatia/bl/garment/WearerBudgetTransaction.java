/*
 * Persistent record of a budget change for one wearer employment. It holds budget and reserved
 * adjustments next to actual budget and actual reserved values, with date, origin, product,
 * remark, web user and a work order number. The adjustments and the actual values are separate
 * fields; nothing here computes one from the other, so callers must keep them consistent.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.WEBUser;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

/**
 * Data of a WearerBudgetTransaction.
 */
public class WearerBudgetTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * All four budget amounts are int, so only whole units are held.
	 */
	private int actualBudget;
	private int actualReserved;
	private int budgetAdjustment;
	/**
	 * A byte, so only codes from -128 to 127 fit; casting a wider int code wraps, e.g. 200 becomes
	 * -56.
	 */
	private byte origin;
	private Product product;
	private String remark;
	private int reservedAdjustment;
	private Date transactionDate;
	private WearerEmployment wearerEmployment;
	private WEBUser webUser;
	/**
	 * Primitive long, so an unset work order number reads as 0.
	 */
	private long workWorderNumber;

	public WearerBudgetTransaction() {
	}

	public WearerBudgetTransaction(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public int getActualBudget() {
		return actualBudget;
	}

	public void setActualBudget(int actualBudget) {
		this.actualBudget = actualBudget;
	}

	public int getActualReserved() {
		return actualReserved;
	}

	public void setActualReserved(int actualReserved) {
		this.actualReserved = actualReserved;
	}

	public int getBudgetAdjustment() {
		return budgetAdjustment;
	}

	public void setBudgetAdjustment(int budgetAdjustment) {
		this.budgetAdjustment = budgetAdjustment;
	}

	public byte getOrigin() {
		return origin;
	}

	public void setOrigin(byte origin) {
		this.origin = origin;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getReservedAdjustment() {
		return reservedAdjustment;
	}

	public void setReservedAdjustment(int reservedAdjustment) {
		this.reservedAdjustment = reservedAdjustment;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public long getWorkWorderNumber() {
		return workWorderNumber;
	}

	public void setWorkWorderNumber(long workWorderNumber) {
		this.workWorderNumber = workWorderNumber;
	}

}
