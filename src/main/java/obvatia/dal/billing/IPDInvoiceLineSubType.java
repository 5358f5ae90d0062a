package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Persistence for invoice line subtypes and their descriptions.
 */
public interface IPDInvoiceLineSubType extends IPersistenceDelegate<InvoiceLineSubType>{

	/**
	 * The entityName parameter is a long id, not a string name.
	 */
	public abstract String getDescription(int invoiceLineSubtype,
			long enumForDescription, long entityName) throws ServerArchipelException;

	/**
	 * 
	 * @param lineType, subtype, text 
	 * @param smShopId
	 * 
	 * We need to:
	 * - override subtype description according to description for client (id=181)
	 * - use text from invoice/quotation for text value
	 */
	public abstract ArrayList<InvoiceLineSubType> getDescriptionForInvoiceLineSubtypeBasedOnTypes(
			int lineType, int lineSubtype, int text, long smShopId) throws ServerArchipelException;
	
	/**
	 * invDate is a long here, not a Date, so callers must convert it first.
	 */
	public List<InvoiceLineSubType> getSubtypesForOveruse(long invLineSubTypeId, long articleId, long wearerInvId, long costCenterId, long invDate)throws ServerArchipelException;
}
