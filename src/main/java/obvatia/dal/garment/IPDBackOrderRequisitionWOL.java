package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderRequisitionWOL;
import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBackOrderRequisitionWOL extends IPersistenceDelegate<BackOrderRequisitionWOL> {

	// e.g. ArrayList<Long> backOrderExecutionWOLIDList = pdBackOrderRequisitionWOL.getBackOrderExecutionWOLIDs(preq.getID());
	ArrayList<Long> getBackOrderExecutionWOLIDs(long arg0) throws ServerArchipelException;
}
