/*
 * Serves the Inwatec REST calls for the packing priority list and for packing status changes by
 * passing them to an InwatecProcessing bean. A status change is processed first, in its own
 * transaction that the annotation asks to commit. Only after that call returns are the reports
 * printed from its result.
 */
package obvatia.bl.webservices.rest.inwatec;

import obvatia.bl.Main;
import obvatia.bl.webservices.rest.RestApiMgr;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.inwatec.DTOPackingNoteInwatecRequest;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class InwatecInterfaceMgr extends RestApiMgr implements IInwatecInterfaceMgr {

	/** Get packing priority list */
	@Override
	public String getPackingPriorityList(String plantCode, String packingDepartmetCode) throws ServerArchipelException {
		return (Main.getBean(InwatecProcessing.class).getPackingPriorityList(plantCode, packingDepartmetCode));
	}

	/** Set packing status, then print the reports */
	@Override
	public String setPackingStatus(DTOPackingNoteInwatecRequest dtoPackingResponse) throws ServerArchipelException {
		DTOPackingNoteProcessResult res;
		// Calls through the Spring bean rather than this, so the call passes through the proxy and
		// the transaction settings on processPackingStatus take effect; a plain self-call would
		// bypass them.
		res = Main.getBean(InwatecInterfaceMgr.class).processPackingStatus(dtoPackingResponse);
		// Runs outside processPackingStatus, after its transaction has ended, so a printing error
		// is raised after the status change has already been committed.
		Main.getBean(InwatecProcessing.class).printReports(res, dtoPackingResponse);
		return (res.getResponseMessage());
	}

	/** Set packing status in a new, committed transaction */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public DTOPackingNoteProcessResult processPackingStatus(DTOPackingNoteInwatecRequest dtoPackingResponse)
			throws ServerArchipelException {
		return (Main.getBean(InwatecProcessing.class).setPackingStatus(dtoPackingResponse));
	}
}
