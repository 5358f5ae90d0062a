/*
 * Holds one purchase order number for a contract, with a start and an end date. The contract
 * reference, the number and both dates are null until set.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import java.sql.Date;

/**
 * A purchase order of a contract (table CONTRACTPURCHASEORDER) in its period; customers join it through CONTRACTPOCUSTOMER.
 */
public class ContractPurchaseOrder extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Contract contract;
	/**
	 * A plain string with no uniqueness or format check; nothing here ties it to the purchaseOrder
	 * field that ContractCustomer also holds.
	 */
	private String purchaseOrder;
	private Date startDate;
	/**
	 * No check here that the end date follows the start date.
	 */
	private Date endDate;


	public ContractPurchaseOrder() {
	}

	public ContractPurchaseOrder(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public String getPurchaseOrder() {
		return purchaseOrder;
	}

	public void setPurchaseOrder(String purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
