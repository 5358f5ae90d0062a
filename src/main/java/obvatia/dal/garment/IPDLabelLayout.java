package obvatia.dal.garment;

import obvatia.bl.garment.LabelLayout;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLabelLayout extends IPersistenceDelegate<LabelLayout> {

	// e.g. long labelLayoutID = pdLabelLayout.getLayoutForReprintLabels(nextID);
	long getLayoutForReprintLabels(long arg0) throws ServerArchipelException;

	// e.g. printQueue.getLabelLayout().setLabelType(pdLabelLayout.getLabelLayoutType(printQueue.getLabelLayout().getID()));
	int getLabelLayoutType(long arg0) throws ServerArchipelException;
}
