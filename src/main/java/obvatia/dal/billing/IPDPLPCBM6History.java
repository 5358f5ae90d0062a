/*
 * Declares a typed persistence delegate for PLPCBM6History rows and adds no methods.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.PLPCBM6History;
import obvatia.dal.IPersistenceDelegate;

public interface IPDPLPCBM6History extends IPersistenceDelegate<PLPCBM6History> {

}
