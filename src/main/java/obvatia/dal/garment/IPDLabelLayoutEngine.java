package obvatia.dal.garment;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.LabelLayoutEngine;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLabelLayoutEngine extends IPersistenceDelegate<LabelLayoutEngine> {

	// e.g. long customerID = pdLabelLayoutEngine.getORSCustomer(ui);
	long getORSCustomer(UniqueItemPool arg0) throws ServerArchipelException;

	// e.g. labelLayoutID = pdLabelLayoutEngine.getORSLabelLayoutID(ui, plpc);
	long getORSLabelLayoutID(UniqueItemPool arg0, ProductListPerCustomer arg1) throws ServerArchipelException;

	// e.g. String labelCode = pdLabelLayoutEngine.getInterfaceCode(printQueue.getLabelLayout().getID(), printQueue.getBusinessUnit().getID(), labelPrinter.getLabelPrintEng
	String getInterfaceCode(long arg0, long arg1, long arg2) throws ServerArchipelException;
}
