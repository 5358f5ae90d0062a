/*
 * Declares persistence for the printers of workstations, adding one load by workstation.
 */
package obvatia.dal.applicationaccess;

import java.util.List;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the printers of workstations (PRINTERPERWORKSTATION).
 */
public interface IPDPrinterPerWorkstation extends IPersistenceDelegate<PrinterPerWorkstation> {

	/**
	 * Returns the printers of the workstation whose id is given as a typed List.
	 */
	List<PrinterPerWorkstation> loadAll(long workstationID) throws ServerArchipelException;
}
