/*
 * Declares the persistence contract for customer special charges, built on IPDPOChild typed to
 * CustomerSpecialCharge. Most lookups and removals take a customer id, a special charge id or both
 * as plain longs. Every method reports failure through the checked ServerArchipelException.
 * Several members use raw ArrayList or List, so callers must cast the elements they read.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.dal.IPDPOChild;
import obvatia.dto.DTOActiveDesc;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

public interface IPDCustomerSpecialCharge extends
		IPDPOChild<CustomerSpecialCharge> {

	/**
	 * Takes the same two longs, in the same order, as removeCustomerSpecialChargeForProcessing and
	 * remove. Swapping the customer id and the special charge id still compiles.
	 */
	public void removeRecordsAndConnectedCharges(long customerId, long specialChargeId) throws ServerArchipelException;
	public CustomerSpecialCharge getCustomerSpecialCharge(long customerId, String type) throws ServerArchipelException;
	public void loadCustomerSpecialCharge(CustomerSpecialCharge specialCharge, boolean loadChildren)  throws ServerArchipelException;
	/**
	 * The loadAll overloads differ only in how many booleans follow the id. The argument count
	 * picks the overload, so a misplaced flag compiles without warning.
	 */
	public ArrayList loadAll(long specialChargeId, boolean includeChildren, boolean includeTier1, boolean includeTier2, boolean includeTier2Specific) throws ServerArchipelException;
	/**
	 * Both the input and the result are raw List, so the compiler does not check the element type.
	 */
	public List storeCustomerSpecialCharge(long customerId, List specialCharges) throws ServerArchipelException;
	public CustomerSpecialCharge getCustomerSpecialChargeMinMaxSpecificOrDefault(long customerId, String type) throws ServerArchipelException;
	public void removeCustomerSpecialChargeForProcessing(long customerId, long specialChargeId)throws ServerArchipelException;
	/**
	 * The extra String parameter is the only difference from the one-argument
	 * getCustomerSpecialCharges overload.
	 */
	public ArrayList getCustomerSpecialCharges(long customerId,
			String minimum) throws ServerArchipelException;
	public boolean isCustomerSpecialCharge(long custId, String value) throws ServerArchipelException;
	public void remove(long customerId, long specialChargeId) throws ServerArchipelException;
	public boolean hasSpecialInvoiceLineType(long documentId,
			long invoiceLineTypeRecId) throws ServerArchipelException;
	public ArrayList getCustomerSpecialCharges(long customerId) throws ServerArchipelException;
	public ArrayList loadAll(long recId, boolean includeChildren) throws ServerArchipelException;
	public ArrayList loadAll(long recId, boolean loadParent, boolean includeChildren) throws ServerArchipelException;
	public ArrayList loadAll(long recId, boolean includeChildren, boolean includeTier1, boolean includeTier2) throws ServerArchipelException;
	
	/**
	 * Returns a DTOActiveDesc rather than a boolean, so callers read the answer from that object.
	 */
	public DTOActiveDesc hasCustomerSpecialChargePrice(long customerId) throws ServerArchipelException;
	
	public List<SpecialCharge> refreshAllSpecialCharges(long customerId)throws ServerArchipelException;
	public boolean existsCustomerUsingSpecialCharge(long specialChargeId)throws ServerArchipelException;
}
