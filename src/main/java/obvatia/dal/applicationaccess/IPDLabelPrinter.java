package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for label printers (LABELPRINTER) and their assignment to label layouts per workstation.
 */
public interface IPDLabelPrinter extends IPersistenceDelegate<LabelPrinter> {

	/** The printer configured for the label layout at the workstation, null when none. */
	LabelPrinter getConfiguredLabelPrinter(long labelLayoutID, long workstationID) throws ServerArchipelException;
}
