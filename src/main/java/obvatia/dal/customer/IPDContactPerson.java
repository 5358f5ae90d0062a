/*
 * Persistence contract for ContactPerson children, extending IPDPOChild. Most lookups return one
 * ContactPerson chosen by customer id, customer number, contact person number, function code or
 * name, while list queries cover a customer address or a supplier, and a few void calls update
 * rows. Every method declares ServerArchipelException. Several list methods return raw ArrayList,
 * so element types rest on the caller's casts; getContactPersonsForRA is the only one typed, as a
 * List of ContactPersonDTO.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ContactPerson;
import obvatia.dal.IPDPOChild;
import obvatia.dto.ra.ContactPersonDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

public interface IPDContactPerson extends IPDPOChild<ContactPerson> {
	/**
	 * The cached and uncached variants share the same signatures. Each has an overload that adds a
	 * nonOnceOnly flag, and the two-argument forms omit it.
	 */
	ArrayList getInfoCollectionCache(long customerId, long customerAddressId) throws ServerArchipelException;
	ArrayList getInfoCollectionCache(long customerId, long customerAddressId, boolean nonOnceOnly) throws ServerArchipelException;
	ArrayList getInfoCollection(long customerId, long customerAddressId) throws ServerArchipelException;
	ArrayList getInfoCollection(long customerId, long customerAddressId, boolean nonOnceOnly) throws ServerArchipelException;


    ContactPerson getInvoiceContactPerson(long customerId) throws ServerArchipelException;

	ContactPerson getFirstContactPersonForFunctionCode(long customerId, String functionCode) throws ServerArchipelException;

    ArrayList loadAllForSupplier(long supplierId) throws ServerArchipelException;

	ContactPerson getFirstContactPersonForCustomer(long customerId) throws ServerArchipelException;

	ContactPerson getLastContactPersonForCustomer(long customerId) throws ServerArchipelException;

    /**
     * displaySuspended is an int rather than a boolean, as is showUnEntered in
     * existsContactPersonOverview, so the values they accept are not fixed by the signature.
     */
    ArrayList getContactPersonOverview(long customerNumber, int displaySuspended) throws ServerArchipelException;

	boolean existsContactPersonOverview(long customerId, int showUnEntered) throws ServerArchipelException;

    ContactPerson getContactPersonForPHSFibuExport(long customerId) throws ServerArchipelException;

	boolean canInactivateContactPerson(long customerAddressId) throws ServerArchipelException;

	ContactPerson getContactPersonForContactPersonNumberAndCustomerNumber(long contactPersonNumber, long customerNumber) throws ServerArchipelException;

	/**
	 * Both uncheck methods take the same pair, a customerAddressId and an otherCustomerId, and
	 * return nothing, so their effect shows only through later loads.
	 */
	void uncheckAllOtherInvoiceContactPersons(long customerAddressId, long otherCustomerId) throws ServerArchipelException;

	void uncheckAllOtherStatementContactPersons(long customerAddressId, long otherCustomerId) throws ServerArchipelException;

	void updateContactPerson(long contactPersonId, String crCustomerName, String crCustomerPhone, String crCustomerEmail) throws ServerArchipelException;

	/**
	 * contactPerson is passed as a String next to the isCPNumber flag, and the caller supplies
	 * both customerNumber and customerId.
	 */
	ContactPerson getContactPersonForCPNumberOrCPNameAndCustomerNumber(long customerNumber, String contactPerson, boolean isCPNumber, long customerId) throws ServerArchipelException;
	
	/**
	 * Unlike the other single lookups, this one takes an int number and a plantId instead of a
	 * customer id.
	 */
	ContactPerson loadContactPersonByNumber(int number, long plantId) throws ServerArchipelException;

    /**
     * Takes a whole list of customer ids in one call and returns typed DTOs instead of
     * ContactPerson objects.
     */
    List<ContactPersonDTO> getContactPersonsForRA(List<Long> customerIds) throws ServerArchipelException;

	ContactPerson getStatementContactPerson(long customerId) throws ServerArchipelException;

	ContactPerson getInvoiceCPWhenStatementCPNotFound(long customerId) throws ServerArchipelException;

	String getEmailForInvoiceContactPerson(long customerId) throws ServerArchipelException;


}
