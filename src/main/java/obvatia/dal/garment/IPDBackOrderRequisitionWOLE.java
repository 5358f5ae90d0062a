package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderRequisitionWOLE;
import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBackOrderRequisitionWOLE extends IPersistenceDelegate<BackOrderRequisitionWOLE> {

	// e.g. ArrayList<Long> backOrderExecutionWOLEIDList = pdBackOrderRequisitionWOLE.getBackOrderExecutionWOLEIDs(preq.getID());
	ArrayList<Long> getBackOrderExecutionWOLEIDs(long arg0) throws ServerArchipelException;
}
