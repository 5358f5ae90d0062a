package obvatia.bl.webservices.rest.inwatec;

import obvatia.bl.webservices.rest.IRestApiMgr;

import obvatia.dto.inwatec.DTOPackingNoteInwatecRequest;
import obvatia.exceptions.ServerArchipelException;

/**
 * Remote interface of the Inwatec packing system's REST calls: packing priority list and packing status.
 */
public interface IInwatecInterfaceMgr extends IRestApiMgr {

	/**
	 * Returns the priority list as a string, for one plant and one packing department code.
	 */
	String getPackingPriorityList(String plantCode, String packingDepartmetCode) throws ServerArchipelException;

	/**
	 * Sends the packing status of a packing note; the answer comes back as a string.
	 */
	String setPackingStatus(DTOPackingNoteInwatecRequest dtoPackingResponse) throws ServerArchipelException;
}
