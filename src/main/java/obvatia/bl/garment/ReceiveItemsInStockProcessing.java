/*
 * Receives goods into stock, either against a purchase order line or directly, and keeps stock,
 * purchase order, stock transfer and valuation records in step. receiveItemIntoStockPO loads the
 * order and line, picks a transaction type and hands the work to receiveItemIntoStock. It then
 * updates the order line, its reservation counters and the order header. receiveItemIntoStock
 * walks paired quantity and location lists, creates unique items or non-unique history rows, calls
 * createStockRoomRecords for stock rows and transactions, and updates stock transfers.
 * createStockRoomRecords runs FIFO or average purchase price valuation, whichever the module flags
 * set after construction and the quality grade's valuation method allow.
 */
package obvatia.bl.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockTransferLine;
import obvatia.dal.garment.IPDStockTransferUniqueItem;
import obvatia.dal.garment.IPDStockValueAvgpp;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every injection a fresh instance, so the session captured at field
 * initialisation and the module flags set in initialize belong to that one instance.
 */
@Service
@Scope("prototype")
public class ReceiveItemsInStockProcessing implements MethodObject { 

    /**
     * Taken once when the instance is built, so every method reads the plant, locale, user and
     * workstation of the session that was current at creation.
     */
    private Session session = AppServer.getCurrentSession();
    /**
     * Finds or creates stock definitions, reservations, quantities, transactions and unique items;
     * most writes go through it or through the data-access fields below.
     */
    private StockRoomService stockRoomService;
    private ScanService scanService;
    private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
    private IPDPurchaseOrderLine pdPurchaseOrderLine;
    private IPDQualityGrade pdQualityGrade;
    private IPDStockReservationPerGrade pdStockReservationPerGrade;
    private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
    private IPDStockTransferHeader pdStockTransferHeader;
    private IPDSupplier pdSupplier;
    private IPDProduct pdProduct;
    private IPDStockRoomLocation pdStockRoomLocation;
    private IPDReceiveInStockHistory pdReceiveInStockHistory;
    private IPDStockTransferUniqueItem pdStockTransferUniqueItem;
    private IPDStockTransferLine pdStockTransferLine;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDStockQuantity pdStockQuantity;
    private IPDStockTransaction pdStockTransaction;
    private IPDStockRoom pdStockRoom;
    private IPDStockValueAvgpp pdStockValueAvgpp;
    private IPDSupplierProduct pdSupplierProduct;
    private IPDCurrency pdCurrency;
    
    /**
     * Read in createStockRoomRecords; together with a quality grade valuation method of 2 it
     * enables recalculateAVGPP.
     */
    private boolean hasModuleAvgPPValuation;
    /**
     * Read in processingForFIFOValuation; together with valuation method 1, a new-garment grade
     * and stock not owned by a customer it enables FIFO records.
     */
    private boolean hasModuleFifoValuation;

    /**
     * Runs after injection and before any business method, so both flags are set when
     * createStockRoomRecords first reads them.
     */
    @PostConstruct
    private void initialize() {
        hasModuleAvgPPValuation = AppServer.getInstance().hasModule(ABSModules.AVGPPVALUATION);
        hasModuleFifoValuation = AppServer.getInstance().hasModule(ABSModules.FIFOVALUATION);
    }

    @Override
    public Session getSession() {
        return session;
    }

    /**
     * Receives the quantities of a purchase order line into stock and updates the purchase order line and header.
     * If forUnique is false, no unique items are created, only the stock quantity is increased.
     *
     * @param forUnique true if the products are unique items
     * @param isGenerate if a new barcode has to be generated
     * @param primaryID barcode for unique item
     * @param customerID if customerOwned true then value of customer otherwise -1
     * @param stockRoomLocations array of stock room location IDs where to be stored The length of this array has to match the length
     * of the quantities array. If no location is required then the StockRoomLocation is -1
     * @param quantities the received quantity
     * @param isTemporaryID true if the item is without barcode
     * @param labelLayout the label layout for printing
     * @param supplierID the supplier of the received items
     * @param recordPasiveStock true if passive stock columns have to be updated
     * @param purchaseOrderID the purchase order for the item being received
     * @param lineID the line id from the purchase order
     * @param isUpdatingTransferStock true if the stock is destined for stock transfer
     * @return list of PrintQueue objects
     * @throws ServerArchipelException
     */
    public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID,
            long uniqueItemID, long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID,
            long reasonCodeID, boolean customerOwned, long customerID, ArrayList stockRoomLocations,
            ArrayList quantities, boolean isTemporaryID,
            LabelLayout labelLayout, long supplierID, boolean recordPasiveStock,
            long purchaseOrderID, long lineID, boolean isUpdatingTransferStock, String lotNumber, String supplierDelNoteNumber, boolean commitTransaction)
            throws ServerArchipelException {
        
        // Stays 0 when the setting can't be read, which turns off all the level-5 logging below;
        // the read failure is only logged and does not stop the receipt.
        int debugLevel = 0;

        Plant plant = getSession().getCurrentBusinessUnit().getPlant();
        try {
            debugLevel = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
        } catch (Exception e) {
            ExceptionHandlerServer.addToLogOnly("Could not get debug Level");
        }

        // Both are built from their IDs and filled by loadInfo; the header gives the order type,
        // number and currency, and the line gives the purchase price passed to the receiving call.
        PurchaseOrderHeader po = new PurchaseOrderHeader(purchaseOrderID);
        PurchaseOrderLine line = new PurchaseOrderLine(lineID);
        pdPurchaseOrderHeader.loadInfo(po);
        pdPurchaseOrderLine.loadInfo(line);

        // For orders of type 1 a false flag from the caller is replaced by whether the transfer
        // stock module is installed; a true flag from the caller is kept.
        if ((!isUpdatingTransferStock) && (po.getPurchaseorderType() == 1)) {
            boolean hasTransferStock = AppServer.getInstance().hasModule(ABSModules.TRANSFERSTOCK);
            isUpdatingTransferStock = hasTransferStock;
        }

        StringBuilder msgLogging = new StringBuilder("");
        // Debug logging only; the quantities are appended one after another without separators, so
        // [2, 3] is logged as "23".
        if (debugLevel == 5) {
            msgLogging.append("receiveItemIntoStockPO | PO:" + po.getPurchaseOrderNumber() + " prod:" + line.getProduct().getCode()
                    + " size:" + line.getSizeDefinition().getCode() + " qty:");
            Iterator it = quantities.iterator();
            while (it.hasNext()) {
                msgLogging.append(it.next().toString());
            }
            if (forUnique) {
                msgLogging.append(" Unique");
            } else {
                msgLogging.append(" NonUnique");
            }
            if (recordPasiveStock) {
                msgLogging.append(" recordPasiveStock");
            } else {
                msgLogging.append(" NO recordPasiveStock");
            }
            ExceptionHandlerServer.writeMessageToDatabase(2, getSession().getSysUserProfile().getName(),
                    msgLogging.toString(), null, null);
        }

        // Starts at 12; orders of type 1 use 411, and other orders use 400 when the grade is not a
        // new-garment grade. Example: a type 0 order with a grade that is not new garment gives
        // 400, and the same order with a new-garment grade keeps 12. createStockRoomRecords ties
        // these three values to the purchase order document.
        long transactionType = 12L;
        if (po.getPurchaseorderType() == 1) {
            transactionType = 411L;
        } else {
            QualityGrade qg = new QualityGrade(qualityGradeID);
            pdQualityGrade.loadInfo(qg);
            if (!qg.isNewGarment()) {
                transactionType = 400L;
            }
        }

        // Appends to the same builder as the first log, so this record repeats the earlier text
        // followed by the new part.
        if (debugLevel == 5) {
            msgLogging.append("receiveItemIntoStock | PO:" + po.getPurchaseOrderNumber() + " prod:" + line.getProduct().getCode()
                    + " size:" + line.getSizeDefinition().getCode());
            ExceptionHandlerServer.writeMessageToDatabase(2, getSession().getSysUserProfile().getName(),
                    msgLogging.toString(), null, null);
        }

        //!!! receive item into stock
        ArrayList posToPrint = receiveItemIntoStock(forUnique, isGenerate, primaryID, 
                uniqueItemID, stockRoomID, productID, sizeDefinitionID, qualityGradeID, 0, 0, reasonCodeID, 
                customerOwned, customerID, stockRoomLocations, quantities, isTemporaryID, null, null, null, 
                labelLayout, 0L, isUpdatingTransferStock, new Supplier(supplierID), 
                recordPasiveStock, po.getPurchaseOrderNumber(), po.getCurrency().getID(), line.getPurchasePrice(),
                transactionType, lineID, true, lotNumber, -1L, null, supplierDelNoteNumber, commitTransaction,
                null);

        // Runs after receiveItemIntoStock returns. That call was given fixed values: age and
        // washes 0, no modifications, transfer header 0, transfer line -1 and
        // isReceiveItemIntoStockPO true, so the core loop treats this as an order receipt. These
        // line and header updates are not part of receiveItemIntoStockWithCommit when
        // commitTransaction is true.
        updatePODetailsForReceiveItemIntoStockPO(quantities, forUnique, isGenerate, recordPasiveStock, debugLevel,
                po, line, stockRoomID, productID, sizeDefinitionID, qualityGradeID, customerOwned, customerID, supplierID);

        // Comes after the line store, so the completion check already counts the quantity just
        // received on this line.
        updatePOForReceiveItemIntoStockPO(po, debugLevel);

        // Holds one entry per unique item created; for non-unique receipts the list is empty.
        return posToPrint;
    }
    
    /**
     * Adds the received quantity to the order line. When passive stock is recorded, it also takes
     * that quantity off the ordered counters of the matching stock reservation per grade.
     * quantities must hold Integer values, since each element is cast.
     */
    public void updatePODetailsForReceiveItemIntoStockPO(ArrayList quantities, boolean forUnique, boolean isGenerate, boolean recordPasiveStock,
            int debugLevel, PurchaseOrderHeader po, PurchaseOrderLine line,
            long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long customerID, long supplierID) throws ServerArchipelException {

        // Total over all locations; for example [2, 3] gives 5.
        int qty = 0;
        Iterator it = quantities.iterator();
        while (it.hasNext()) {
            qty += ((Integer) it.next()).intValue();
        }
        if (debugLevel == 5) {
            String msgLogging = "001. updatePODetailsForReceiveItemIntoStockPO==> ArrayList quantities,=" + quantities
                    + " \n boolean forUnique, =" + forUnique
                    + " \n boolean isGenerate,=" + isGenerate
                    + " \n boolean recordPasiveStock,=" + recordPasiveStock
                    + " \n int debugLevel, =" + debugLevel
                    + " \n PurchaseOrderHeaderNo po, =" + po.getPurchaseOrderNumber()
                    + " \n PurchaseOrderLine line, =" + line.getID()
                    + " \n long stockRoomID, =" + stockRoomID
                    + " \n long productID, =" + productID
                    + " \n long sizeDefinitionID, =" + sizeDefinitionID
                    + " \n long qualityGradeID,  =" + qualityGradeID
                    + " \n boolean customerOwned, =" + customerOwned
                    + " \n long customerID, =" + customerID
                    + " \n long supplierID, =" + supplierID
                    + " \n qty = " + qty
                    + " pol.getID()=" + line.getID();

            // A failure to write this debug record is swallowed so it cannot stop the update.
            try {
                ExceptionHandlerServer.writeMessageToDatabase(2, getSession().getSysUserProfile().getName(),
                        msgLogging, null, null);
            } catch (Exception e) {
            }
        }

        // A zero total is logged at any debug level. A unique item scanned with an existing
        // primary ID (forUnique and not isGenerate) counts as one piece, so the line still
        // registers the receipt.
        if (qty == 0) {
            String msgLogging = "002. Store pdStockReservationPerGrade| qty = 0, pol.getID()=" + line.getID();
            if (forUnique && !isGenerate) {
                qty = 1;
                msgLogging += ", made qty = 1 ";
            }
            ExceptionHandlerServer.writeMessageToDatabase(2, getSession().getSysUserProfile().getName(),
                    msgLogging, null, null);
        }

        // Stays 0 when passive stock is off; in that case only quantityReceived changes on the
        // line.
        int qtyReceivedDirectIssue = 0;
        if (recordPasiveStock) {

            //!!! calculate qtyOrdered that is receivable (excludes cancelled quantities)
            // here we may receive more than the quantity ordered
            int qtyOrdered = line.getQuantityOrdered() - line.getQuantityOrderedDirrectIssue() - line.getQuantityReceived()
                    + line.getQuantityReceivedDirectIssue() - line.getQuantityCancelled();
            //we may receive more than ordered
            if (qtyOrdered < 0) {
                qtyOrdered = 0;
            }

            // Whatever exceeds the regular open quantity goes to the open direct-issue quantity,
            // capped by it. Example: ordered 10, ordered direct issue 3, received 4, received
            // direct issue 1 and cancelled 0 give qtyOrdered = 10-3-4+1-0 = 4. Receiving 6 then
            // gives min(6-4, 3-1) = 2 for direct issue.
            qtyReceivedDirectIssue = Math.min(qty - qtyOrdered, line.getQuantityOrderedDirrectIssue() - line.getQuantityReceivedDirectIssue());
            //we may receive more than ordered
            if (qtyReceivedDirectIssue < 0) {
                qtyReceivedDirectIssue = 0;
            }

            // Gets or creates the stock definition for stock room, product, size, customer and
            // supplier; its reservation per grade holds the ordered counters reduced below.
            long stockDefPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(stockRoomID, productID,
                    sizeDefinitionID, customerID, customerOwned, true, supplierID);
            
            long stockResPerGradeID = -1;
            // Type 0 orders use the grade being received, while other types use the requested
            // grade stored on the order line. That grade is read with SQL and defaults to 0 when
            // nothing comes back.
            if (po.getPurchaseorderType() == 0) {
                stockResPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(stockDefPerItemID, qualityGradeID, true);
            } else {
                long gradeIDForPOL = ABSNumberUtils.toLong(pdQualityGrade.selectOneColumnGeneric("select pol.requestedgrade_id from purchaseorderline pol where pol.purchaseorderline_id = " + line.getID()), 0L);
                stockResPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(stockDefPerItemID, gradeIDForPOL, true);
            }

            StockReservationPerGrade stockReservationPerGrade = new StockReservationPerGrade(stockResPerGradeID);
            pdStockReservationPerGrade.loadInfo(stockReservationPerGrade);
            if (debugLevel == 5) {
                String msgLogging = "Store pdStockReservationPerGrade | qtyOrdered:" + qtyOrdered + " qtyReceivedDirectIssue:" + qtyReceivedDirectIssue
                        + " line.qtyOrdered:" + line.getQuantityOrdered()
                        + " line.getQuantityOrderedDirrectIssue:" + line.getQuantityOrderedDirrectIssue()
                        + " line.getQuantityReceived" + line.getQuantityReceived()
                        + " line.getQuantityReceivedDirectIssue:" + line.getQuantityReceivedDirectIssue()
                        + " line.getQuantityCancelled:" + line.getQuantityCancelled()
                        + "###pol.getID()=" + line.getID();

                ExceptionHandlerServer.writeMessageToDatabase(2, getSession().getSysUserProfile().getName(),
                        msgLogging, null, null);
            }

            // The line's own unique flag, not forUnique, decides which pair of counters changes.
            if (!line.isUniqueitem()) {

                // Continuing the example, the ordered counter drops by min(6, 4) + 2 = 6 and the
                // direct-issue counter by 2. Any result below zero is clamped to 0, so
                // over-receipts never leave negative counters.
                stockReservationPerGrade.setQtyNonUniqueOrdered(stockReservationPerGrade.getQtyNonUniqueOrdered() - Math.min(qty, qtyOrdered) - qtyReceivedDirectIssue);
                if (stockReservationPerGrade.getQtyNonUniqueOrdered() < 0) {
                    stockReservationPerGrade.setQtyNonUniqueOrdered(0L);
                }
                stockReservationPerGrade.setQtyNonUniqueOrderedDirectIssue(stockReservationPerGrade.getQtyNonUniqueOrderedDirectIssue() - qtyReceivedDirectIssue);
                if (stockReservationPerGrade.getQtyNonUniqueOrderedDirectIssue() < 0) {
                    stockReservationPerGrade.setQtyNonUniqueOrderedDirectIssue(0L);
                }
                if (debugLevel == 5) {
                    String msgLogging = "Store pdStockReservationPerGrade | setQtyNonUniqueOrdered:" + stockReservationPerGrade.getQtyNonUniqueOrdered()
                            + " setQtyNonUniqueOrderedDirectIssue:" + stockReservationPerGrade.getQtyNonUniqueOrderedDirectIssue();
                    ExceptionHandlerServer.writeMessageToDatabase(2, getSession().getSysUserProfile().getName(),
                            msgLogging, null, null);
                }
            } else {
                // Same arithmetic and the same clamp at zero, applied to the unique counters.
                stockReservationPerGrade.setQtyUniqueOrdered(stockReservationPerGrade.getQtyUniqueOrdered() - Math.min(qty, qtyOrdered) - qtyReceivedDirectIssue);
                if (stockReservationPerGrade.getQtyUniqueOrdered() < 0) {
                    stockReservationPerGrade.setQtyUniqueOrdered(0L);
                }
                stockReservationPerGrade.setQtyUniqueOrderedDirectIssue(stockReservationPerGrade.getQtyUniqueOrderedDirectIssue() - qtyReceivedDirectIssue);
                if (stockReservationPerGrade.getQtyUniqueOrderedDirectIssue() < 0) {
                    stockReservationPerGrade.setQtyUniqueOrderedDirectIssue(0L);
                }
                if (debugLevel == 5) {
                    String msgLogging = "Store pdStockReservationPerGrade | setQtyUniqueOrdered" + stockReservationPerGrade.getQtyUniqueOrdered()
                            + " setQtyUniqueOrderedDirectIssue" + stockReservationPerGrade.getQtyUniqueOrderedDirectIssue();

                    ExceptionHandlerServer.writeMessageToDatabase(2, getSession().getSysUserProfile().getName(),
                            msgLogging, null, null);
                }
            }

            // The reservation was loaded just above, so its other columns are written back with
            // their current database values.
            pdStockReservationPerGrade.store(stockReservationPerGrade);
        }

        // In the example the line's received quantity grows by 6 and its received direct issue by
        // 2; the direct-issue column is touched only when that share is above 0.
        line.setQuantityReceived(line.getQuantityReceived() + qty);
        if (qtyReceivedDirectIssue > 0) {
            line.setQuantityReceivedDirectIssue(line.getQuantityReceivedDirectIssue() + qtyReceivedDirectIssue);
        }
        if (debugLevel == 5) {
            String msgLogging = "Store pdPurchaseOrderLine||| ###pol.getID()=" + line.getID()
                    + " setQuantityReceived:" + line.getQuantityReceived()
                    + " setQuantityReceivedDirectIssue: " + line.getQuantityReceivedDirectIssue()
                    + " qty = " + qty + "... " + line.toString();
            ExceptionHandlerServer.writeMessageToDatabase(2, getSession().getSysUserProfile().getName(),
                    msgLogging, null, null);
        }
        // Stored before updatePOForReceiveItemIntoStockPO runs, so its check for incomplete lines
        // sees this receipt.
        pdPurchaseOrderLine.store(line);
    }

    /**
     * @return True if all the PO lines are completed, false otherwise
     * @throws ServerArchipelException
     */
    public boolean updatePOForReceiveItemIntoStockPO(PurchaseOrderHeader po, int debugLevel) throws ServerArchipelException {
        // Sets the receiving dates and the status on the header, and stores it only when one of
        // them changed.
        boolean needPOUpdate = false;
        Date currentDate = new java.sql.Date(System.currentTimeMillis());

        // Both status IDs are looked up in the "PO" group with codes "30" and "40" for the session
        // locale.
        Status statusReceived = new Status(AppServer.getInstance().getStatusID("PO", "30", getSession().getLocale()));
        Status statusCompleted = new Status(AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale()));

        // Computed before the header reload and from the lines already stored, so it depends on
        // the line store in updatePODetailsForReceiveItemIntoStockPO having happened first.
        boolean completed = !pdPurchaseOrderLine.existsLinesNotCompleted(po.getID());

        // Reloaded so the header that gets stored carries current database values, not those
        // loaded earlier by receiveItemIntoStockPO.
        pdPurchaseOrderHeader.loadInfo(po);
        // Compares dates only, so a second receipt on the same day does not on its own mark the
        // header for update.
        if (ABSDateUtils.compareSQLDates(currentDate, po.getLastReceivingDate()) != 0) {
            po.setLastReceivingDate(currentDate);
            needPOUpdate = true;
        }
        // The ABS maximum date marks a first receiving date that was never set; it then takes the
        // last receiving date, which the step above has just made today.
        if (ABSDateUtils.compareSQLDates(ABSDateUtils.getABSMaxDate(), po.getFirstReceivingDate()) == 0) {
            po.setFirstReceivingDate(po.getLastReceivingDate());
            needPOUpdate = true;
        }

        // Completion takes precedence; otherwise any status other than received, including a
        // completed one, is switched back to received.
        if (completed) {
            po.setStatus(statusCompleted);
            needPOUpdate = true;
        } else if (!po.getStatus().equals(statusReceived)) {
            po.setStatus(statusReceived);
            needPOUpdate = true;
        }

        if (needPOUpdate) {
            pdPurchaseOrderHeader.store(po);
            if (debugLevel == 5) {
                String msgLog = "Store pdPurchaseOrderHeader||| ###poh.getID()=" + po.getID() + "... " + po.toString();
                try {
                    ExceptionHandlerServer.writeMessageToDatabase(2, getSession().getSysUserProfile().getName(),
                            msgLog, null, null);
                } catch (Exception e) {
                    ExceptionHandlerServer.addToLogOnly("Store pdPurchaseOrderHeader|||.err" + e.getMessage());
                }
            }
        }
        // Returned whether or not the header needed storing.
        return completed;
    }

    /**
     * Receives items into stock, optionally committing in a separate transaction.
     *
     * @param stockRoomLocations is a list of IDs of stock room locations where the items have to be stored
     * @param recordPasiveStock if true passive stock record are created or updated
     * @param commitTransaction if true the receiving is committed in its own transaction
     * @return list of collections with elements of type PrintQueue
     * @throws ServerArchipelException
     */
    public ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique,
            boolean isGenerate,
            String primaryID,
            long uniqueItemID,
            long stockRoomID,
            long productID,
            long sizeDefinitionID,
            long qualityGradeID,
            int ageInWeeks,
            int noOfWashes,
            long reasonCodeID,
            boolean customerOwned,
            long customerRelatedID,
            ArrayList<Long> stockRoomLocations,
            ArrayList<Integer> quantities,
            boolean isTemporaryID,
            Modification modification1,
            Modification modification2,
            Modification modification3,
            LabelLayout labelLayout,
            long stockTransferHeaderID,
            boolean isUpdatingTransferStock,
            Supplier supplier,
            boolean recordPasiveStock,
            long poNumber,
            long currencyID,
            double purchasePrice,
            long transactionType,
            long purchaseOrderLineID,
            boolean isReceiveItemIntoStockPO,
            String lotNumber,
            long stockTransferLineID,
            ArrayList<UniqueItem> uiList,
            String supplierDelNoteNumber,
            boolean commitTransaction,
            long[] fabricCharges)
            throws ServerArchipelException {

        // Both paths get the same arguments. The true path goes through
        // receiveItemIntoStockWithCommit, whose annotation requests a new transaction with commit.
        // The false path calls the core overload directly in the caller's context.
        if (commitTransaction) {
            // call through the service so that the receiving is committed in its own transaction
            return self(this).receiveItemIntoStockWithCommit(forUnique, isGenerate, primaryID, uniqueItemID, stockRoomID,
                productID, sizeDefinitionID, qualityGradeID, ageInWeeks,
                noOfWashes, reasonCodeID, customerOwned, customerRelatedID, stockRoomLocations,
                quantities, isTemporaryID, modification1, modification2, modification3, labelLayout,
                stockTransferHeaderID, isUpdatingTransferStock, supplier,
                recordPasiveStock, poNumber, currencyID, purchasePrice, transactionType, purchaseOrderLineID, isReceiveItemIntoStockPO, lotNumber, stockTransferLineID, uiList, supplierDelNoteNumber, fabricCharges);
        } else {
            return receiveItemIntoStock(forUnique, isGenerate, primaryID, uniqueItemID, stockRoomID,
                    productID, sizeDefinitionID, qualityGradeID, ageInWeeks,
                    noOfWashes, reasonCodeID, customerOwned, customerRelatedID, stockRoomLocations,
                    quantities, isTemporaryID, modification1, modification2, modification3, labelLayout,
                    stockTransferHeaderID, isUpdatingTransferStock, supplier,
                    recordPasiveStock, poNumber, currencyID, purchasePrice, transactionType, purchaseOrderLineID, isReceiveItemIntoStockPO, lotNumber, stockTransferLineID, uiList, supplierDelNoteNumber, fabricCharges);
        }
    }

    /**
     * Exists to carry the transaction annotation and forwards every argument, except
     * commitTransaction, to the core overload unchanged.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public ArrayList<PrintQueue> receiveItemIntoStockWithCommit(boolean forUnique,
            boolean isGenerate,
            String primaryID,
            long uniqueItemID,
            long stockRoomID,
            long productID,
            long sizeDefinitionID,
            long qualityGradeID,
            int ageInWeeks,
            int noOfWashes,
            long reasonCodeID,
            boolean customerOwned,
            long customerRelatedID,
            ArrayList<Long> stockRoomLocations,
            ArrayList<Integer> quantities,
            boolean isTemporaryID,
            Modification modification1,
            Modification modification2,
            Modification modification3,
            LabelLayout labelLayout,
            long stockTransferHeaderID,
            boolean isUpdatingTransferStock,
            Supplier supplier,
            boolean recordPasiveStock,
            long poNumber,
            long currencyID,
            double purchasePrice,
            long transactionType,
            long purchaseOrderLineID,
            boolean isReceiveItemIntoStockPO,
            String lotNumber,
            long stockTransferLineID,
            ArrayList<UniqueItem> uiList,
            String supplierDelNoteNumber,
            long[] fabricCharges) throws ServerArchipelException {
        // Resolves to the core overload, which has the same parameters minus commitTransaction.
        return receiveItemIntoStock(forUnique, isGenerate, primaryID, uniqueItemID, stockRoomID,
                productID, sizeDefinitionID, qualityGradeID, ageInWeeks,
                noOfWashes, reasonCodeID, customerOwned, customerRelatedID, stockRoomLocations,
                quantities, isTemporaryID, modification1, modification2, modification3, labelLayout,
                stockTransferHeaderID, isUpdatingTransferStock, supplier,
                recordPasiveStock, poNumber, currencyID, purchasePrice, transactionType,
                purchaseOrderLineID, isReceiveItemIntoStockPO, lotNumber, stockTransferLineID, uiList, supplierDelNoteNumber,
                fabricCharges);
    }

    /**
     * Receives the given quantities per stock room location into stock.
     *
     * @param purchaseOrderLineID only set if we receive item for a purchase
     * order or stockTransfer IN
     * @return list of PrintQueue
     * @throws ServerArchipelException
     */
    public ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique,
            boolean isGenerate,
            String primaryID,
            long uniqueItemID,
            long stockRoomID,
            long productID,
            long sizeDefinitionID,
            long qualityGradeID,
            int ageInWeeks,
            int noOfWashes,
            long reasonCodeID,
            boolean customerOwned,
            long customerRelatedID,
            ArrayList<Long> stockRoomLocations,
            ArrayList<Integer> quantities,
            boolean isTemporaryID,
            Modification modification1,
            Modification modification2,
            Modification modification3,
            LabelLayout labelLayout,
            long stockTransferHeaderID,
            boolean isUpdatingTransferStock,
            Supplier supplier,
            boolean recordPasiveStock,
            long poNumber,
            long currencyID,
            double purchasePrice,
            long transactionType,
            long purchaseOrderLineID,
            boolean isReceiveItemIntoStockPO,
            String lotNumber,
            long stockTransferLineID,
            ArrayList<UniqueItem> uiList,
            String supplierDelNoteNumber,
            long[] fabricCharges) throws ServerArchipelException {

        // Gathers one PrintQueue per unique item created; non-unique receipts add nothing.
        ArrayList<PrintQueue> arrayListToReturn = new ArrayList<PrintQueue>();
        // With no supplier given and a stock room above 0, the stock definition's default supplier
        // is used, loaded first, when one exists; otherwise the product's supplier is used. With
        // no stock room the product's supplier is used directly.
        if (supplier == null) {
            if (stockRoomID > 0) {
                StockDefinitionPerItem sdi =
                        pdStockDefinitionPerItem.getStockDefinitionPerItem(stockRoomID, productID, sizeDefinitionID,
                        customerOwned, customerRelatedID);
                if ((sdi == null) || (sdi.getDefaultSupplier() == null)) {
                    supplier = pdProduct.getSupplierInfo(productID);
                } else {
                    supplier = sdi.getDefaultSupplier();
                    pdSupplier.loadInfo(supplier);
                }
            } else {
                supplier = pdProduct.getSupplierInfo(productID);
            }
        }
        // A currency ID of 0 or below falls back to the default currency of the plant's country.
        if (currencyID <= 0) {
            //default currency
            currencyID = HelperService.getIDByCode("COUNTRY", "COUNTRY_ID", "DEFAULTCURRENCY_ID",
                    Long.valueOf(getSession().getCurrentBusinessUnit().getPlant().getCountry().getID()));
        }

        Status statusInStock = null;
        Stay stayInStock = null;

        // Status "UI"/"10" and stay (1, 10) are looked up once and given to every unique item
        // created in this call.
        statusInStock = new Status(AppServer.getInstance().getStatusID("UI", "10", getSession().getLocale()));
        stayInStock = new Stay(AppServer.getInstance().getStayID(1, 10, getSession().getLocale()));


        // Quantities and locations are walked in parallel, so the locations list must have at
        // least as many entries as the quantities list; otherwise its.next() throws
        // NoSuchElementException. A location of -1 means no location.
        long stockRoomLocationID = -1;
        // for each stock room location save respective quantities
        Iterator<Integer> it = quantities.iterator();
        Iterator<Long> its = stockRoomLocations.iterator();

        StockRoomLocation stockRoomLocation = null;
        while (it.hasNext()) {

            int quantityPerStockRoomLocation = it.next().intValue();
            stockRoomLocationID = its.next().longValue();

            // Reset for each pair so a previous location is never carried into the next one.
            stockRoomLocation = null;
            if (stockRoomLocationID != -1) {
                // Loaded with a criterion on the product as well as the location; its row,
                // location and area codes go into the history record.
                stockRoomLocation = new StockRoomLocation(stockRoomLocationID);
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("stockRoomLocation", SelectionCriteria.EQUAL, Long.valueOf(stockRoomLocationID), SelectionCriteria.AND);
                sc.addCondition("product", SelectionCriteria.EQUAL, Long.valueOf(productID), SelectionCriteria.AND);
                pdStockRoomLocation.loadStockRoomLocation(stockRoomLocation, sc);
            }

            // Holds the transaction from the last createStockRoomRecords call for this location.
            // It stays -1 when passive stock is off, which later skips linking it to the work
            // order line.
            long stockTransactionID = -1;
            PrintQueue pq = null;
            // Non-unique path: one set of stock records for the whole location quantity, plus a
            // receive history row that is written even when passive stock is off.
            if (!forUnique) {
                if (recordPasiveStock) {
                    stockTransactionID = createStockRoomRecords(forUnique, productID, stockRoomID, sizeDefinitionID, qualityGradeID, reasonCodeID,
                            customerOwned, customerRelatedID, stockRoomLocationID, quantityPerStockRoomLocation,
                            false, supplier, poNumber, purchasePrice, currencyID, transactionType,
                            purchaseOrderLineID, stockTransferHeaderID, isReceiveItemIntoStockPO, -1,
                            supplierDelNoteNumber, isUpdatingTransferStock);
                }
                // A customer ID of -1 records the history without a customer.
                ReceiveInStockHistory receiveInStockHistory = new ReceiveInStockHistory(getSession().getCurrentBusinessUnit(),
                        new StockRoom(stockRoomID), new ReasonCode(reasonCodeID), customerRelatedID == -1 ? null : new Customer(customerRelatedID),
                        new Product(productID), new SizeDefinition(sizeDefinitionID), new QualityGrade(qualityGradeID),
                        customerOwned, ageInWeeks, noOfWashes, quantityPerStockRoomLocation, poNumber);
                receiveInStockHistory.setWorkstationCode(getSession().getWorkstationCode());
                receiveInStockHistory.setLotNumber(lotNumber);
                receiveInStockHistory.setSupplierDelNoteNumber(supplierDelNoteNumber);
                if (stockRoomLocation != null) {
                    receiveInStockHistory.setRowCode(stockRoomLocation.getRowCode());
                    receiveInStockHistory.setLocationCode(stockRoomLocation.getLocationCode());
                    receiveInStockHistory.setAreaCode(stockRoomLocation.getAreaCode());
                }
                pdReceiveInStockHistory.create(receiveInStockHistory);
            } else {
                // Unique path, one item per piece. Example: quantity 3 creates three items and
                // three print queue entries, and with passive stock on, three stock transactions
                // of quantity 1 each.
                int qty = quantityPerStockRoomLocation;
                for (int i = 1; i <= qty; i++) {
                    // Generates a new code for every piece; without isGenerate every piece uses
                    // the primaryID passed in.
                    if (isGenerate) {
                        primaryID = scanService.generateIdCode(1);
                    }
                    
                    // The transfer flag is passed negated to the service.
                    pq = stockRoomService.createOrStoreUniqueItem(primaryID, 
                            uniqueItemID, productID, sizeDefinitionID, qualityGradeID, ageInWeeks,
                            noOfWashes, reasonCodeID, customerOwned, customerRelatedID, stockRoomLocation,
                            statusInStock, stayInStock, supplier, currencyID, isTemporaryID,
                            modification1, modification2, modification3, stockRoomID, labelLayout, 
                            poNumber, purchasePrice, transactionType, uiList, !isUpdatingTransferStock, purchaseOrderLineID, supplierDelNoteNumber, fabricCharges);
                    arrayListToReturn.add(pq);

                    // True only if every modification present allows stock with standard size;
                    // with no modifications it is true.
                    boolean storeWithStandardSize = ((modification1 == null) || modification1.isStockWithStandardSize())
                            && ((modification2 == null) || modification2.isStockWithStandardSize())
                            && ((modification3 == null) || modification3.isStockWithStandardSize());
                    // Each piece's stock transaction is linked to the created unique item's ID, or
                    // to -1 when the print queue entry has no unique item.
                    if (recordPasiveStock) {
                        stockTransactionID = createStockRoomRecords(forUnique, productID, stockRoomID, sizeDefinitionID, qualityGradeID, reasonCodeID,
                                customerOwned, customerRelatedID, stockRoomLocationID, 1,
                                storeWithStandardSize, supplier, poNumber, purchasePrice, currencyID, transactionType,
                                purchaseOrderLineID, stockTransferHeaderID, isReceiveItemIntoStockPO,
                                pq.getUniqueItem() != null ? pq.getUniqueItem().getID() : -1,
                                supplierDelNoteNumber, isUpdatingTransferStock);
                    }
                }
            }

            // Runs once per location, after its pieces are received; pq and stockTransactionID
            // then refer to the last piece handled for this location.
            if (isUpdatingTransferStock) {
                StockTransferHelper sth = Main.getBean(StockTransferHelper.class);
                
                PurchaseOrderLine pol = null;
                // For a receipt not tied to an order, the work order is read from the transfer
                // header. The stock delivery line for product, size and grade must exist;
                // otherwise the receipt fails with a localized message.
                if (!isReceiveItemIntoStockPO) {
                    //!!! This is for a stockTransfer OUT
                String sqlWO
                            = "select STOCKDELIVERYWORKORDER_ID\n"
                            + "  from STOCKTRANSFERHEADER STH\n"
                            + " where STH.STOCKTRANSFERHEADER_ID = " + stockTransferHeaderID;
                    // 0 when the header holds no work order value.
                    int woID = ABSNumberUtils.toInt(pdStockTransferHeader.selectOneColumnGeneric(sqlWO), 0);

                    WorkOrderLine wol = pdWorkOrderLine.getStockDeliveryLine(woID, productID, sizeDefinitionID, qualityGradeID);

                    if (wol == null) {
                        ABSResourceBundle res2 = null;
                        res2 = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res", getSession().getLocale());
                        throw new ServerArchipelException(res2.getString("msgSelectedProductBelongsWO"));
                    }

                    // Links the transaction to the work order line with the full quantity of this
                    // location.
                    if (stockTransactionID > 0) {
                        stockRoomService.createOrStoreWorkOrderStockTransaction(stockTransactionID, wol.getID(), quantityPerStockRoomLocation);
                    }
                } else {
                    //!!! Stock Transfer IN
                    //! purchaseOrderLineID is set if stock transfer IN
                    pol = new PurchaseOrderLine(purchaseOrderLineID);
                    // Order path: the header ID is replaced by the not yet accepted transfer
                    // header of the line's order. The header ID is a parameter, so the new value
                    // is kept for the remaining locations.
                    pdPurchaseOrderLine.load(pol);
                    stockTransferHeaderID = retrieveStockTransferHeaderID(pol);
                }
                // With a transfer line given (ID above -1), received quantities are updated on
                // that line and its header directly. Otherwise updateTransferStock matches the
                // receipt, and a false result ends in an exception.
                if (stockTransferLineID > -1) {
                    //!!! update here the stockTransferLine.quantityReceived, stocktransferheader.quantityReceived
                    pdStockTransferLine.updateQuantityReceivedForSDOPush(stockTransferLineID, quantityPerStockRoomLocation);
                    pdStockTransferHeader.updateQuantityReceivedForSDOPush(stockTransferHeaderID);

                    // Only the unique item from the last piece of this location is marked
                    // accepted.
                    if (forUnique && pq != null && pq.getUniqueItem() != null) {
                        //!!! set here stocktransferuniqueitem.accepted = 'Y'
                    pdStockTransferUniqueItem.updateStockTransferUniqueItemAccepted(stockTransferHeaderID, stockTransferLineID, pq.getUniqueItem().getID());
                    }
                } else {
                // Stays true when no order line was loaded, which is the case for receipts not
                // tied to an order.
                boolean polUniqueItem = true;
                    if (pol != null) {
                        polUniqueItem = pol.isUniqueitem();
                    }
                    boolean result = sth.updateTransferStock(quantityPerStockRoomLocation, customerRelatedID, productID, sizeDefinitionID,
                        qualityGradeID, stockTransferHeaderID, primaryID, forUnique, false, isGenerate, polUniqueItem);
                    // On failure the grade is loaded for its code in the message. For non-unique
                    // receipts the message also says whether the transfer has unique-item records
                    // for the same product, size and grade.
                    if (!result) {
                        QualityGrade qq = new QualityGrade(qualityGradeID);
                        pdQualityGrade.loadInfo(qq);

                        boolean existsRecordForUniqueItems = false;
                        if (!forUnique) {
                            existsRecordForUniqueItems = pdStockTransferLine.existRecordForUniqueItems(stockTransferHeaderID, productID, sizeDefinitionID, qualityGradeID);
                        }
                        handleFailureForStockTransfer(stockTransferHeaderID, qq, existsRecordForUniqueItems);
                    }
                }
            }
        } //while
        // Empty for non-unique receipts; if an exception stops the loop, no list is returned.
        return arrayListToReturn;
    }

    /**
     * Looks up the transfer header with ACCEPTED = 'N' whose internal purchase order is the line's
     * order header; the result is read as an int, 0 by default, and widened to long.
     */
    public long retrieveStockTransferHeaderID(PurchaseOrderLine pol) throws ServerArchipelException {
        String sqlSTH
                = " select STOCKTRANSFERHEADER_ID "
                + " from STOCKTRANSFERHEADER STH"
                + " where STH.ACCEPTED = 'N' AND "
                + "STH.INTERNALPURCHASEORDERHEADER_ID = " + pol.getPurchaseOrderHeader().getID();
        return ABSNumberUtils.toInt(pdStockTransferHeader.selectOneColumnGeneric(sqlSTH), 0);
    }

    /**
     * Throws the exception that the selected grade does not belong to the stock delivery work order.
     *
     * @throws ServerArchipelException always
     */
    public void handleFailureForStockTransfer(long stockTransferHeaderID, QualityGrade qq,
            boolean existsRecordForUniqueItems) throws ServerArchipelException {
        //here we know that a stock delivery exist and the product
        // doesn't belong to this delivery

        SelectionCriteria sc = new SelectionCriteria();
        // The join selects the work order of a transfer header; the restriction to this header
        // comes from the criterion added below.
        String sqlWONumber
                = "SELECT "
                + "WO.WORKORDERNUMBER "
                + "FROM STOCKTRANSFERHEADER STH, WORKORDER WO "
                + "WHERE "
                + "WO.WORKORDER_ID = STH.STOCKDELIVERYWORKORDER_ID";

        sc.addCondition("STH.STOCKTRANSFERHEADER_ID", SelectionCriteria.EQUAL, Long.valueOf(stockTransferHeaderID), SelectionCriteria.AND);
        // 0 when nothing is found, in which case the number is left out of the message.
        long woNr = ABSNumberUtils.toLong(pdStockTransferHeader.selectOneColumnGeneric(sqlWONumber, sc), 0L);

        ABSResourceBundle res2 = null;
        res2 = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res", getSession().getLocale());
        // Built from bundle strings around the grade code and work order number: first part, grade
        // code, second part, number when above 0, then a full stop.
        String exceptionMessage
                = res2.getString("msgSelectedGradeBelongsWO1")
                + qq.getCode() + res2.getString("msgSelectedGradeBelongsWO2")
                + (woNr > 0 ? woNr : "") + ".";

        if (existsRecordForUniqueItems) {
            exceptionMessage += res2.getString("msgUniqueItemsShipped");
        }
        // Reached on every call, so this method never returns normally.
        throw new ServerArchipelException(exceptionMessage);
    }

    /**
     * Creates or updates the stock records and the stock transaction for the received quantity.
     *
     * @return StockTransaction ID created
     * @throws ServerArchipelException
     */
    protected long createStockRoomRecords(boolean forUnique, long productID, long stockRoomID, long sizeDefinitionID,
            long qualityGradeID, long reasonCodeID, boolean isCustomerOwned, long customerID, long stockRoomLocationID,
            int quantityPerStockRoomLocation, boolean storeWithStandardSize,
            Supplier supplier, long poNumber, double purchasePrice, long currencyID,
            long transactionType, long purchaseOrderLine, long stockTransferHeaderID, 
            boolean isReceiveItemIntoStockPO, long uniqueItemLinkID, String supplierDelNoteNumber,
            boolean isUpdatingTransferStock)
        throws ServerArchipelException {

        // Returned as -1 when an exception is caught before the transaction is created.
        long stockTransactionID = -1;

        long time = System.currentTimeMillis();
        try {
            // create stock definition, stock reservation, stock quantities
            long stockDefPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(stockRoomID, productID, sizeDefinitionID,
                    customerID, isCustomerOwned, true, (supplier == null) ? -1 : supplier.getID());

            // This object holds only its ID. It is loaded only on the non-unique aggregate path,
            // and processingForFIFOValuation receives it as it is.
            long stockResPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(stockDefPerItemID, qualityGradeID, true);
            StockReservationPerGrade stockReservationPerGrade = new StockReservationPerGrade(stockResPerGradeID);
            
            // Unique quantities go into the stock quantity row for this location; non-unique
            // receipts pass 0 here and are added below.
            stockRoomService.createOrStoreStockQuantity(stockResPerGradeID, stockRoomLocationID,
                    forUnique ? quantityPerStockRoomLocation : 0, storeWithStandardSize);            

            if (!forUnique) {
                // Without per-location storage the non-unique count is kept on the reservation;
                // with it, the count is kept on the stock quantity row for this location.
                if (!stockRoomService.isStoreNonUniquePerLocation()) {
                    pdStockReservationPerGrade.loadInfo(stockReservationPerGrade);
                    stockReservationPerGrade.setQtyNonUnique(stockReservationPerGrade.getQtyNonUnique() + quantityPerStockRoomLocation);
                    pdStockReservationPerGrade.store(stockReservationPerGrade);
                } else {
                    // Only an existing row is updated; when the lookup throws or finds nothing,
                    // the ID stays 0 and nothing is written here.
                    long stockQuantityID = 0;
                    try {
                        stockQuantityID = HelperService.getIDByCode("STOCKQUANTITY", "STOCKRESERVATIONPERGRADE_ID",
                                "STOCKRESERVATIONPERGRADE_ID", Long.valueOf(stockResPerGradeID), "STOCKROOMLOCATION_ID",
                                Long.valueOf(stockRoomLocationID));
                    } catch (Exception ex) {
                        stockQuantityID = 0;
                    }

                    StockQuantity sq = new StockQuantity(stockQuantityID);
                    sq.setStockReservationPerGrade(new StockReservationPerGrade(stockResPerGradeID));
                    sq.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));
                    if (stockQuantityID > 0) {
                        //load info
                        pdStockQuantity.load(sq);
                        
                        sq.setQtyNonUnique(sq.getQtyNonUnique() + quantityPerStockRoomLocation);
                        pdStockQuantity.store(sq);
                    }
                }
            } //update the non unique item quantity

            // Creates the transaction with a date and a timestamp taken from the same instant; the
            // document reference is then set according to the transaction type.
            stockTransactionID = stockRoomService.createOrStoreStockTransaction(stockResPerGradeID, reasonCodeID,
                    quantityPerStockRoomLocation, forUnique, transactionType, false, new Date(time), new Timestamp(time),
                    -1, stockRoomLocationID, 0, 0, null, 0, 0.0, uniqueItemLinkID, -1, "");
            // Types 411, 12 and 400 are those chosen by receiveItemIntoStockPO. The order number
            // is stored with document type 2 when the order header type is 0, and with 1
            // otherwise.
            if (transactionType == 411L
                    || transactionType == 12L
                    || transactionType == 400L) {

                int pohType = pdPurchaseOrderHeader.getPOHType(poNumber);

                pdStockTransaction.updateStockTransaction(stockTransactionID, 
                    transactionType, stockResPerGradeID, poNumber, 
                    (pohType == 0) ? 2 : 1);
            } else if (transactionType == 10L
                    || transactionType == 401L
                    || transactionType == 402L) {

                // For types 10, 401 and 402 with a transfer header, the fixed type 100010 and the
                // header's work order number are used. The document type is 3, or 9 when the
                // header's work order origin is 9. Without a header the type is kept, and number
                // and document type are -999.
                int docTypeWO = (stockTransferHeaderID > 0) ? 3 : -999;
                if ((stockTransferHeaderID > 0) && (pdStockTransferHeader.getWOOriginFromStockTransferHeader(stockTransferHeaderID) == 9)) {
                    docTypeWO = 9;
                }
                pdStockTransaction.updateStockTransaction(stockTransactionID, (stockTransferHeaderID > 0) ? 
                    ABSNumberUtils.toLong(Long.valueOf(100010L), -1) : 
                    transactionType, stockResPerGradeID,
                        (stockTransferHeaderID > 0) ? 
                            pdStockTransferHeader.getWONumberFromStockTransferHeader(stockTransferHeaderID) : -999, docTypeWO);
            }  
            
            // Only for order receipts; records the location quantity and the supplier delivery
            // note number against the order line.
            if (purchaseOrderLine > 0) {
                stockRoomService.createOrStorePurchaseOrderStockTransaction(stockTransactionID, purchaseOrderLine, quantityPerStockRoomLocation, supplierDelNoteNumber);               
            }
            
            // Loaded so both valuation branches can read the valuation method and the new-garment
            // flag. FIFO needs method 1 and average price needs method 2, so at most one of them
            // runs.
            QualityGrade qualityGrade = new QualityGrade(qualityGradeID);
            pdQualityGrade.loadInfo(qualityGrade);

            // FIFO valuation
            processingForFIFOValuation(isCustomerOwned, quantityPerStockRoomLocation, supplier, poNumber, purchasePrice, currencyID, stockDefPerItemID, stockReservationPerGrade, qualityGrade, stockTransactionID);

            // average purchase price valuation
            if (hasModuleAvgPPValuation
                    && qualityGrade.getStockValuationMethod() == 2) {
                // This is the case produced by receiveItemIntoStockPO, which passes header 0. The
                // header is resolved to the order's open transfer header before valuation, and it
                // stays 0 when no such header exists.
                if (isReceiveItemIntoStockPO && stockTransferHeaderID == 0) {
                    //!!! Stock Transfer IN but we have no stockTransferHeader.ID 
                    PurchaseOrderLine pol = new PurchaseOrderLine(purchaseOrderLine);
                    pdPurchaseOrderLine.load(pol);
                    stockTransferHeaderID = retrieveStockTransferHeaderID(pol);
                }

                recalculateAVGPP(productID, sizeDefinitionID, qualityGradeID, stockRoomID, customerID, (supplier == null) ? -1 : supplier.getID(),
                        stockResPerGradeID, reasonCodeID, stockTransactionID, quantityPerStockRoomLocation,
                        purchaseOrderLine, isReceiveItemIntoStockPO, qualityGrade.isNewGarment(), 
                    stockTransferHeaderID, isUpdatingTransferStock);
            }
        } catch (ServerArchipelException e) {
            // Errors from any step above go to ExceptionHandlerServer.handle instead of
            // propagating from this catch; stockTransactionID keeps whatever value it had reached.
            ExceptionHandlerServer.handle(e);
        }        
        return stockTransactionID;
    }

    /**
     * Creates the FIFO stock value record and sets the calculation price of the stock transaction.
     *
     * @throws ServerArchipelException
     */
    public void processingForFIFOValuation(boolean isCustomerOwned, int quantityPerStockRoomLocation,
            Supplier supplier, long poNumber, double purchasePrice, long currencyID,
            long stockDefPerItemID, StockReservationPerGrade stockReservationPerGrade,
            QualityGrade qualityGrade, long stockTransactionId) throws ServerArchipelException {
        
        //not customer owned, stockValuationMethod=FIFO, isNewGarment
        if (hasModuleFifoValuation && !isCustomerOwned
                && (qualityGrade.getStockValuationMethod() == 1)
                && qualityGrade.isNewGarment()) {

            // Loaded only for getPieceValue, which is used when there is no order number.
            StockDefinitionPerItem sdpi = new StockDefinitionPerItem(stockDefPerItemID);
            pdStockDefinitionPerItem.loadInfo(sdpi);
            // Starts as the purchase price; both branches below replace it with a value converted
            // to the plant currency.
            double pieceValue = purchasePrice;

            int origin = 0;
            Long poNumberW = null;
            // Without an order number: origin 2, value taken from the stock definition and
            // converted from the supplier's currency, so the supplier must not be null here. With
            // an order: origin 1, purchase price converted from currencyID, and the order number
            // recorded.
            if (poNumber == 0) {
                origin = 2;
                pieceValue = stockRoomService.getPieceValue(sdpi);

                //!!! convert the pieceValue in plant's currency
                //supplier is the actual supplier
                pieceValue = stockRoomService.convertToPlantCurrency(pieceValue, supplier.getCurrency());
            } else {
                origin = 1;
                pieceValue = stockRoomService.convertToPlantCurrency(pieceValue, new Currency(currencyID));
                //purchase order
                poNumberW = Long.valueOf(poNumber);
            }
            // The received quantity is passed for both quantity arguments of the FIFO record.
            StockValueFifo stockValueFifo = new StockValueFifo(stockReservationPerGrade, 1, origin,
                    pieceValue, quantityPerStockRoomLocation, quantityPerStockRoomLocation, poNumberW, null, null);

            stockRoomService.createOrStoreStockValueFifo(stockValueFifo);

            // The transaction's calculation price is set to the same converted piece value as the
            // FIFO record.
            StockTransaction st = new StockTransaction(stockTransactionId);
            pdStockTransaction.load(st);

            st.setCalculationPrice(pieceValue);
            pdStockTransaction.store(st);
        }
    }

    
    /**
     * Resolves the product, customer and currency to value against, then hands off to
     * computeAVGPP. ServerArchipelException and SQLException are passed to the exception handler
     * rather than thrown.
     */
    public void recalculateAVGPP(long productID, long sizeDefinitionID, long qualityGradeID,
            long stockRoomID, long customerID, long supplierID, 
            long srpgId, long reasonCodeID, long stockTransactionId, 
            int m_quantity, long purchaseOrderLine, boolean isReceiveItemIntoStockPO, 
            boolean isNewGarment, long stockTransferHeaderID, boolean isUpdatingTransferStock) 
            throws ServerArchipelException {
        try {
            PurchaseOrderLine poLine = new PurchaseOrderLine(purchaseOrderLine);
            PurchaseOrderHeader poHeader = null;
            Currency comparedCurrency = new Currency(-1);

            StockRoom sr = new StockRoom(stockRoomID);
            pdStockRoom.loadInfo(sr);

            // For order receipts, product, size, grade and customer come from the loaded line and
            // header and override the arguments; the header's currency becomes the compared
            // currency.
            if (isReceiveItemIntoStockPO) {
                //0. get all info
                poLine = new PurchaseOrderLine(purchaseOrderLine);
                pdPurchaseOrderLine.load(poLine);
                poHeader = new PurchaseOrderHeader(poLine.getPurchaseOrderHeader().getID());
                pdPurchaseOrderHeader.load(poHeader);

                productID = poLine.getProduct().getID();
                sizeDefinitionID = poLine.getSizeDefinition().getID();
                qualityGradeID = poLine.getQualityGrade().getID();
                // An order without a customer is valued as stock not owned by a customer (-1).
                customerID = (poHeader.getCustomer()!=null) ? poHeader.getCustomer().getID() : -1;

                comparedCurrency = poHeader.getCurrency();
            } else {
                //non purchase order received item into stock or stock transfer
                if (supplierID != -1) {
                    Supplier supplier = new Supplier(supplierID);
                    pdSupplier.load(supplier);
                    comparedCurrency = supplier.getCurrency();
                } else {
                    //!!! if the supplier is not set get the default currency
                    comparedCurrency = new Currency(HelperService.getIDByCode("COUNTRY", "COUNTRY_ID", "DEFAULTCURRENCY_ID",
                            Long.valueOf(getSession().getCurrentBusinessUnit().getPlant().getCountry().getID())));
                }
            }

            // Loaded so computeAVGPP can read its exchange rate.
            pdCurrency.loadInfo(comparedCurrency);

            // Uses the supplierID argument even on the order path.
            int transportCostPerc = getTransportCostPerc(productID, sizeDefinitionID, supplierID, isReceiveItemIntoStockPO);
            computeAVGPP(productID, sizeDefinitionID, qualityGradeID, customerID, srpgId,
                    reasonCodeID, stockTransactionId, m_quantity, isReceiveItemIntoStockPO, 
                stockTransferHeaderID, isUpdatingTransferStock, poLine, poHeader, 
                comparedCurrency, sr, transportCostPerc, isNewGarment);
        } catch (ServerArchipelException | SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    /**
     * Computes the new weighted average purchase price over stock rooms managed by the same
     * business unit as the receiving room. It records the inputs and result as a stock value entry
     * and sets the average as the transaction's calculation price. It expects the receipt to be in
     * stock quantities already.
     */
    public void computeAVGPP(long productID, long sizeDefinitionID, long qualityGradeID,
        long customerID, long srpgId, long reasonCodeID, long stockTransactionId, int m_quantity,
        boolean isReceiveItemIntoStockPO, long stockTransferHeaderID, 
        boolean isUpdatingTransferStock, PurchaseOrderLine poLine,
        PurchaseOrderHeader poHeader, Currency comparedCurrency, StockRoom sr, 
        int transportCostPerc, boolean isNewGarment) throws SQLException, ServerArchipelException {

        // All running values start at zero; a case the price rules below do not cover leaves
        // m_purchasePrice at 0.
        double m_prevAvgPrice = 0;
        long m_totalQtyStock = 0;
        double m_exchangeRate = 0;
        double m_pieceValue = 0;
        long m_prevQtyStock = 0;
        double m_stockValue = 0;
        double m_newAvgPrice = 0;
        double m_purchasePrice = 0;

        //1. get previous avg Price
        m_prevAvgPrice = pdStockRoom.determineCurrentAveragePurchasePrice(srpgId);

        // Price source: a transfer not tied to an order, with a header, uses the source stock
        // room's average; a plain receipt not tied to an order keeps the previous average. An
        // order-based transfer uses the line price if above 0, else the source average; a plain
        // order uses the line price.
        if (!isReceiveItemIntoStockPO) {
            if (isUpdatingTransferStock && stockTransferHeaderID > 0) {
                //!!! stock transfer OUT
                long sourceSRPGId = getSourceStockResPerGradeID(stockTransferHeaderID, productID, sizeDefinitionID, qualityGradeID);
                // When the source reservation is not found the price stays 0.
                if (sourceSRPGId > 0) {
                    m_purchasePrice = pdStockRoom.determineCurrentAveragePurchasePrice(sourceSRPGId);
                }
            } else if (!isUpdatingTransferStock && stockTransferHeaderID <= 0) {
                //the average price does not change
                m_purchasePrice = m_prevAvgPrice;
            }
        } else {
            //!!! stock transfer IN or Purchase Order
            if (isUpdatingTransferStock) {
                // The line price is checked first, so a price above 0 on the line wins over the
                // source stock room's average.
                if (poLine.getPurchasePrice() > 0) {
                    m_purchasePrice = poLine.getPurchasePrice();
                } else if (stockTransferHeaderID > 0) {
                    //special stock transfer in
                long sourceSRPGId = getSourceStockResPerGradeID(stockTransferHeaderID, productID, sizeDefinitionID, qualityGradeID);
                    if (sourceSRPGId > 0) {
                        m_purchasePrice = pdStockRoom.determineCurrentAveragePurchasePrice(sourceSRPGId);
                    }
                }
            } else {
                //PO
                m_purchasePrice = poLine.getPurchasePrice();
            }
        }

        //2. get the total number of stock in stockRoom with the same
        //productID,sizeDefinition, QualityGrade and customerID
        //!!! and the transiting items between stockRooms
        String sql
                = "select  sum(srg.qtynonunique) "
                + "+  sum(coalesce((select sum(sq.qtyunique + sq.qtyuniquewithmodifications + sq.qtynonunique ) "
                + "               from stockquantity sq "
                + "              where sq.stockreservationpergrade_id = srg.stockreservationpergrade_id)"
                + ",0)) total "
                + " from stockreservationpergrade srg, stockdefinitionperitem sdi, stockroom s "
                + " where sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id "
                + " and sdi.product_id = " + productID
                + " and sdi.sizedefinition_id = " + sizeDefinitionID
                + " and sdi.stockroom_id = s.stockroom_id ";

        // -1 selects stock not owned by a customer; any other value selects stock owned by that
        // customer.
        if (customerID != -1) {
            sql += " and sdi.customerowned = 'Y'  and sdi.customer_id = " + customerID;
        } else {
            sql += " and sdi.customerowned = 'N' ";
        }
        // Restricted to the grade and to stock rooms managed by the same business unit as the
        // receiving room, so the average spans all of that unit's rooms.
        sql += " and srg.qualitygrade_id = " + qualityGradeID
                + " and s.managedbybu_id =  " + sr.getManagedByBU().getID();

        // Read as int, 0 when nothing comes back, and widened to long.
        m_totalQtyStock = ABSNumberUtils.toInt(pdStockTransferHeader.selectOneColumnGeneric(sql), 0);
        //!!! the current stock was decreased in outgoing stock room and increased only in incoming stockroom, summed it up
        // The transits are not yet closed 
        long m_totalQtyUniqueTransitOut = pdStockRoom.getTransitInOut(sr.getID(), customerID, productID, sizeDefinitionID, qualityGradeID,
                isNewGarment, false, 2, false);
        long m_totalQtyNonUniqueTransitOut = pdStockRoom.getTransitInOut(sr.getID(), customerID, productID, sizeDefinitionID, qualityGradeID,
                isNewGarment, false, 0, false);

        //!!! the price in the starting stockRoom is the last price, summed it up
        long m_totalQtyUniquePicked = pdStockRoom.getPicked(sr.getID(), customerID, productID, sizeDefinitionID, qualityGradeID,
                isNewGarment, 2, false);
        long m_totalQtyNonUniquePicked = pdStockRoom.getPicked(sr.getID(), customerID, productID, sizeDefinitionID, qualityGradeID,
                isNewGarment, 0, false);

        // Transit-out and picked quantities, unique and non-unique, are added so stock moving
        // between rooms still counts in the total.
        m_totalQtyStock += (m_totalQtyUniqueTransitOut + m_totalQtyNonUniqueTransitOut + m_totalQtyUniquePicked + m_totalQtyNonUniquePicked);

        //3. get the subtotal value from above and get pieceValue from purchasePrice with his transport cost and previous subQuantity
        //get exchange rate for receiving stockRoom
        Currency receivingStockRoomCurrency = pdCurrency.getPlantCurrencyByBU(sr.getManagedByBU().getID());
        // When the plant currency of the receiving room differs from the compared one, the piece
        // value is the compared currency's rate times the price; rate 1.2 and price 10 give 12.
        // When the currencies match or no plant currency is found, the rate is 1.
        if ((receivingStockRoomCurrency != null) && (receivingStockRoomCurrency.getID() != comparedCurrency.getID())) {
            //!!! if the received item currency is 
            // with other currency than the value of items into stockroom is executed the exchange rate
            m_exchangeRate = comparedCurrency.getExchangeRate();
            m_pieceValue = m_exchangeRate * m_purchasePrice;
        } else {
            m_exchangeRate = 1;
            m_pieceValue = m_purchasePrice;
        }

        // The received quantity is already part of the total, so it is subtracted to get the stock
        // before this receipt.
        m_prevQtyStock = m_totalQtyStock - m_quantity;
        // Example: 5 received at piece value 12 with 10% transport cost, total 20 and previous
        // average 10 give 5*12*110/100 + 15*10 = 66 + 150 = 216. The new average is then 216/20 =
        // 10.8; a zero total divides by 1 instead.
        m_stockValue = ((m_quantity * m_pieceValue * (100 + transportCostPerc)) / 100.0) + (m_prevQtyStock * m_prevAvgPrice);

        //4. get new average
        m_newAvgPrice = m_stockValue / (m_totalQtyStock == 0 ? 1 : m_totalQtyStock);


        // Records inputs and result with transaction type 1, and origin 1 for order receipts or 2
        // otherwise.
        StockValueAvgpp svAVGPP = new StockValueAvgpp();
        svAVGPP.setProductLink(new ProductLink(productID));
        svAVGPP.setSizeDefinitionLink(new SizeDefinitionLink(sizeDefinitionID));
        svAVGPP.setQualityGrade(new QualityGrade(qualityGradeID));
        if (customerID != -1) {
            svAVGPP.setCustomerLink(new CustomerLink(customerID));
            svAVGPP.setCustomerOwned(true);
        } else {
            svAVGPP.setCustomerOwned(false);
        }

        svAVGPP.setTransactionDate(new Timestamp(System.currentTimeMillis()));
        svAVGPP.setTransactionType(1);

        //origin 2 if not from purchaseOrder
        svAVGPP.setOrigin(isReceiveItemIntoStockPO ? 1 : 2);
        svAVGPP.setStockRoom(new StockRoom(sr.getID()));
        svAVGPP.setQuantity(m_quantity);
        svAVGPP.setPurchasePrice(m_purchasePrice);
        svAVGPP.setPurchaseCurrency(comparedCurrency);

        svAVGPP.setExchangeRate(m_exchangeRate);
        svAVGPP.setPieceValue(m_pieceValue);
        svAVGPP.setPrevStockQty(m_prevQtyStock);
        svAVGPP.setPrevAvgPurchasePrice(m_prevAvgPrice);
        svAVGPP.setActualStockQuantity(m_totalQtyStock);

        svAVGPP.setAvgPurchasePrice(m_newAvgPrice);

        // The stock value currency is the plant country's default currency, independent of the
        // compared currency.
        long currencyCountryID
                = HelperService.getIDByCode("COUNTRY", "COUNTRY_ID", "DEFAULTCURRENCY_ID",
                Long.valueOf(getSession().getCurrentBusinessUnit().getPlant().getCountry().getID()));
        svAVGPP.setStockValueCurrency(new Currency(currencyCountryID));

        svAVGPP.setRemark(null);
        svAVGPP.setReasonCode(new ReasonCode(reasonCodeID));

        svAVGPP.setStockTransaction(new StockTransaction(stockTransactionId));

        // poHeader is loaded only on the order path, so the order number is set only there.
        if (isReceiveItemIntoStockPO) {
            svAVGPP.setPurchaseOrderNumber(poHeader.getPurchaseOrderNumber());
        }

        pdStockValueAvgpp.create(svAVGPP);

        //7. set The calculation price field from stockTransaction
        StockTransaction st = new StockTransaction(stockTransactionId);
        // Loaded, given the new average as calculation price and stored.
        pdStockTransaction.load(st);
        st.setCalculationPrice(m_newAvgPrice);
        pdStockTransaction.store(st);
    }

    /**
     * Only order receipts read a transport cost percentage; other receipts use 0, which leaves the
     * piece value unchanged in the stock value formula.
     */
    public int getTransportCostPerc(long productID, long sizeDefinitionID, long supplierID, boolean isReceiveItemIntoStockPO) throws ServerArchipelException {
        //6. get transportCost perc from supplierProduct
        int transportCostPerc = 0;
        if (isReceiveItemIntoStockPO) {
        transportCostPerc = pdSupplierProduct.getTransportCostPercentage(supplierID, productID, sizeDefinitionID);
        }
        return transportCostPerc;
    }

    public long getSourceStockResPerGradeID(long stockTransferHeaderID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException {
        // Returns the source room's reservation per grade for product, size and grade, or -1 when
        // no stock definition or reservation is found.
        long sourceStockroomID = -1;
        long sourceStockResPerGradeID = -1;
        try {
            // A failed lookup keeps -1 as the source stock room.
            sourceStockroomID = HelperService.getIDByCode("STOCKTRANSFERHEADER", "STOCKTRANSFERHEADER_ID",
                    "SOURCESTOCKROOM_ID", Long.valueOf(stockTransferHeaderID));
        } catch (Exception ex) {
            sourceStockroomID = -1;
        }
        // Passes false where createStockRoomRecords passes true, and -1 with false for the
        // customer, so only stock not owned by a customer in the source room is considered.
        long sourceStockDefinitionPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(sourceStockroomID, productID, sizeDefinitionID, -1, false, false);
        if (sourceStockDefinitionPerItemID > 0) {
            sourceStockResPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(sourceStockDefinitionPerItemID, qualityGradeID, false);
        }

        return sourceStockResPerGradeID;
    }

    /**
     * @return the actual price of the first external supplier product found, 0 if none
     * @throws ServerArchipelException
     */
    public double determineSupplierPurchasePrice(long productID, long sizeDefinitionID, long stockRoomID, long supplierID)
            throws ServerArchipelException {

        ArrayList allSupplierProducts;

        // Filters on external supplier type, stock room, supplier, product and size.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("filterOnSupplierType", SelectionCriteria.EQUAL, "Ext", SelectionCriteria.AND);
        sc.addCondition("selectForStockRoomID", SelectionCriteria.EQUAL, Long.valueOf(stockRoomID), SelectionCriteria.AND);
        sc.addCondition("selectForSupplierID", SelectionCriteria.EQUAL, Long.valueOf(supplierID), SelectionCriteria.AND);
        sc.addCondition("selectForProductID", SelectionCriteria.EQUAL, Long.valueOf(productID), SelectionCriteria.AND);
        sc.addCondition("selectForSizeDefinitionID", SelectionCriteria.EQUAL, Long.valueOf(sizeDefinitionID), SelectionCriteria.AND);

        allSupplierProducts = pdSupplierProduct.getCollectionForSupplierType(sc);
        if ((allSupplierProducts != null) && !allSupplierProducts.isEmpty()) {
            // Only the first entry counts; the order is the one getCollectionForSupplierType
            // returns.
            return ((SupplierProduct) allSupplierProducts.get(0)).getActualPrice().getPrice();
        }
        return 0;
    }
}
