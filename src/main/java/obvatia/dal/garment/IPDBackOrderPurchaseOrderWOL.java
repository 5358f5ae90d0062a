package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderPurchaseOrderWOL;
import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBackOrderPurchaseOrderWOL extends IPersistenceDelegate<BackOrderPurchaseOrderWOL> {

	// e.g. pdBackOrderPurchaseOrderWOL.createBackOrderPurchaseWOLForPreqExecutionList(pold.getID(), backOrderExecutionWOLIDList);
	void createBackOrderPurchaseWOLForPreqExecutionList(long arg0, ArrayList<Long> arg1) throws ServerArchipelException;
}
