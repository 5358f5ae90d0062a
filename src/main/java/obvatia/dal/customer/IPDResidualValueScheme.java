package obvatia.dal.customer;

import obvatia.bl.customer.ResidualValueScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for residual value scheme records.
 */
public interface IPDResidualValueScheme extends IPersistenceDelegate<ResidualValueScheme> {


}
