package obvatia.dal.garment;

import obvatia.bl.billing.InvoiceHeader;
import java.sql.Date;
import obvatia.dto.DTONumber;
import java.util.List;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.wof.WorkOrderValidationInfoDTO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWorkOrder extends IPersistenceDelegate<WorkOrder> {

	// e.g. woReplenishment = pdWorkOrder.createWOReplenishment(woReplenishment);
	WorkOrder createWOReplenishment(WorkOrder arg0) throws ServerArchipelException;

	// e.g. ArrayList lst = pdWorkOrder.getCollectionForLeanliftExport(poWO);
	ArrayList getCollectionForLeanliftExport(long[] arg0) throws ServerArchipelException;

	// e.g. WorkOrder woReplenishment = pdWorkOrder.getReplenishmentWorkOrderNew(stockRoomID, -1L, false, false);
	WorkOrder getReplenishmentWorkOrderNew(long arg0, long arg1, boolean arg2, boolean arg3) throws ServerArchipelException;

	// e.g. WorkOrderValidationInfoDTO workOrderValidationInfo = pdWorkOrder.getWorkOrderValidationInfo(workOrderNumber);
	WorkOrderValidationInfoDTO getWorkOrderValidationInfo(long arg0) throws ServerArchipelException;

	// e.g. if(!pdWorkOrder.hasOpenWOL(workOrderID) && pdWorkOrder.hasApprovedWOL(workOrderID))
	boolean hasApprovedWOL(long arg0) throws ServerArchipelException;

	// e.g. if(!pdWorkOrder.hasOpenWOL(workOrderID) && pdWorkOrder.hasApprovedWOL(workOrderID))
	boolean hasOpenWOL(long arg0) throws ServerArchipelException;

	// e.g. pdWorkOrder.loadWODataAfterApproval(wo, languageID);
	void loadWODataAfterApproval(WorkOrder arg0, long arg1) throws ServerArchipelException;

	// e.g. pdWorkOrder.updateWorkOrderDeliverFromToStock(workOrderID, dlvfrom);
	void updateWorkOrderDeliverFromToStock(long arg0, long arg1) throws ServerArchipelException;

	// e.g. pdWorkOrder.updateWorkOrderStatus(wo);
	void updateWorkOrderStatus(WorkOrder arg0) throws ServerArchipelException;

	// e.g. pdWorkOrder.updateWorkOrderStatusToApproved(workOrderID);
	void updateWorkOrderStatusToApproved(long arg0) throws ServerArchipelException;


	/** Sum of the theoretical weight of the order's lines. */
	double getSalesOrderLinesWeight(long workOrderID) throws ServerArchipelException;

	/** Price per weight unit of the order's delivery term valid on date for the weight given. */
	double getDeliveryTermUnitPrice(long workOrderID, double weight, java.sql.Date date) throws ServerArchipelException;

	/** Sum of the order's line amounts (or discounts), of the garment lines or of their emblems. */
	double getSalesOrderLinesTotal(long workOrderID, boolean discounts, boolean emblems) throws ServerArchipelException;

	// e.g. ArrayList outstandingWO = pdWorkOrder.getOutstandingWorkOrders(customer.getID(), fromBU.getID());
	ArrayList getOutstandingWorkOrders(long arg0, long arg1) throws ServerArchipelException;

	// e.g. pdWorkOrder.updateOpportunity(workOrderGenerationResult.getWorkOrderList(), dtoGen.getOpportunity());
	void updateOpportunity(List<WorkOrder> arg0, String arg1) throws ServerArchipelException;

	// e.g. wo.setPlantDepartment(pdWorkOrder.getPlantDepartmentIDForWebWorkOrder(wo.getBusinessUnit().getID(), session.getWorkstation().getID()));
	obvatia.bl.plant.PlantDepartment getPlantDepartmentIDForWebWorkOrder(long arg0, long arg1) throws ServerArchipelException;

	// e.g. pdWorkOrder.updateWOApprovedByWEBSupervisor(wo, webUser.getLoginName());
	void updateWOApprovedByWEBSupervisor(WorkOrder arg0, String arg1) throws ServerArchipelException;

	// e.g. boolean isPickingStockDeliver = pdWorkOrder.isStockroomRegisterPickingFlag(workOrder.getID(), "REGISTERPICKINGFORSTOCKDELIVER");
	boolean isStockroomRegisterPickingFlag(long arg0, String arg1) throws ServerArchipelException;

	// e.g. stockRoomLocations = pdWorkOrder.getPickedLocationsForWorkOrder(workOrderLine.getWorkOrder().getID(),
	ArrayList<Long> getPickedLocationsForWorkOrder(long arg0, int arg1) throws ServerArchipelException;

	// e.g. ArrayList<DTONumber> data = pdWorkOrder.getWorkOrdersForPrintPickOrdersProcess(plantProcess.getPlant().getID(), maxCreationTimestamp);
	ArrayList<DTONumber> getWorkOrdersForPrintPickOrdersProcess(long arg0, Timestamp arg1) throws ServerArchipelException;

	// e.g. boolean newWO = pdWorkOrder.getNewWorkOrdersForWearer(currentWearer.getID()).isEmpty() ? false : true;
	List<WorkOrder> getNewWorkOrdersForWearer(long arg0) throws ServerArchipelException;

	// e.g. if(newWO || pdWorkOrder.existsInProgressWorkOrdersForWearer(currentWearer.getID())){
	boolean existsInProgressWorkOrdersForWearer(long arg0) throws ServerArchipelException;

	// e.g. orders = pdWorkOrder.getAllOrdersToLinkToRouteStatusControl(stop.getCustomer().getID(),
	List<WorkOrder> getAllOrdersToLinkToRouteStatusControl(long arg0, long arg1, long arg2, Date arg3) throws ServerArchipelException;

	// e.g. pdWorkOrder.setLinesToInvoiced(processedInvoiceEntities.getSalesAndCreditNotesInvoiced(), invoiceHeader);
	void setLinesToInvoiced(ArrayList<WorkOrder> arg0, InvoiceHeader arg1) throws ServerArchipelException;

	// e.g. if (!(wo.isDriverSales() || (wo.getOrigin() == 6 && wo.getMountingOrder() == null && pdWorkOrder.isSalesNoteFromTruckLoad(wo.getID())))) {
	boolean isSalesNoteFromTruckLoad(long arg0) throws ServerArchipelException;
}
