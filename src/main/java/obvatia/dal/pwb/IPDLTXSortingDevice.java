/*
 * Sorting device persistence; only the typed base operations.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortingDevice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLTXSortingDevice extends IPersistenceDelegate<LTXSortingDevice> {

}
