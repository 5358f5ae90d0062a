package obvatia.dal.garment;

import java.util.Hashtable;
import obvatia.bl.garment.SQStockCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSQStockCharge extends IPersistenceDelegate<SQStockCharge> {

	double getQuantityToInvoice() throws ServerArchipelException;

	Hashtable getQuantityToInvoiceForCustomer(long arg0, long arg1) throws ServerArchipelException;
}
