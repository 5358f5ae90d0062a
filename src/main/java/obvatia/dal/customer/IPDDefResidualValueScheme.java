package obvatia.dal.customer;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for def residual value scheme records.
 */
public interface IPDDefResidualValueScheme extends IPersistenceDelegateBasic {


}
