package obvatia.dal.customer;

import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for general insurance price records.
 */
public interface IPDGeneralInsurancePrice extends IPersistenceDelegate<GeneralInsurancePrice> {


}
