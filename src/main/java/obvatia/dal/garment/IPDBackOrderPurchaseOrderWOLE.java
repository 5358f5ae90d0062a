package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderPurchaseOrderWOLE;
import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBackOrderPurchaseOrderWOLE extends IPersistenceDelegate<BackOrderPurchaseOrderWOLE> {

	// e.g. pdBackOrderPurchaseOrderWOLE.createBackOrderPurchaseWOLEForPreqExecutionList(pold.getID(), backOrderExecutionWOLEIDList);
	void createBackOrderPurchaseWOLEForPreqExecutionList(long arg0, ArrayList<Long> arg1) throws ServerArchipelException;
}
