package obvatia.dal.garment;

import java.util.Hashtable;
import obvatia.bl.garment.SQStockCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSQStockCharge extends IPersistenceDelegate<SQStockCharge> {

	// e.g. sqStockChargeQuantity = pdSQStockCharge.getQuantityToInvoice();
	double getQuantityToInvoice() throws ServerArchipelException;

	// e.g. Hashtable stockChargeQuantityPerBU = pdSQStockCharge.getQuantityToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), session.getCurrentBusinessUnit().getID
	Hashtable getQuantityToInvoiceForCustomer(long arg0, long arg1) throws ServerArchipelException;
}
