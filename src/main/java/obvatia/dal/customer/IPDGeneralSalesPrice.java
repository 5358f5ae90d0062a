package obvatia.dal.customer;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for general sales price records.
 */
public interface IPDGeneralSalesPrice extends IPersistenceDelegateBasic {


}
