/*
 * Residential rent persistence, adding one call that moves a customer's rents from one business
 * unit id to another.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ResidentialRent;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDResidentialRent extends IPersistenceDelegate<ResidentialRent> {

	// e.g. pdResidentialRent.updateResidentialRentBU(customer.getID(), fromBU.getID(), toBU.getID());
	void updateResidentialRentBU(long customerID, long fromBusinessUnitID, long toBusinessUnitID) throws ServerArchipelException;

}
