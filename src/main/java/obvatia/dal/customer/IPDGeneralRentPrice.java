package obvatia.dal.customer;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for general rent price records.
 */
public interface IPDGeneralRentPrice extends IPersistenceDelegateBasic {


}
