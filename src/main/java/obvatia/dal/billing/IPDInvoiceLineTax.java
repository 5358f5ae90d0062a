package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineTax;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Persistence for the per-line tax rows.
 */
public interface IPDInvoiceLineTax extends IPersistenceDelegate<InvoiceLineTax>{

	public List<InvoiceLineTax> getInvoiceLineTaxDetails(long invoiceLineId) throws ServerArchipelException;

	/**
	 * The US total filters by tax indicator and language; the EU total filters by a combined tax
	 * group and tax type string.
	 */
	public double getTotalInvoiceLinesTaxAmountForUS(long idInvoiceHeader, int taxIndic, int language) throws ServerArchipelException;

	public double getTotalInvoiceLinesTaxAmountForEU(long idInvoiceHeader, String taxGroupTaxType) throws ServerArchipelException;

	public void deleteTaxesForInvoiceLine(long invLineId) throws ServerArchipelException;

	/**
	 * Checks if for current idx InvoiceLine exists any tax rows.
	 * @param idxInvoiceLine
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean existTaxesForInvoiceLine(long idxInvoiceLine) throws ServerArchipelException;

	/**
	 * Answers whether any line under the header carries tax area rows. It returns a boolean only,
	 * not a count.
	 */
	public boolean existTaxAreaInvoiceLinesForInvoiceHeader(long idxInvoiceHeader) throws ServerArchipelException;

	/**
	 * Returns a list of invoice line taxes with grouped and summed up tax and tax amount. All tax amounts associated to the invoice line ids 
	 * are summed up. Tax groupo, tax type and tax rate are copied from first invoice line in the list. Method is used in situation 
	 * where tax line amounds has to be consolidated on the header: 
		- In credited invoice body summing tax amount of all invoice fines needed to be credited
		- in consolidated normal invoice body (common) summing up all values of all body invoice lines without grouping by dimensions
	 */
	public List<InvoiceLineTax> sumUpGroupedInvoiceLineTaxAmounts(List<Long> invoiceLineIds) throws ServerArchipelException;

	/**
	 * Removes tax rows for every line of the header. Recreate them afterwards if the lines are
	 * kept.
	 */
	public void deleteTaxesForInvoiceHeader(long idxInvoiceHeader)throws ServerArchipelException;

	/**
	 * Copies tax rows from the header being credited to the credit header. The special charge
	 * variant below covers special charge lines, which are copied separately.
	 */
	public abstract void copyLinesForCreditInvoice(long idxInvoiceHeader, long creditInvoiceHeaderId) throws ServerArchipelException;
	
	public void copyLinesForCreditInvoiceSpecialChargeLine(long idxInvoiceHeader, long creditInvoiceHeaderId) throws ServerArchipelException;

}
