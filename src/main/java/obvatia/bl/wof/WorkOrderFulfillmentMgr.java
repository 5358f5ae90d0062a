/*
 * Each call fetches a fresh delegate bean through Main.getBean, passes its arguments straight
 * through and returns the delegate's result unchanged. Exceptions from the delegates propagate to
 * the caller. The three validation calls go to WorkOrderFulfillmentValidator, and only the issue
 * call carries the commit annotation.
 */
package obvatia.bl.wof;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.dto.wof.response.UniqueItemIssueResponseDTO;
import obvatia.dto.wof.response.WorkOrderResponseDTO;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Thin transactional facade of work-order fulfilment (WorkOrderFulfillmentValidator) for the
 * mobile/web tier: each method makes the validator inside the call.
 */
@Service
@Scope("prototype")
public class WorkOrderFulfillmentMgr extends GenericManager implements IWorkOrderFulfillmentMgr {

	/**
	 * The validator is fetched on each call, so this manager keeps no instance between calls.
	 */
	@Override
	public WorkOrderResponseDTO validateWorkOrder(long workOrderNumber) throws ServerArchipelException {
		return Main.getBean(WorkOrderFulfillmentValidator.class).validateWorkOrder(workOrderNumber);
	}

	@Override
	public UniqueItemIssueResponseDTO validateIdCodeForIssueGarmentFromUniqueStock(String idCode, long workOrderLineID, long srgID,
			long workOrderID) throws ServerArchipelException {
		return Main.getBean(WorkOrderFulfillmentValidator.class).validateIdCodeForIssueGarmentFromUniqueStock(idCode, workOrderLineID, srgID,
				workOrderID);
	}

	@Override
	public UniqueItemIssueResponseDTO validateIdCodeForIssueGarmentFromNotUniqueStock(String idCode, long workOrderID)
			throws ServerArchipelException {
		return Main.getBean(WorkOrderFulfillmentValidator.class).validateIdCodeForIssueGarmentFromNotUniqueStock(idCode, workOrderID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public UniqueItemIssueResponseDTO issueGarmentFromUniqueStock(long uniqueItemID, long workOrderLineID, long workOrderID)
			throws ServerArchipelException {
		return Main.getBean(WOFRelatedInfoProcessing.class).issueGarmentFromUniqueStock(uniqueItemID, workOrderLineID, workOrderID);
	}
}
