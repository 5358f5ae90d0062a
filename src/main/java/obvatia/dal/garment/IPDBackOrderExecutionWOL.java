package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBackOrderExecutionWOL extends IPersistenceDelegate<BackOrderExecutionWOL> {

	// e.g. List<BackOrderExecutionWOL> replBOEList = pdBackOrderExecutionWOL.getReplenishmentBOExecutionsForPOLD(purchaseOrderLineDetailID);
	List<BackOrderExecutionWOL> getReplenishmentBOExecutionsForPOLD(long arg0) throws ServerArchipelException;

	// e.g. pdBackOrderExecutionWOL.updateBOEWOLQuantity(replBOE.getID(), -cancelledBOEQty);
	void updateBOEWOLQuantity(long arg0, int arg1) throws ServerArchipelException;

	// e.g. pdBackOrderExecutionWOL.getBOExecutionForWOL(originalReplWOL.getID()));
	List<BackOrderExecutionWOL> getBOExecutionForWOL(long arg0) throws ServerArchipelException;

	// e.g. List<BackOrderExecutionWOL> originalBOExecutions = pdBackOrderExecutionWOL.loadAll(originalBO.getID());
	List<BackOrderExecutionWOL> loadAll(long arg0) throws ServerArchipelException;

	// e.g. newBOE.setSequenceNumber(pdBackOrderExecutionWOL.getNextBOExecutionSequence(newBO.getID()));
	int getNextBOExecutionSequence(long arg0) throws ServerArchipelException;
}
