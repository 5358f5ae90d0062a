package obvatia.dal.customer;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for mat ordering info records.
 */
public interface IPDMatOrderingInfo extends IPersistenceDelegateBasic {


}
