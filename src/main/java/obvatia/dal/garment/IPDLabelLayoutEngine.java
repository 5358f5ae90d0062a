/*
 * Persistence delegate contract for LabelLayoutEngine, adding queries that take a UniqueItemPool
 * and return long IDs. The layout ID query also takes a ProductListPerCustomer.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.LabelLayoutEngine;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLabelLayoutEngine extends IPersistenceDelegate<LabelLayoutEngine> {

	long getORSCustomer(UniqueItemPool ui) throws ServerArchipelException;

	long getORSLabelLayoutID(UniqueItemPool ui, ProductListPerCustomer plpc) throws ServerArchipelException;

	/**
	 * Takes three separate IDs (layout, business unit and print engine) and returns a String
	 * rather than an ID.
	 */
	String getInterfaceCode(long labelLayoutID, long businessUnitID, long labelPrintEngineID) throws ServerArchipelException;
}
