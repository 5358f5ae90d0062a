/*
 * Links one customer to one contract with a code, a purchase order and two pairs of start and end
 * dates. The contract is held twice, as an object reference and as a bare ID, and nothing keeps
 * the two equal.
 */
package obvatia.bl.contract;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * Data of a ContractCustomer.
 */
public class ContractCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * One of two date pairs, this one and startDateCustomerContract, beside startDate and endDate.
	 * No code here compares the pairs or checks that a start date comes before its end date.
	 */
	private Date endDateCustomerContract;
	private String code;
	private Contract contract;
	/**
	 * Kept apart from the contract reference; setContract does not update it, so a caller that
	 * changes one must set the other as well.
	 */
	private long contractID;
	private Customer customer;
	private Date endDate;
	/**
	 * A plain string with no link to ContractPurchaseOrder or any check against it.
	 */
	private String purchaseOrder;
	private Date startDate;
	private Date startDateCustomerContract;

	public ContractCustomer() {
	}

	public ContractCustomer(long id) {
		setID(id);
	}

	/**
	 * Changes nothing: every reference and date stays null, and contractID stays 0.
	 */
	public void fillDefaultValues() {
	}

	public Date getEndDateCustomerContract() {
		return endDateCustomerContract;
	}

	public void setEndDateCustomerContract(Date endDateCustomerContract) {
		this.endDateCustomerContract = endDateCustomerContract;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public long getContractID() {
		return contractID;
	}

	public void setContractID(long contractID) {
		this.contractID = contractID;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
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

	public Date getStartDateCustomerContract() {
		return startDateCustomerContract;
	}

	public void setStartDateCustomerContract(Date startDateCustomerContract) {
		this.startDateCustomerContract = startDateCustomerContract;
	}

}
