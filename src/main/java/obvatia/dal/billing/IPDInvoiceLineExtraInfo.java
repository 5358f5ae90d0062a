package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineExtraInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence for the Vertex tax extra info stored for each invoice line.
 */
public interface IPDInvoiceLineExtraInfo extends IPersistenceDelegate<InvoiceLineExtraInfo>{
	public  void deleteLinesForInvoiceHeader(long invoiceHeaderId) throws ServerArchipelException;
	
	public double getTotalTax(long invoiceLineId) throws ServerArchipelException;

	/**
	 * This method performs:
	 * 1) Creates new invoice line extra info, which contains all required info about tax from vertex
	 * 2) If line does not contain tax, but tax info is returned by vertex, it creates appropriate invoice line with tax
	 * 3) If line contains tax and tax returned by vertex is changed taxCode is updated, because it is needed when creating invoices with "Export Status=Export"
	 * 4) If line contains tax and tax returned by vertex is 0, then antecedentIndicator is set for original line and new line is created, which will credit previous line 
	 * 
	 * @param invoiceHeaderId long
	 * @param invoiceDate	  String 
	 * @param invoiceLineId	  long
	 * @throws ServerArchipelException
	 */
	public void createOrUpdateLinesForVertex(long invoiceHeaderId, String invoiceDate, long invoiceLineId) throws ServerArchipelException;

	/**
	 * This method is used during creation of credit invoice body, it selects all the lines from invoice header to be credited 
	 * with all required info about tax.
	 * 
	 * 
	 * @param invHeaderId long
	 * @param creditInvoiceHeaderId long
	 * @param isPartialCredit boolean
	 * @throws ServerArchipelException
	 */
	public void copyLinesForCreditInvoice(long invHeaderId, long creditInvoiceHeaderId, boolean isPartialCredit) throws ServerArchipelException;

	/**
	 * Returns the tax area id that Vertex stored for the line.
	 */
	public String getLineTaxAreaID(long invoiceLineId) throws ServerArchipelException;
	
	public double getSumTotalTax(long invHeaderId) throws ServerArchipelException;

}
