/*
 * Keeps replenishment work orders in step with stock levels and purchase orders. The plant-wide
 * run walks the per-grade reservation rows of each managed stockroom and works out the shortfall
 * against the minimum quantity. It then either opens a new replenishment work order and line or
 * adds to the open one, and hands the line to BackOrderProcessing. Purchase-order callers can also
 * raise a replenishment line directly, cancel replenishment quantity through its back-order
 * executions, or move replenishment lines to a ship-to stockroom by copying the line, back order
 * and executions before cancelling the original.
 */
package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.BackOrderWOL;
import obvatia.bl.garment.DTOStockReservationPerGradeForReplenishment;
import obvatia.bl.garment.DTOStockRoom;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the container build a new instance on each request, so the session field
 * below belongs to that instance.
 */
@Service
@Scope(value = "prototype")
public class WorkOrderReplenismentProcessing implements MethodObject {

    private IPDStockRoom pdStockRoom;
    private IPDStockReservationPerGrade pdStockReservationPerGrade;
    private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
    private IPDWorkOrder pdWorkOrder;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDBackOrderWOL pdBackOrderWOL;
    private IPDBackOrderExecutionWOL pdBackOrderExecutionWOL;

    /**
     * Read once, when the instance is constructed, not on each call; getSRGForStockroom takes the
     * plant from this session's current business unit.
     */
    private Session session = AppServer.getCurrentSession();

    /**
     * Runs replenishment for every stockroom that getAllStockRoomsManagedByBUPerPlant returns for
     * the plant of the process, one reservation row at a time.
     */
    public void generateWorkOrderReplenishment(PlantProcess plantProcess) throws ServerArchipelException {
        List<Long> stockRoomIDs = pdStockRoom.getAllStockRoomsManagedByBUPerPlant(plantProcess.getPlant().getID());

        for (long stockRoomID : stockRoomIDs) {
            // A failure is handled per stockroom, so later stockrooms still run; rows left in the
            // failing stockroom after the error are skipped.
            try {
                DTOStockRoom dtoStockRoom = pdStockRoom.getStockroomInfoForWOReplenishment(stockRoomID);
                long oos = pdStockRoom.getStockroomOOSRestrictionForOOSAction(stockRoomID, OOSAction.ORDER_ITEMS_FOR_STOCK_REPLENISHMENT);
                // Only an OOS restriction value of exactly 2 counts as restricted; any other value
                // passes false to the reservation query.
                boolean isOOSRestrictedForStockRoom = (oos == 2L);
                ArrayList<DTOStockReservationPerGradeForReplenishment> srgList = pdStockReservationPerGrade.getSRGListForWOReplenishment(stockRoomID, dtoStockRoom.getBackOrdersInAvailableCalc(), isOOSRestrictedForStockRoom);
                // One BackOrderProcessing bean is fetched per stockroom and shared by all its
                // rows.
                BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
                for (DTOStockReservationPerGradeForReplenishment srg : srgList) {
                    generateWorkOrderReplenishmentForSRG(stockRoomID, dtoStockRoom, backOrderProcessing, srg);
                }

            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * Tops one product, size and grade row up to its new minimum by creating or extending a line
     * on the open replenishment work order for the stockroom, customer and ownership, then
     * registers the added quantity with back-order processing.
     */
    private void generateWorkOrderReplenishmentForSRG(long stockRoomID, DTOStockRoom dtoStockRoom, BackOrderProcessing backOrderProcessing, DTOStockReservationPerGradeForReplenishment srg) throws ServerArchipelException {

        // Available stock is on-hand minus reserved plus quantity already on replenishment back
        // order; e.g. 10 on stock, 4 reserved, 3 on back order gives 9.
        long qtyAvailable = srg.getQtyOnStock()
                - srg.getQtyReserved();
        qtyAvailable += srg.getQtyBackOrderReplenishment();

        WorkOrder woReplenishment = pdWorkOrder.getReplenishmentWorkOrderNew(stockRoomID, srg.getCustomerID(), srg.isCustomerOwned(), true);
        StockReservationPerGrade srpg = new StockReservationPerGrade(srg.getStockReservationPerGradeID());
        StockDefinitionPerItem sdi = new StockDefinitionPerItem(srg.getStockDefinitionPerItemID());
        pdStockDefinitionPerItem.loadInfo(sdi);
        srpg.setStockDefinitionPerItem(sdi);
        
        // With 9 available and a new minimum of 15 the line gets 6; the long difference is
        // narrowed to int.
        int qty = (int) (srg.getMinQtyNew() - qtyAvailable);
        // With no open replenishment work order, one is built, saved, and given a first line for
        // this row.
        if (woReplenishment == null) {
            woReplenishment = buildWoReplenishment(dtoStockRoom.getManagedByBUID(), stockRoomID, srg.getCustomerID(), srg.isCustomerOwned(), dtoStockRoom.getBusinessUnitCode());
            woReplenishment = pdWorkOrder.createWOReplenishment(woReplenishment);
            WorkOrderLine wol = buildWoLineReplenishment(srg.getProductID(), srg.getSizeDefinitionID(), qty);
            wol.setWorkOrder(woReplenishment);
            wol.setReasonCode(woReplenishment.getReasonCode());
            pdWorkOrderLine.createWOLForReplenishment(wol);
            // The reservation takes the grade from the saved line, so it is read only after
            // createWOLForReplenishment.
            srpg.setQualityGrade(wol.getRequestedGrade());             
            // Back-order processing gets the line's open quantity, ordered minus cancelled.
            backOrderProcessing.processBackOrderWOL(false, wol.getID(), srpg, wol.getQuantityOrdered() - wol.getQuantityCancelled(), wol
                    .getRequestedGrade());
        } else {
            WorkOrderLine wol = pdWorkOrderLine.loadWOLForReplenishment(woReplenishment.getID(), srg.getProductID(), srg.getSizeDefinitionID());
            // A line is reused only when it exists and is not fully cancelled.
            if (wol != null && wol.getQuantityCancelled() != wol.getQuantityOrdered()) {
                wol.setQuantityOrdered(wol.getQuantityOrdered() + qty);
                // The stored quantity is changed by the delta qty, while the in-memory line
                // already holds the new total.
                pdWorkOrderLine.updateQuantityOrdered(wol.getID(), qty);
                srpg.setQualityGrade(wol.getRequestedGrade());     
                // Synchronisation is passed only the added qty, not the line total.
                backOrderProcessing.synchronizeBackOrderWOL(false, wol.getID(), srpg, qty, wol.getRequestedGrade());
            } else {
                // Missing or fully cancelled line: a fresh line is added to the existing work
                // order.
                wol = buildWoLineReplenishment(srg.getProductID(), srg.getSizeDefinitionID(), qty);
                wol.setWorkOrder(woReplenishment);
                wol.setReasonCode(woReplenishment.getReasonCode());
                pdWorkOrderLine.createWOLForReplenishment(wol);
                srpg.setQualityGrade(wol.getRequestedGrade());     
                backOrderProcessing.processBackOrderWOL(false, wol.getID(), srpg, wol.getQuantityOrdered() - wol.getQuantityCancelled(), wol
                        .getRequestedGrade());
            }
        }
    }

    /**
     * Builds an unsaved replenishment work order shell; createWOReplenishment persists it and
     * returns the saved object.
     */
    public WorkOrder buildWoReplenishment(long businessUnitID, long stockRoomID, long customerID, boolean customerOwned, String businessUnitCode) {
        WorkOrder wo = new WorkOrder();
        wo.setBusinessUnit(new BusinessUnit(businessUnitID));
        wo.getBusinessUnit().setCode(businessUnitCode);
        wo.setProcessingStockRoom(new StockRoom(stockRoomID));
        // Customer IDs of zero or less, such as the -1 used by purchase-order callers, leave the
        // work order without a customer.
        wo.setCustomer(customerID > 0L ? new Customer(customerID) : null);
        wo.setCustomerOwned(customerOwned);
        return wo;
    }

    /**
     * Builds an unsaved line carrying only product, size and ordered quantity.
     */
    public WorkOrderLine buildWoLineReplenishment(long productID, long sizeID, int qty) {
        WorkOrderLine wol = new WorkOrderLine();
        wol.setProduct(new Product(productID));
        wol.setSizeDefinition(new SizeDefinition(sizeID));
        wol.setQuantityOrdered(qty);
        return wol;
    }

    /**
     * Adds quantity for a purchase order to the customerless, non-owned replenishment work order
     * of the stockroom, creating work order and line as needed, and returns the line.
     */
    public WorkOrderLine increaseWorkOrderReplQtyForPO(long stockRoomID, long productID, long sizeDefinitionID, int quantity) throws ServerArchipelException {
        WorkOrder woReplenishment = pdWorkOrder.getReplenishmentWorkOrderNew(stockRoomID, -1L, false, false);
        WorkOrderLine wol = null;

        // A newly created work order has no lines, so wol stays null and a line is created below.
        if (woReplenishment == null) {
            DTOStockRoom dtoStockRoom = pdStockRoom.getStockroomInfoForWOReplenishment(stockRoomID);
            woReplenishment = buildWoReplenishment(dtoStockRoom.getManagedByBUID(), stockRoomID, -1L, false, dtoStockRoom
                    .getBusinessUnitCode());
            woReplenishment = pdWorkOrder.createWOReplenishment(woReplenishment);
        } else {
            wol = pdWorkOrderLine.loadWOLForReplenishment(woReplenishment.getID(), productID, sizeDefinitionID);
        }
        if (wol == null) {
            wol = buildWoLineReplenishment(productID, sizeDefinitionID, quantity);
            wol.setWorkOrder(woReplenishment);
            wol.setReasonCode(woReplenishment.getReasonCode());
            pdWorkOrderLine.createWOLForReplenishment(wol);
        } else {
            wol.setQuantityOrdered(wol.getQuantityOrdered() + quantity);
            // Unlike the reservation path, the column is written with the new total rather than a
            // delta.
            pdWorkOrderLine.updateColumn("WORKORDERLINE", "QUANTITYORDERED", wol.getID(), wol.getQuantityOrdered());
        }
        return wol;
    }

    /**
     * Returns how much of quantity could not be cancelled through replenishment; with no
     * replenishment executions for the detail the whole quantity is returned.
     */
    public int decreaseWorkOrderReplQtyForPOLDetail(long purchaseOrderLineDetailID, int quantity) throws ServerArchipelException {
        List<BackOrderExecutionWOL> replBOEList = pdBackOrderExecutionWOL.getReplenishmentBOExecutionsForPOLD(purchaseOrderLineDetailID);
        if (replBOEList != null && !replBOEList.isEmpty()) {
            return decreaseWorkOrderReplQtyForPO(quantity, replBOEList);
        }
        return quantity;
    }

    /**
     * Cancels quantity across the executions greedily in list order and returns what is left. E.g.
     * 7 against executions of 5 and 4 cancels 5 then 2 and returns 0; 12 cancels 5 and 4 and
     * returns 3.
     */
    private int decreaseWorkOrderReplQtyForPO(int quantity, List<BackOrderExecutionWOL> replBOEList) throws ServerArchipelException {
        int allReplQty = replBOEList.stream().mapToInt(boe -> boe.getQuantityOrdered()).sum();
        int remainingQtyToCancel = quantity;

        for (BackOrderExecutionWOL replBOE : replBOEList) {
            // Once either the request or the summed execution quantity reaches zero, remaining
            // executions are left untouched.
            if (remainingQtyToCancel > 0 && allReplQty > 0) {
                int cancelledBOEQty = Math.min(replBOE.getQuantityOrdered(), remainingQtyToCancel);
                decreaseBackOrderReplQtyForPO(cancelledBOEQty, replBOE);

                allReplQty -= cancelledBOEQty;
                remainingQtyToCancel -= cancelledBOEQty;
            }
        }
        return remainingQtyToCancel;
    }

    /**
     * Applies one cancellation at three levels, execution, back order and work order line,
     * reducing each when it holds more than the cancelled amount and removing it otherwise.
     */
    private void decreaseBackOrderReplQtyForPO(int cancelledBOEQty, BackOrderExecutionWOL replBOE) throws ServerArchipelException {
        if (replBOE.getQuantityOrdered() > cancelledBOEQty) {
            pdBackOrderExecutionWOL.updateBOEWOLQuantity(replBOE.getID(), -cancelledBOEQty);
        } else {
            pdBackOrderExecutionWOL.remove(replBOE.getID());
        }
        // The back-order check uses the quantity loaded with the execution, not a value updated by
        // earlier cancellations in the same loop.
        if (replBOE.getBackOrderWOL().getQuantity() > cancelledBOEQty) {
            pdBackOrderWOL.updateBOWOLQuantity(replBOE.getBackOrderWOL().getID(), -cancelledBOEQty);
        } else {
            pdBackOrderWOL.remove(replBOE.getBackOrderWOL().getID());
        }
        // The line is compared on its open quantity, ordered minus cancelled; reducing it raises
        // the cancelled quantity instead of lowering ordered.
        if (replBOE.getBackOrderWOL().getWorkOrderLine().getQuantityOrdered() - replBOE.getBackOrderWOL().getWorkOrderLine()
                .getQuantityCancelled() > cancelledBOEQty) {
            pdWorkOrderLine.updateCancelledQuantity(replBOE.getBackOrderWOL().getWorkOrderLine().getID(), cancelledBOEQty);
        } else {
            pdWorkOrderLine.remove(replBOE.getBackOrderWOL().getWorkOrderLine().getID());
        }
    }
    
    /**
     * Moves each replenishment line to the ship-to stockroom: finds or creates a work order there
     * with the same customer and ownership, copies line, back order and executions into it, then
     * cancels the original's open quantity.
     */
    public void moveReplenishmentToPOShipToStockroom(long shipToStockroomID, List<WorkOrderLine> replWOLines) throws ServerArchipelException {
        if (replWOLines == null || replWOLines.isEmpty()) return;
        for (WorkOrderLine originalReplWOL: replWOLines){
            // A work order without a customer maps to -1, which buildWoReplenishment turns back
            // into no customer.
            long customerID = originalReplWOL.getWorkOrder().getCustomer()!=null ? originalReplWOL.getWorkOrder().getCustomer().getID() : -1l;
            boolean isCustomerOwned = originalReplWOL.getWorkOrder().isCustomerOwned();
            
            WorkOrder woReplenishment = pdWorkOrder.getReplenishmentWorkOrderNew(shipToStockroomID, customerID, isCustomerOwned, false);

            if (woReplenishment == null) {
                DTOStockRoom dtoStockRoom = pdStockRoom.getStockroomInfoForWOReplenishment(shipToStockroomID);
                woReplenishment = buildWoReplenishment(dtoStockRoom.getManagedByBUID(), shipToStockroomID, customerID, isCustomerOwned, dtoStockRoom
                        .getBusinessUnitCode());
                woReplenishment = pdWorkOrder.createWOReplenishment(woReplenishment);
            }

            // Copies are made before the cancellation below, because that cancellation can remove
            // the original back order and executions that the copies read from.
            WorkOrderLine newReplWOL = createReplenishmentWOLForPOShipToStockroom(originalReplWOL, woReplenishment);
            BackOrderWOL originalBO = pdBackOrderWOL.getBackOrderWOL(originalReplWOL.getID());
            BackOrderWOL newBO = createReplenishmentBOForPOShipToStockroom(newReplWOL, originalBO);
            createReplenishmentBOEForPOShipToStockroom(originalBO, newBO);
            
            // Cancels the full open quantity of the original line through its own executions,
            // leaving only the copied line open.
            decreaseWorkOrderReplQtyForPO(originalReplWOL.getQuantityOrdered() - originalReplWOL.getQuantityCancelled(),
                    pdBackOrderExecutionWOL.getBOExecutionForWOL(originalReplWOL.getID()));
        }
    }

    /**
     * Copies the line into the target work order as a new row with the next replenishment sequence
     * there.
     */
    private WorkOrderLine createReplenishmentWOLForPOShipToStockroom(WorkOrderLine originalReplWOL, WorkOrder woReplenishment) throws ServerArchipelException {
        WorkOrderLine newReplWOL = (WorkOrderLine) originalReplWOL.makeCopy();
        // The ID is cleared so the copy is not tied to the original row; create returns the new
        // ID.
        newReplWOL.setID(-1L);
        newReplWOL.setWorkOrder(woReplenishment);
        // Sequence is the current maximum on the target work order plus one.
        newReplWOL.setReplenishmentSequenceNumber(pdWorkOrderLine.getMaxReplenishmentSeq(woReplenishment.getID()) + 1);
        newReplWOL.setID(pdWorkOrderLine.create(newReplWOL));
        return newReplWOL;
    }

    private BackOrderWOL createReplenishmentBOForPOShipToStockroom(WorkOrderLine newReplWOL, BackOrderWOL originalBO) throws ServerArchipelException {
        // Details of the original are loaded first so the copy carries them.
        pdBackOrderWOL.loadInfo(originalBO);
        
        BackOrderWOL newBO = (BackOrderWOL) originalBO.makeCopy();
        newBO.setID(-1l);
        newBO.setWorkOrderLine(newReplWOL);
        
        // The copied back order must reserve in the ship-to stockroom, so its reservation is
        // looked up for the new line's stockroom, product, size and grade.
        StockReservationPerGrade srg = getSRGForStockroom(
                newReplWOL.getWorkOrder().getProcessingStockRoom().getID(), 
                newReplWOL.getProduct().getID(), 
                newReplWOL.getSizeDefinition().getID(), 
                newReplWOL.getRequestedGrade());

        newBO.setStockReservationPerGrade(srg);
        newBO.setID(pdBackOrderWOL.create(newBO));
        return newBO;
    }

    /**
     * Finds the per-grade reservation for a stockroom item, creating it when absent, so callers
     * always get a saved reservation.
     */
    public StockReservationPerGrade getSRGForStockroom(long stockroomID, long productID, long sizeDefinitionID, QualityGrade qualityGrade) throws ServerArchipelException {
        ReserveProductSizeGradeOnStock reserveProduct = Main.getBean(ReserveProductSizeGradeOnStock.class);
        // The reservation helper is initialised with the plant of the session captured at
        // construction.
        reserveProduct.initialize(session.getCurrentBusinessUnit().getPlant());
        StockDefinitionPerItem sdi = reserveProduct.getSDIForReservation(stockroomID, productID, sizeDefinitionID, false, -1L);
        StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(sdi.getID(), qualityGrade.getID());

        // A missing reservation is created for the stock definition and grade, and the new ID is
        // stored on it.
        if (srg == null) {
            srg = new StockReservationPerGrade();
            srg.setStockDefinitionPerItem(sdi);
            srg.setQualityGrade(qualityGrade);
            srg.setID(pdStockReservationPerGrade.create(srg));
        }
        return srg;
    }

    /**
     * Copies each execution of the original back order onto the new back order.
     */
    private void createReplenishmentBOEForPOShipToStockroom(BackOrderWOL originalBO, BackOrderWOL newBO) throws ServerArchipelException {
        List<BackOrderExecutionWOL> originalBOExecutions = pdBackOrderExecutionWOL.loadAll(originalBO.getID());
        for (BackOrderExecutionWOL originalBOE : originalBOExecutions) {
            BackOrderExecutionWOL newBOE = (BackOrderExecutionWOL) originalBOE.makeCopy();
            newBOE.setID(-1l);
            newBOE.setBackOrderWOL(newBO);
            // The next sequence is requested per copy after the previous create, so copies get
            // consecutive numbers on the new back order.
            newBOE.setSequenceNumber(pdBackOrderExecutionWOL.getNextBOExecutionSequence(newBO.getID()));
            newBOE.setID(pdBackOrderExecutionWOL.create(newBOE));
        }
    }
}
