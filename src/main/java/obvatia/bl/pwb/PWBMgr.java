package obvatia.bl.pwb;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.dal.AbsTransactional;
import obvatia.bl.GenericManager;
import obvatia.dal.pwb.IPDClientDeliveryNoteOutscan;
import obvatia.exceptions.ServerArchipelException;

/**
 * Manager of the residential (private wash) part for the client and the REST printing API.
 */
@Service
@AbsTransactional
@Scope("prototype")
public class PWBMgr extends GenericManager {

	private IPDClientDeliveryNoteOutscan pdClientDeliveryNoteOutscan;

	/**
	 * The codes of the workstations at which the items of the client delivery note were scanned out
	 * (each once); empty when none is known.
	 */
	public ArrayList<String> getOutscanWorkstationsCodes(Long clientDelNoteID) throws ServerArchipelException {
		if (clientDelNoteID == null) {
			return new ArrayList<>();
		}
		return pdClientDeliveryNoteOutscan.getOutscanWorkstationsCodes(clientDelNoteID);
	}
}
