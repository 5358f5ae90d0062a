package obvatia.bl.garment;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.bl.scan.ScheduledProcessRunnerWithLog;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dto.garment.DTOGarmentDispenserInitialUpload;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Business operations on wearers, their employments and lockers, work orders and sales orders.
 */
@Service
@Scope("prototype")
public class GarmentService extends GenericService {


	/**
	 * Approves one work order: it takes the delivery source, start of rent, reason code and
	 * discount given, reserves the stock of each line (when a reservation helper is given) and
	 * stores the order with the new status. Returns false when the order is no longer open.
	 */
	public boolean approveOneWorkOrder(ProxyCallbackProgressListener proxyPL, WorkOrder wo, long deliverFrom, int startRent,
			ReasonCode reasonCode, boolean salesPriceDefined, double discount, boolean generatePO, boolean skipReasonCode,
			Date startRentDate, Status status, IWorkOrderLineReserver reserve, int useAutomProcIntPO,
			IPricesPDHelper pdPrices, boolean hasExtendedCustomerService) throws ServerArchipelException {
		pdWorkOrder().loadInfo(wo);
		// Only orders that still have open lines not yet approved are approved; an order approved
		// by the customer (as most generated orders are) is approved here while such lines remain.
		if (!pdWorkOrder().hasOpenWOL(wo.getID())) {
			return false;
		}
		wo.setDeliverFrom(deliverFrom);
		wo.setStartRentFrom(startRent);
		if (startRentDate != null) {
			wo.setStartRentDate(startRentDate);
		}
		if (!skipReasonCode && reasonCode != null) {
			wo.setReasonCode(reasonCode);
		}
		if (salesPriceDefined) {
			wo.setDiscountPercentage(discount);
		}
		wo.setApprovedByCustomer(true);
		wo.setStatus(status);
		ArrayList lines = pdWorkOrderLine().loadAll(wo.getID(), false);
		if (lines != null && reserve != null) {
			Iterator it = lines.iterator();
			while (it.hasNext()) {
				WorkOrderLine wol = (WorkOrderLine) it.next();
				reserve.makeWorkOrderLineReservation(wol, wo, false);
			}
		}
		pdWorkOrder().updateWorkOrderStatus(wo);
		pdWorkOrder().updateWorkOrderDeliverFromToStock(wo.getID(), deliverFrom);
		pdWorkOrder().updateWorkOrderStatusToApproved(wo.getID());
		return true;
	}

	/**
	 * Stores the wearer with its employments in one transaction; employments flagged 'U' are
	 * stored, so lockers taken away are released.
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void updateWearerAndLockerOnTrans(Wearer wearer, boolean createGDTransactions, boolean changeWearerNumber,
			boolean storeEmployments, boolean checkLockers) throws ServerArchipelException {
		pdWearer().storeInfo(wearer);
		if (!storeEmployments || wearer.getWearerEmployments() == null) {
			return;
		}
		Iterator it = wearer.getWearerEmployments().iterator();
		while (it.hasNext()) {
			WearerEmployment we = (WearerEmployment) it.next();
			if (we.getDbFlag() == 'U') {
				pdWearerEmployment().storeInfo(we);
				if (createGDTransactions) {
					pdWearerEmployment().createGDTransactionsForChangeWearer(we);
				}
			}
		}
	}

	/**
	 * Deletes a wearer employment with its inventory, and the wearer too when no other employment
	 * is left and deleteWearer is set.
	 */
	public void deleteWearerEmploymentAndWearer(long wearerEmploymentID, boolean deleteWearer) throws ServerArchipelException {
		WearerEmployment we = new WearerEmployment(wearerEmploymentID);
		pdWearerEmployment().loadInfo(we);
		long wearerID = we.getWearer() != null ? we.getWearer().getID() : -1;
		pdWearerInventory().removeRecords("WEARERINVENTORY", "WEAREREMPLOYMENT_ID", wearerEmploymentID);
		pdWearerEmployment().remove(wearerEmploymentID);
		if (deleteWearer && wearerID > 0 && pdWearerEmployment().getNumberOfEmployments(wearerID) == 0) {
			pdWearer().remove(wearerID);
		}
	}

	public double getSalesOrderLinesWeight(long workOrderID) throws ServerArchipelException {
		return pdWorkOrder().getSalesOrderLinesWeight(workOrderID);
	}

	/** Transport cost of the order from its delivery term; deliveryTermID -1 takes the order's own. */
	public double getSalesOrderTransportCosts(long workOrderID, long deliveryTermID) throws ServerArchipelException {
		return pdWorkOrder().getDeliveryTermUnitPrice(workOrderID, deliveryTermID, getSalesOrderLinesWeight(workOrderID),
				new Date(System.currentTimeMillis())) * getSalesOrderLinesWeight(workOrderID);
	}

	public double getSalesOrderDeliveryTermUnitPrice(long workOrderID, double weight, Date date) throws ServerArchipelException {
		return pdWorkOrder().getDeliveryTermUnitPrice(workOrderID, -1L, weight, date);
	}

	public double getSalesOrderLinesTotalAmount(long workOrderID) throws ServerArchipelException {
		return pdWorkOrder().getSalesOrderLinesTotal(workOrderID, -1L, false, false);
	}

	public double getSalesOrderLinesTotalDiscount(long workOrderID) throws ServerArchipelException {
		return pdWorkOrder().getSalesOrderLinesTotal(workOrderID, -1L, true, false);
	}

	public double getSalesOrderLinesEmblemTotalAmount(long workOrderID) throws ServerArchipelException {
		return pdWorkOrder().getSalesOrderLinesTotal(workOrderID, -1L, false, true);
	}

	/** Emblem discounts of the order; workOrderLineID -1 takes all lines. */
	public double getSalesOrderLinesEmblemTotalDiscount(long workOrderID, long workOrderLineID) throws ServerArchipelException {
		try {
			return pdWorkOrder().getSalesOrderLinesTotal(workOrderID, workOrderLineID, true, true);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		}
	}

	/**
	 * Scheduled (GDUPLOAD): the upload of the fixed data, wearers and garments of each customer
	 * of the process's plant that uses garment dispensers, by the uploader of the interface type of the
	 * customer's dispensers (GarmentDispenserUploaderFactory), each run with its log.
	 */
	public void uploadToGarmentDispensers(PlantProcess plantProcess) throws ServerArchipelException {
		List<Customer> customers = Main.getBean(IPDCustomerGarmentDispenser.class).getCustomersToExport(plantProcess.getPlant().getID(), 0,
				Integer.MAX_VALUE);
		for (Customer customer : customers) {
			// getCustomersToExport carries the dispenser interface type in associationType
			GDUploader uploader = GarmentDispenserUploaderFactory.getInstance().getGDInterface(customer.getAssociationType());
			DTOGarmentDispenserInitialUpload dto = new DTOGarmentDispenserInitialUpload();
			dto.setCustomerID(customer.getID());
			dto.setExportFixedInfo(true);
			dto.setExportWearers(true);
			dto.setExportGarments(true);
			uploader.setDtoGarmentDispenserInitialUpload(dto);
			uploader.setProxyPl(new ProxyCallbackProgressListener(null));
			Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess, uploader);
		}
	}

	/** Looked up when needed: this service is a field of every GenericService, so it injects no delegates itself. */
	private IPDWearer pdWearer() {
		return Main.getBean(IPDWearer.class);
	}

	/** Looked up when needed: this service is a field of every GenericService, so it injects no delegates itself. */
	private IPDWearerEmployment pdWearerEmployment() {
		return Main.getBean(IPDWearerEmployment.class);
	}

	/** Looked up when needed: this service is a field of every GenericService, so it injects no delegates itself. */
	private IPDWearerInventory pdWearerInventory() {
		return Main.getBean(IPDWearerInventory.class);
	}


	/** Looked up when needed: this service is a field of every GenericService, so it injects no delegates itself. */
	private IPDWorkOrder pdWorkOrder() {
		return Main.getBean(IPDWorkOrder.class);
	}

	/** Looked up when needed: this service is a field of every GenericService, so it injects no delegates itself. */
	private IPDWorkOrderLine pdWorkOrderLine() {
		return Main.getBean(IPDWorkOrderLine.class);
	}
}
