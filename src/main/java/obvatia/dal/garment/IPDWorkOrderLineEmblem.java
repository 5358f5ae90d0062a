/*
 * Declares the persistence contract for emblems on work order lines, extending IPDPOChild typed to
 * WorkOrderLineEmblem. Every added method throws ServerArchipelException. The methods mix per-line
 * checks and quantities with a lookup by work order id and a batched lookup over many ids.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.dto.wof.response.WorkOrderFulfillmentEmblemDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;
import java.util.Map;

public interface IPDWorkOrderLineEmblem extends obvatia.dal.IPDPOChild<WorkOrderLineEmblem> {

	public boolean existsEmblemsDirectEmbroidery(long workOrderLineId) throws ServerArchipelException;

	List<WorkOrderLineEmblem> loadAllWO(long workOrderId) throws ServerArchipelException;
	
	long getBackOrderQtyForWOLE(long workOrderLineId) throws ServerArchipelException;
	
	WorkOrder getWorkOrderOriginAndStockRoom(long workOrderId) throws ServerArchipelException;
	
	int getOrderedQuantity(long workOrderLineId)  throws ServerArchipelException;

	boolean existEmblemsForWorkOrderLine(long workOrderLineId) throws ServerArchipelException;

	/**
	 * greaterList carries many ids in one call, and the results come back grouped under Long keys.
	 */
	Map<Long, List<WorkOrderFulfillmentEmblemDTO>> getWorkOrderLineEmblems(List<Long> greaterList) throws ServerArchipelException;
	
}
