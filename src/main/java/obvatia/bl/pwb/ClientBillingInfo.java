package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Data of a ClientBillingInfo.
 */
public class ClientBillingInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int debtorNr;
	private String insuranceCompany;
	private int insurancePolicyNumber;
	private String invoiceAppendExcessAmounts;

	public ClientBillingInfo() {
	}

	public ClientBillingInfo(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public int getDebtorNr() {
		return debtorNr;
	}

	public void setDebtorNr(int debtorNr) {
		this.debtorNr = debtorNr;
	}

	public String getInsuranceCompany() {
		return insuranceCompany;
	}

	public void setInsuranceCompany(String insuranceCompany) {
		this.insuranceCompany = insuranceCompany;
	}

	public int getInsurancePolicyNumber() {
		return insurancePolicyNumber;
	}

	public void setInsurancePolicyNumber(int insurancePolicyNumber) {
		this.insurancePolicyNumber = insurancePolicyNumber;
	}

	public String getInvoiceAppendExcessAmounts() {
		return invoiceAppendExcessAmounts;
	}

	public void setInvoiceAppendExcessAmounts(String invoiceAppendExcessAmounts) {
		this.invoiceAppendExcessAmounts = invoiceAppendExcessAmounts;
	}

}
