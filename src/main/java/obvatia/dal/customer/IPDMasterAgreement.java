package obvatia.dal.customer;

import obvatia.bl.customer.MasterAgreement;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for master agreement records.
 */
public interface IPDMasterAgreement extends IPersistenceDelegate<MasterAgreement> {


}
