/*
 * Batch color persistence contract; beyond the typed base operations it declares one call that
 * maps selection criteria to a single BatchColor.
 */
package obvatia.dal.pwb;

import obvatia.util.SelectionCriteria;

import obvatia.bl.pwb.BatchColor;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBatchColor extends IPersistenceDelegate<BatchColor> {

	// e.g. batch.setBatchColor(pdBatchColor.getNextBatchColor(null));
	BatchColor getNextBatchColor(SelectionCriteria selectionCriteria) throws ServerArchipelException;

}
