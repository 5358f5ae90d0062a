/*
 * Extends the IPersistenceDelegate contract for PackContents with two queries driven by criteria:
 * one grouped by product for assembling or packing, and one for label printing whose compressSort
 * flag callers derive from a setting equal to 1.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.PackContents;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDPackContents extends IPersistenceDelegate<PackContents> {

	// e.g. packContents = pdPackContents.getCollectionForAssembleOrPackGroupByProduct(sc);
	ArrayList<PackContents> getCollectionForAssembleOrPackGroupByProduct(SelectionCriteria sc) throws ServerArchipelException;

	// e.g. packContents = pdPackContents.getPackContentForLabelPrinting(sc, ssCompressSortLabelContent == 1);
	ArrayList<PackContents> getPackContentForLabelPrinting(SelectionCriteria sc, boolean compressSort) throws ServerArchipelException;

}
