package obvatia.dal.customer;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for non business day records.
 */
public interface IPDNonBusinessDay extends IPersistenceDelegateBasic {


}
