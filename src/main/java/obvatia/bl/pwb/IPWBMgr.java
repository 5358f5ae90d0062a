package obvatia.bl.pwb;

import obvatia.callback.CallbackObject;
import obvatia.dto.ra.ProductCountsDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote interface of the residential (private wash) manager, as the client and the REST printing
 * API call it.
 */
public interface IPWBMgr {

	/**
	 * A Long so callers can pass null. The implementation then answers with an empty list.
	 */
	ArrayList<String> getOutscanWorkstationsCodes(Long clientDelNoteID) throws ServerArchipelException;

	/**
	 * The log destination and process job ID are passed through unchanged. progress is handed on
	 * with them.
	 */
	void ragInBatchResidential(CallbackObject progress, RagInBatchResidentialSelectionDTO selectionDTO, int settingLogDestination, long absLogProcessJobID)
			throws ServerArchipelException;

	/**
	 * cdnIDlist is the set of client delivery notes the scanned item is checked against.
	 */
	UniqueResidentialItem getURIForScan(String idCode, List<Long> cdnIDlist) throws ServerArchipelException;

	int getResidentialInscans(List<Long> cdnIDlist) throws ServerArchipelException;

	List<ProductCountsDTO> getResidentialScansForCdnList(List<Long> cdnIDlist, long languageID) throws ServerArchipelException;
}
