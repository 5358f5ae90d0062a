package obvatia.bl.pwb;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.dal.AbsTransactional;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.callback.CallbackObject;
import obvatia.dto.ra.ProductCountsDTO;
import obvatia.dal.pwb.IPDClientDeliveryNoteOutscan;
import obvatia.exceptions.ServerArchipelException;

/**
 * Manager of the residential (private wash) part for the client and the REST printing API.
 */
@Service
@AbsTransactional
@Scope("prototype")
public class PWBMgr extends GenericManager implements IPWBMgr {

	private IPDClientDeliveryNoteOutscan pdClientDeliveryNoteOutscan;

	/**
	 * The codes of the workstations at which the items of the client delivery note were scanned out
	 * (each once); empty when none is known.
	 */
	public ArrayList<String> getOutscanWorkstationsCodes(Long clientDelNoteID) throws ServerArchipelException {
		// A null ID answers with a new empty list without calling the PD.
		if (clientDelNoteID == null) {
			return new ArrayList<>();
		}
		// Returns whatever the PD gives back for this ID.
		return pdClientDeliveryNoteOutscan.getOutscanWorkstationsCodes(clientDelNoteID);
	}

	/** Rags the residential items of the selection in one batch. */
	@AbsTransactional(doCommit = true)
	public void ragInBatchResidential(CallbackObject progress, RagInBatchResidentialSelectionDTO selectionDTO, int settingLogDestination, long absLogProcessJobID)
			throws ServerArchipelException {
		// The service bean is looked up on every call rather than kept in a field.
		Main.getBean(RagInBatchResidentialService.class).ragInBatchResidential(progress, selectionDTO, settingLogDestination, absLogProcessJobID);
	}

	/** The scanned residential item with its flags and client, checked against the client delivery notes. */
	public UniqueResidentialItem getURIForScan(String idCode, List<Long> cdnIDlist) throws ServerArchipelException {
		// All three scan lookups delegate to a ResidentialDeliveryScanningProcess bean, looked up
		// on each call.
		return Main.getBean(ResidentialDeliveryScanningProcess.class).getURIForScan(idCode, cdnIDlist);
	}

	public int getResidentialInscans(List<Long> cdnIDlist) throws ServerArchipelException {
		return Main.getBean(ResidentialDeliveryScanningProcess.class).getResidentialInscans(cdnIDlist);
	}

	public List<ProductCountsDTO> getResidentialScansForCdnList(List<Long> cdnIDlist, long languageID) throws ServerArchipelException {
		return Main.getBean(ResidentialDeliveryScanningProcess.class).getResidentialScansForCdnList(cdnIDlist, languageID);
	}
}
