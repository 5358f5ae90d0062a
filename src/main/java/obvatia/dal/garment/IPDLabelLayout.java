/*
 * Persistence delegate contract for LabelLayout with two extra long-keyed queries: one returns a
 * long layout ID and the other an int type.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.LabelLayout;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLabelLayout extends IPersistenceDelegate<LabelLayout> {

	long getLayoutForReprintLabels(long nextID) throws ServerArchipelException;

	int getLabelLayoutType(long labelLayoutID) throws ServerArchipelException;
}
