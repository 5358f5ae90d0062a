package obvatia.bl.wof;

import obvatia.dto.wof.response.UniqueItemIssueResponseDTO;
import obvatia.dto.wof.response.WorkOrderResponseDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * The mobile/web tier's start of work-order fulfilment: the work order and the scanned ID code are
 * validated before a garment is issued on it.
 */
public interface IWorkOrderFulfillmentMgr {

	/**
	 * Looks up and checks the work order by its number, not by its ID.
	 */
	public WorkOrderResponseDTO validateWorkOrder(long workOrderNumber) throws ServerArchipelException;

	/**
	 * Checks a scanned ID code against one work order line for issue from unique stock; srgID is
	 * passed on as given.
	 */
	public UniqueItemIssueResponseDTO validateIdCodeForIssueGarmentFromUniqueStock(String idCode, long workOrderLineID, long srgID,
			long workOrderID) throws ServerArchipelException;

	/**
	 * For non-unique stock only the work order is given, not a line.
	 */
	public UniqueItemIssueResponseDTO validateIdCodeForIssueGarmentFromNotUniqueStock(String idCode, long workOrderID)
			throws ServerArchipelException;

	/**
	 * In WorkOrderFulfillmentMgr this is the only call run in a transaction marked to commit.
	 */
	public UniqueItemIssueResponseDTO issueGarmentFromUniqueStock(long uniqueItemID, long workOrderLineID, long workOrderID)
			throws ServerArchipelException;
}
