/*
 * Sorting method persistence; only the typed base operations.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLTXSortingMethod extends IPersistenceDelegate<LTXSortingMethod> {

}
