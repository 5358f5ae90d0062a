package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for local print servers (LOCALPRINTSERVER) that print forms for workstations.
 */
public interface IPDLocalPrintServer extends IPersistenceDelegate<LocalPrintServer> {

	/** The code of the plant of the local print server with this code, null when unknown. */
	String getPlantFromLocalPrintServer(String localPrintServerCode) throws ServerArchipelException;

	/** Whether any workstation uses the local print server with this code. */
	boolean isLocalPrintServerLinkedToWorkstations(String localPrintServerCode) throws ServerArchipelException;
}
