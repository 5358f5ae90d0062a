/*
 * Sort session location persistence; only the typed base operations.
 */
package obvatia.dal.pwb;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.pwb.LTXSortSessionLocation;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLTXSortSessionLocation extends IPersistenceDelegate<LTXSortSessionLocation> {

}
