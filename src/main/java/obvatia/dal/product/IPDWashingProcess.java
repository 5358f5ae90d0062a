/*
 * Persistence contract for WashingProcess, declaring nothing beyond the generic
 * IPersistenceDelegate methods.
 */
package obvatia.dal.product;

import obvatia.bl.product.WashingProcess;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWashingProcess extends IPersistenceDelegate<WashingProcess> {

}
