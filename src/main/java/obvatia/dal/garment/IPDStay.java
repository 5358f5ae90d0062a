package obvatia.dal.garment;

import obvatia.bl.garment.Stay;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStay extends IPersistenceDelegate<Stay> {

	// e.g. long stayID = pdStay.getStayForPrintLabels();
	long getStayForPrintLabels() throws ServerArchipelException;

	// e.g. bt.setStay(new Stay(pdStay.getStayID(6, 40)));
	long getStayID(int arg0, int arg1) throws ServerArchipelException;

}
