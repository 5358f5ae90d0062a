/*
 * Holds one link between a contract and a general price list, with a start and an end date. Both
 * references and both dates are null until set.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import java.sql.Date;

/**
 * A general price list that applies to the customers of a contract (table CONTRACTPRICELIST) in its period.
 */
public class ContractPriceList extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as object references, not IDs, so loading this link needs the contract and price list
	 * objects, or at least their IDs.
	 */
	private Contract contract;
	private GeneralPriceList generalPriceList;
	private Date startDate;
	/**
	 * No check here that startDate precedes endDate or that two price lists of one contract don't
	 * overlap in time.
	 */
	private Date endDate;


	public ContractPriceList() {
	}

	public ContractPriceList(long id) {
		setID(id);
	}

	/**
	 * Changes nothing, so all four fields stay null.
	 */
	public void fillDefaultValues() {
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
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
