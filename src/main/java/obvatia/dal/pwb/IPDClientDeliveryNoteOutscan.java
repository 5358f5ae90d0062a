package obvatia.dal.pwb;

import java.util.ArrayList;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Read-only look-ups about the outscan of client delivery notes (residential items).
 */
public interface IPDClientDeliveryNoteOutscan extends IPersistenceDelegateBasic {

	/** The distinct codes of the scan stations (workstations) where items of the note were scanned out. */
	ArrayList<String> getOutscanWorkstationsCodes(long clientDelNoteID) throws ServerArchipelException;
}
