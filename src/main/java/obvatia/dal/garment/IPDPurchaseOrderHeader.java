/*
 * Declares the persistence operations for PurchaseOrderHeader records through the generic
 * delegate. It covers batch numbering, wearer counts, export and POS selection and updates,
 * stock-delivery processing, and links to work orders, requisitions, suppliers and invoices. Most
 * methods declare ServerArchipelException, but processImportContractPurchaseOrder declares
 * SQLException instead. Dates are java.sql.Date values.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.WorkOrder;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public interface IPDPurchaseOrderHeader extends IPersistenceDelegate<PurchaseOrderHeader> {

    /**
     * Returns an int batch number for a java.sql.Date import date.
     */
    int getNextBatchNr(Date importDate) throws ServerArchipelException;

    int getNoWearers(long poKey) throws ServerArchipelException;

    int getNoWearersForPurchaseOrder(long receiptKey) throws ServerArchipelException;

    String getBuyerCodeForPurchaseOrder(long purchaseOrderKey) throws ServerArchipelException;
    
    boolean hasGarmentsDirectEmbroidery(long purchaseOrderKey) throws ServerArchipelException;

    /**
     * Filters by an int export type and a modification date; returns a raw list.
     */
    ArrayList getExportedPurchaseOrders(int exportType, Date modifiedAtDate) throws ServerArchipelException;

    /**
     * displayBlocked is a switch passed next to the purchase order and sales order keys.
     */
    ArrayList getStockRoomCollection(long poKey, long salesOrderKey, boolean displayBlocked) throws ServerArchipelException;

    ArrayList getWorkOrderCollection(long purchaseOrderKey) throws ServerArchipelException;

    boolean hasPlantCompanyConnected(long invoiceKey) throws ServerArchipelException;

    /**
     * Takes the last saved entries as a raw ArrayList and returns another raw ArrayList.
     */
    ArrayList checkIfExistsPOLWithoutTaxCodes(ArrayList lastSave) throws ServerArchipelException;

    ArrayList getPOHForPosExport() throws ServerArchipelException;

    /**
     * Returns a long key, looked up from a number within a business unit.
     */
    long findUniqueByNumberAndBusinessUnit(long workOrderSearch, long businessUnitKey) throws ServerArchipelException;

    void updatePOHForPosExport(long bodyReceiptKey) throws ServerArchipelException;

    /**
     * Takes a PlantProcess rather than an order key.
     */
    void processStockDelivery(PlantProcess pp) throws ServerArchipelException;

    PurchaseOrderHeader getPOHForStockTransHeader(WorkOrder wo) throws ServerArchipelException;

    int getPOHType(long purchaseRequestKey) throws ServerArchipelException;

    /**
     * Takes a supplier key and two dates.
     */
    boolean checkPurchaseOrderForSupplier(long supplierKey, Date inputDate1, Date inputDate2) throws ServerArchipelException;

    PurchaseOrderHeader getPOHMinimalInfoForPOLine(long pool) throws ServerArchipelException;

    boolean isSupplierInactive(long supplierKey) throws ServerArchipelException;

    WorkOrder getSDOForPurchaseOrder(long purchaseOrderKey) throws ServerArchipelException;

    /**
     * The month comes as an int, the year as a Date, plus an int quantity; returns a double
     * amount.
     */
    double getApprovedPOAmountPerPeriodEmployee(long employeeKey, int month, Date year, int quantity) throws ServerArchipelException;

    /**
     * Declares SQLException, not ServerArchipelException, so callers must handle that exception
     * type here.
     */
    void processImportContractPurchaseOrder() throws SQLException;

    /**
     * Returns an int derived from the given invoice line.
     */
    int getPurchaseOrder(InvoiceLine invoiceLine) throws ServerArchipelException;

    void callCreatePOS(long purchaseOrderKey) throws ServerArchipelException;

    Date getConfirmDateForPurchaseOrder(long purchaseOrderKey) throws ServerArchipelException;

    /**
     * Combines a requisition, an order priority and a supplier key to pick one header.
     */
    PurchaseOrderHeader getPOHForPurchaseRequisition(PurchaseRequisition purchaseRequisition, OrderPriority orderPriority, long supplierKey) throws ServerArchipelException;

    PurchaseOrderHeader getPOHMinimalStockroomInfoForPOLine(long purchaseOrderLineKey) throws ServerArchipelException;

    void updateEDIPurchasingOrderHeaderAndLines(long purchaseRequisitionKey) throws ServerArchipelException;

	PurchaseOrderHeader getMinPurchaseOrderInfo(long colKey) throws ServerArchipelException;

	/**
	 * Returns a boolean for the order; updateStatusToCancelled below takes the same key.
	 */
	boolean hasAllPOLinesCancelled(long purchaseOrderKey) throws ServerArchipelException;

	void updateStatusToCancelled(long purchaseOrderKey) throws ServerArchipelException;

	List<PurchaseOrderHeader> getPurchaseOrderNumbersForWorkOrder(long workOrderKey) throws ServerArchipelException;

}
