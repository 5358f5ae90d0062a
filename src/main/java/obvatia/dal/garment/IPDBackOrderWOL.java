package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderWOL;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBackOrderWOL extends IPersistenceDelegate<BackOrderWOL> {

	// e.g. BackOrderWOL bo = pdBackOrderWOL.getBackOrderWOL(workOrderLine.getID());
	BackOrderWOL getBackOrderWOL(long arg0) throws ServerArchipelException;

	// e.g. pdBackOrderWOL.updateBOWOLQuantity(bo.getID(), -issued);
	void updateBOWOLQuantity(long arg0, int arg1) throws ServerArchipelException;
}
