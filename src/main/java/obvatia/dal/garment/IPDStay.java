package obvatia.dal.garment;

import obvatia.bl.garment.Stay;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Stays (STAY): where a garment is, as a stay type with a stay number within the type.
 */
public interface IPDStay extends IPersistenceDelegate<Stay> {

	/** The stay of newly labelled OR items: stay type 1 (stock), number 10 (in stock); -1 if none. */
	long getStayForPrintLabels() throws ServerArchipelException;

	/** The id of the stay of the type and number, or -1. */
	long getStayID(int stayType, int stayNumber) throws ServerArchipelException;
}
