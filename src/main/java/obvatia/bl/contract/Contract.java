/*
 * Holds a contract's fields as a plain value holder: each setter stores its argument as given, and
 * each getter returns the stored value or reference without a copy. No method checks a value or
 * ties one field to another.
 */
package obvatia.bl.contract;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.MasterAgreement;

/**
 * A contract (table CONTRACT): its code, its period and the master agreement it belongs to; customers
 * join it through ContractCustomer.
 */
public class Contract extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The agreement is held as an object reference, not as an ID, and stays null until
	 * setMasterAgreement is called.
	 */
	private MasterAgreement masterAgreement;

	public Contract() {
	}

	/**
	 * Sets only the ID; the code, all three dates and the master agreement stay null until set.
	 */
	public Contract(long id) {
		setID(id);
	}

	/**
	 * Changes nothing, so a new contract keeps all fields null.
	 */
	public void fillDefaultValues() {
	}

	private String code;
	private Date startDate;
	private Date endDate;
	/**
	 * Stored apart from endDate; nothing here compares the two dates or checks either against
	 * startDate.
	 */
	private Date scheduledEndDate;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public Date getScheduledEndDate() {
		return scheduledEndDate;
	}

	public void setScheduledEndDate(Date scheduledEndDate) {
		this.scheduledEndDate = scheduledEndDate;
	}

	public MasterAgreement getMasterAgreement() {
		return masterAgreement;
	}

	public void setMasterAgreement(MasterAgreement masterAgreement) {
		this.masterAgreement = masterAgreement;
	}

}
