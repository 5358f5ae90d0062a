/*
 * Declares no methods beyond the generic persistence contract for ARTransactionShadow.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransactionShadow;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDARTransactionShadow extends IPersistenceDelegate<ARTransactionShadow> {

}
