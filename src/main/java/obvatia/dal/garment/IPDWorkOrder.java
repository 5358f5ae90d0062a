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

	WorkOrder createWOReplenishment(WorkOrder woReplenishment) throws ServerArchipelException;

	ArrayList getCollectionForLeanliftExport(long[] poWO) throws ServerArchipelException;

	WorkOrder getReplenishmentWorkOrderNew(long stockRoomID, long customerID, boolean customerOwned, boolean createIfMissing) throws ServerArchipelException;

	WorkOrderValidationInfoDTO getWorkOrderValidationInfo(long workOrderNumber) throws ServerArchipelException;

	boolean hasApprovedWOL(long workOrderID) throws ServerArchipelException;

	boolean hasOpenWOL(long workOrderID) throws ServerArchipelException;

	void loadWODataAfterApproval(WorkOrder wo, long languageID) throws ServerArchipelException;

	void updateWorkOrderDeliverFromToStock(long workOrderID, long dlvfrom) throws ServerArchipelException;

	void updateWorkOrderStatus(WorkOrder wo) throws ServerArchipelException;

	void updateWorkOrderStatusToApproved(long workOrderID) throws ServerArchipelException;


	/** Sum of the theoretical weight of the order's lines. */
	double getSalesOrderLinesWeight(long workOrderID) throws ServerArchipelException;

	/** Price per weight unit of the delivery term (the order's own when -1) valid on date for the weight given. */
	double getDeliveryTermUnitPrice(long workOrderID, long deliveryTermID, double weight, java.sql.Date date) throws ServerArchipelException;

	/** Sum of the order's line amounts (or discounts), of the garment lines or of their emblems, of one line (all when -1). */
	double getSalesOrderLinesTotal(long workOrderID, long workOrderLineID, boolean discounts, boolean emblems) throws ServerArchipelException;

	ArrayList getOutstandingWorkOrders(long customerID, long fromBUID) throws ServerArchipelException;

	void updateOpportunity(List<WorkOrder> workOrderList, String opportunity) throws ServerArchipelException;

	obvatia.bl.plant.PlantDepartment getPlantDepartmentIDForWebWorkOrder(long businessUnitID, long workstationID) throws ServerArchipelException;

	void updateWOApprovedByWEBSupervisor(WorkOrder wo, String loginName) throws ServerArchipelException;

	boolean isStockroomRegisterPickingFlag(long workOrderID, String flagColumn) throws ServerArchipelException;

	ArrayList<Long> getPickedLocationsForWorkOrder(long workOrderID, int origin) throws ServerArchipelException;

	ArrayList<DTONumber> getWorkOrdersForPrintPickOrdersProcess(long plantID, Timestamp maxCreationTimestamp) throws ServerArchipelException;

	List<WorkOrder> getNewWorkOrdersForWearer(long currentWearerID) throws ServerArchipelException;

	boolean existsInProgressWorkOrdersForWearer(long currentWearerID) throws ServerArchipelException;

	ArrayList<WorkOrder> getAllOrdersToLinkToRouteStatusControl(long customerID, long deliveryPointID, long routeID, Date drivingDate) throws ServerArchipelException;

	/** Sets the order's status from its lines after an issue (in progress or completed) and returns the status ID. */
	long updateWorkOrderStatus(long workOrderID) throws ServerArchipelException;

	void setLinesToInvoiced(ArrayList<WorkOrder> salesAndCreditNotesInvoiced, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	boolean isSalesNoteFromTruckLoad(long woID) throws ServerArchipelException;
}
