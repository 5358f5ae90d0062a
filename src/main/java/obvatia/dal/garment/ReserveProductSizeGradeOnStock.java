package obvatia.dal.garment;

import obvatia.bl.garment.IStockItemFactory;
import obvatia.bl.garment.IWorkOrderLineReserver;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineEmblemReservation;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Reserves stock of product/size/grade for work order lines: it picks the stockroom that serves
 * the order, finds (or creates) the stock definition and grade reservation there, and records the
 * reservation of the line on it.
 */
@Service
@Scope("prototype")
public class ReserveProductSizeGradeOnStock implements IStockItemFactory, IWorkOrderLineReserver {


	private Plant plant;

	// The delegates are looked up when used: the object factory methods need none of them.

	private IPDStockRoom pdStockRoom() {
		return obvatia.bl.Main.getBean(IPDStockRoom.class);
	}

	private IPDStockDefinitionPerItem pdStockDefinitionPerItem() {
		return obvatia.bl.Main.getBean(IPDStockDefinitionPerItem.class);
	}

	private IPDStockReservationPerGrade pdStockReservationPerGrade() {
		return obvatia.bl.Main.getBean(IPDStockReservationPerGrade.class);
	}

	private IPDWorkOrderLineReservation pdWorkOrderLineReservation() {
		return obvatia.bl.Main.getBean(IPDWorkOrderLineReservation.class);
	}

	private IPDWorkOrderLineEmblemReservation pdWorkOrderLineEmblemReservation() {
		return obvatia.bl.Main.getBean(IPDWorkOrderLineEmblemReservation.class);
	}

	private IPDStockQuantity pdStockQuantity() {
		return obvatia.bl.Main.getBean(IPDStockQuantity.class);
	}

	public void initialize(Plant plant) {
		this.plant = plant;
	}

	public Plant getPlant() {
		return plant != null ? plant : AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
	}

	/**
	 * The stockrooms that may serve the line: the processing stockroom of the order first, then the
	 * stockrooms serving the order's business unit by priority.
	 */
	public ArrayList<StockRoom> getStockroomsForReservations(WorkOrder wo, WorkOrderLine wol) throws ServerArchipelException {
		ArrayList<StockRoom> result = new ArrayList<>();
		if (wo != null && wo.getProcessingStockRoom() != null && wo.getProcessingStockRoom().getID() > 0) {
			result.add(wo.getProcessingStockRoom());
		}
		if (wo != null && wo.getBusinessUnit() != null) {
			ArrayList<StockRoom> serving = pdStockRoom().getAllStockRoomsServicedByBUForCombo(wo.getBusinessUnit(), true, false);
			if (serving != null) {
				for (StockRoom sr : serving) {
					if (result.stream().noneMatch(r -> r.getID() == sr.getID())) {
						result.add(sr);
					}
				}
			}
		}
		return result;
	}

	/**
	 * The stockroom to purchase into: the processing stockroom when it is among the candidates
	 * (or when priorities are not used), else the business unit's highest priority stockroom, else
	 * the first candidate.
	 */
	public StockRoom getPurchaseStockroomForReservation(ArrayList<StockRoom> stockrooms, boolean uniqueOnly,
			long processingStockRoomID, boolean useStockRoomPriority, long businessUnitID) throws ServerArchipelException {
		if (processingStockRoomID > 0 && (!useStockRoomPriority || stockrooms == null || stockrooms.isEmpty()
				|| stockrooms.stream().anyMatch(r -> r.getID() == processingStockRoomID))) {
			return new StockRoom(processingStockRoomID);
		}
		if (useStockRoomPriority && businessUnitID > 0) {
			StockRoom sr = pdStockRoom().getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
			if (sr != null && sr.getID() > 0) {
				return sr;
			}
		}
		if (stockrooms != null && !stockrooms.isEmpty()) {
			return stockrooms.get(0);
		}
		return processingStockRoomID > 0 ? new StockRoom(processingStockRoomID) : null;
	}

	/** Stock definition of product/size in the stockroom, created when missing. */
	public StockDefinitionPerItem getSDIForReservation(long stockRoomID, long productID, long sizeDefinitionID,
			boolean customerOwned, long customerID) throws ServerArchipelException {
		StockDefinitionPerItem sdi = pdStockDefinitionPerItem().getStockDefinitionPerItem(stockRoomID, productID,
				sizeDefinitionID, customerOwned, customerID);
		if (sdi == null || sdi.getID() <= 0) {
			sdi = newStockDefinitionPerItem(stockRoomID, productID, sizeDefinitionID, customerID, customerOwned, -1);
			sdi.setID(pdStockDefinitionPerItem().create(sdi));
			pdStockDefinitionPerItem().putDefaultSupplier(sdi);
		}
		return sdi;
	}

	/** Grade reservation of product/size/grade in the stockroom, created when missing. */
	public StockReservationPerGrade getSRGForReservation(long stockRoomID, long productID, long sizeDefinitionID,
			boolean customerOwned, long customerID, long qualityGradeID) throws ServerArchipelException {
		StockDefinitionPerItem sdi = getSDIForReservation(stockRoomID, productID, sizeDefinitionID, customerOwned, customerID);
		StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade()
				.getStockReservationPerGrade(sdi.getID(), qualityGradeID);
		if (srg == null || srg.getID() <= 0) {
			srg = new StockReservationPerGrade();
			srg.setStockDefinitionPerItem(sdi);
			srg.setQualityGrade(new QualityGrade(qualityGradeID));
			srg.setID(pdStockReservationPerGrade().create(srg));
		}
		srg.setStockDefinitionPerItem(sdi);
		return srg;
	}

	/**
	 * Reserves the open quantity of the line on the grade reservation of the first stockroom that
	 * serves the order.
	 */
	@Override
	public void makeWorkOrderLineReservation(WorkOrderLine wol, WorkOrder wo, boolean hasPSPOOS) throws ServerArchipelException {
		ArrayList<StockRoom> stockrooms = getStockroomsForReservations(wo, wol);
		long buID = wo != null && wo.getBusinessUnit() != null ? wo.getBusinessUnit().getID() : -1;
		StockRoom stockRoom = getPurchaseStockroomForReservation(stockrooms, false,
				wo != null && wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom().getID() : -1, true, buID);
		if (stockRoom == null) {
			return;
		}
		long gradeID = wol.getRequestedGrade() != null ? wol.getRequestedGrade().getID() : -1;
		StockReservationPerGrade srg = getSRGForReservation(stockRoom.getID(), wol.getProduct().getID(),
				wol.getSizeDefinition().getID(), wo != null && wo.isCustomerOwned(),
				wo != null && wo.isCustomerOwned() && wo.getCustomer() != null ? wo.getCustomer().getID() : -1, gradeID);
		int qty = wol.getQuantityOrdered() - wol.getQuantityCancelled();
		if (qty <= 0) {
			return;
		}
		WorkOrderLineReservation wolr = new WorkOrderLineReservation();
		wolr.setWorkOrderLine(wol);
		wolr.setStockReservationPerGrade(srg);
		wolr.setQuantity(qty);
		pdWorkOrderLineReservation().create(wolr);
		pdStockReservationPerGrade().updateQtyOrdered(srg.getID(), qty, false);
	}

	/**
	 * Reserves the emblem line on the emblem stock that has quantity available for it; nothing is
	 * reserved when no emblem stock is found.
	 */
	public void makeWorkOrderLineEmblemReservation(WorkOrderLineEmblem wole) throws ServerArchipelException {
		StockReservationPerGrade srg = pdStockQuantity().getAvailableStockQuantityForEmblemReservations(wole.getID());
		if (srg == null || srg.getID() <= 0) {
			return;
		}
		WorkOrderLineEmblemReservation reservation = new WorkOrderLineEmblemReservation(wole.getID());
		reservation.setStockReservationPerGrade(srg);
		reservation.setQuantity(wole.getQuantity());
		pdWorkOrderLineEmblemReservation().create(true, reservation);
	}

	@Override
	public StockDefinitionPerItem newStockDefinitionPerItem(long stockRoomID, long productID, long sizeDefinitionID, long customerID,
			boolean customerOwned, long supplierID) {
		StockDefinitionPerItem sdi = new StockDefinitionPerItem();
		sdi.setStockRoom(new StockRoom(stockRoomID));
		sdi.setProduct(new obvatia.bl.product.Product(productID));
		sdi.setSizeDefinition(new obvatia.bl.product.SizeDefinition(sizeDefinitionID));
		sdi.setCustomerOwned(customerOwned);
		if (customerID > 0) {
			sdi.setCustomer(new obvatia.bl.customer.Customer(customerID));
		}
		if (supplierID > 0) {
			sdi.setDefaultSupplier(new obvatia.bl.product.Supplier(supplierID));
		}
		return sdi;
	}

	@Override
	public UniqueItem newUniqueItem(long productID, long sizeDefinitionID) {
		UniqueItem ui = new UniqueItem();
		ui.setProduct(new obvatia.bl.product.Product(productID));
		ui.setSizeDefinition(new obvatia.bl.product.SizeDefinition(sizeDefinitionID));
		return ui;
	}
}
