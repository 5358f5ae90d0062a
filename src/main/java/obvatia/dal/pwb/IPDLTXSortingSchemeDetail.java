/*
 * Sorting scheme detail persistence, with a bulk removal by parent id whose flag decides whether
 * finding no rows is reported.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortingSchemeDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLTXSortingSchemeDetail extends IPersistenceDelegate<LTXSortingSchemeDetail> {

	// e.g. pdLTXSortingSchemeDetail.removeAll(ltxsortingScheme.getID(), false);
	void removeAll(long parentID, boolean throwNoDataFound) throws ServerArchipelException;
}
