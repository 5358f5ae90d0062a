package obvatia.bl.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.Currency;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWorkOrderStockTransaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Stock bookkeeping of the stockrooms: stock definitions per item and grade, quantities per
 * location, stock transactions and their links to work orders, purchase orders and packing notes,
 * and the FIFO valuation layers.
 */
@Service
@Scope("prototype")
public class StockRoomService extends GenericService {


	/**
	 * True when the application server has the FIFOVALUATION module; this is read on every call,
	 * not cached.
	 */
	public boolean hasModuleFifoValuation() {
		return AppServer.getInstance().hasModule(ABSModules.FIFOVALUATION);
	}

	/** Setting STORENONUNIQUEPERLOCATION of the plant of the session. */
	public boolean isStoreNonUniquePerLocation() throws ServerArchipelException {
		// Needs a session with a current business unit. The setting is read for that unit's plant,
		// so units of one plant share it.
		return AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(),
				"STORENONUNIQUEPERLOCATION");
	}

	public void createOrStoreStockValueFifo(StockValueFifo stockValueFifo) throws ServerArchipelException {
		// An id of 0 or below marks an object never stored, so it is created; otherwise it is
		// updated.
		if (stockValueFifo.getID() <= 0) {
			genericCreate(stockValueFifo);
		} else {
			genericStore(stockValueFifo);
		}
	}

	/**
	 * Takes quantity out of the FIFO valuation of the reservation: the oldest layers with stock
	 * left are used up first. What no layer covers any more is not valued.
	 */
	public void decreaseStockValueFifo(StockReservationPerGrade srg, long quantity, int origin, Date transactionDate,
			Timestamp transactionTime, long time) throws ServerArchipelException {
		// Worked example: quantity 7 over open layers holding 5 and 4 leaves them at 0 and 2. A
		// quantity of 0 or less changes nothing.
		long left = quantity;
		for (StockValueFifo layer : pdStockValueFifo().getOpenLayers(srg.getID())) {
			// Stops once the quantity is covered, so later layers are neither changed nor stored.
			if (left <= 0) {
				break;
			}
			// Never takes more than the layer holds, so no layer is taken below 0; each reduced
			// layer is stored at once.
			long taken = Math.min(left, layer.getQtyActualStock());
			layer.setQtyActualStock(layer.getQtyActualStock() - taken);
			pdStockValueFifo().store(layer);
			left -= taken;
		}
	}

	/** Value of one piece: the FIFO/average price kept on the stock definition. */
	public double getPieceValue(StockDefinitionPerItem sdi) throws ServerArchipelException {
		return pdStockDefinitionPerItem().getPieceValue(sdi.getID());
	}

	/** Converts an amount in the given currency to the plant currency by the currency rate. */
	public double convertToPlantCurrency(double amount, Currency currency) throws ServerArchipelException {
		// No currency, or an id of 0 or below, means the amount is already in plant currency.
		if (currency == null || currency.getID() <= 0) {
			return amount;
		}
		Currency loaded = genericLoadInfo(currency.getID(), Currency.class);
		double rate = loaded == null ? 0 : loaded.getExchangeRate();
		// A currency that cannot be loaded or has rate 0 leaves the amount as it is rather than
		// zeroing it. For example, 100 at rate 1.1 gives 110.
		return rate == 0 ? amount : amount * rate;
	}

	/**
	 * Returns the id of the stock definition of the product and size in the stockroom, creating it
	 * when missing.
	 */
	public long createOrGetStockDefinitionPerItem(long stockRoomID, long productID, long sizeDefinitionID, long customerID,
			boolean customerOwned, boolean createIfMissing, long supplierID) throws ServerArchipelException {
		StockDefinitionPerItem sdi = pdStockDefinitionPerItem().getStockDefinitionPerItem(stockRoomID, productID,
				sizeDefinitionID, customerOwned, customerID);
		// Only an id above 0 counts as found; an object with id 0 or below is treated as missing.
		if (sdi != null && sdi.getID() > 0) {
			return sdi.getID();
		}
		if (!createIfMissing) {
			// -1 means neither found nor created; callers must test for it.
			return -1;
		}
		sdi = Main.getBean(IStockItemFactory.class).newStockDefinitionPerItem(stockRoomID, productID, sizeDefinitionID, customerID,
				customerOwned, supplierID);
		return pdStockDefinitionPerItem().create(sdi);
	}

	public long createOrGetStockDefinitionPerItem(long stockRoomID, long productID, long sizeDefinitionID, long customerID,
			boolean customerOwned, boolean createIfMissing) throws ServerArchipelException {
		return createOrGetStockDefinitionPerItem(stockRoomID, productID, sizeDefinitionID, customerID, customerOwned,
				createIfMissing, -1);
	}

	/** Returns the id of the grade reservation of the stock definition, creating it if asked. */
	public long createOrGetStockReservationPerGrade(long stockDefinitionPerItemID, long qualityGradeID, boolean createIfMissing)
			throws ServerArchipelException {
		StockReservationPerGrade existing = (StockReservationPerGrade) pdStockReservationPerGrade()
				.getStockReservationPerGrade(stockDefinitionPerItemID, qualityGradeID);
		// The same rule as for stock definitions: an id above 0 is found, and -1 means neither
		// found nor created.
		if (existing != null && existing.getID() > 0) {
			return existing.getID();
		}
		if (!createIfMissing) {
			return -1;
		}
		StockReservationPerGrade srg = new StockReservationPerGrade();
		// References are built from ids only; the definition and grade are neither loaded nor
		// checked, and all quantities start at 0.
		srg.setStockDefinitionPerItem(new StockDefinitionPerItem(stockDefinitionPerItemID));
		srg.setQualityGrade(new QualityGrade(qualityGradeID));
		return pdStockReservationPerGrade().create(srg);
	}

	/** The grade reservation of product/size/grade in the stockroom, or null. */
	public StockReservationPerGrade findStockReservationPerGrade(long stockRoomID, long productID, long sizeDefinitionID,
			long qualityGradeID, boolean customerOwned) throws ServerArchipelException {
		// Looks up with customer id -1 and never creates; a missing definition gives null rather
		// than -1.
		StockDefinitionPerItem sdi = pdStockDefinitionPerItem().getStockDefinitionPerItem(stockRoomID, productID,
				sizeDefinitionID, customerOwned, -1);
		if (sdi == null || sdi.getID() <= 0) {
			return null;
		}
		return (StockReservationPerGrade) pdStockReservationPerGrade().getStockReservationPerGrade(sdi.getID(), qualityGradeID);
	}

	/** Adds quantity to the stock quantity of the reservation on the location (creates the row). */
	public void createOrStoreStockQuantity(long stockReservationPerGradeID, long stockRoomLocationID, int quantity,
			boolean forUnique) throws ServerArchipelException {
		obvatia.util.SelectionCriteria sc = new obvatia.util.SelectionCriteria();
		sc.addCondition("stockReservationPerGrade", SelectionCriteria.EQUAL, Long.valueOf(stockReservationPerGradeID), SelectionCriteria.AND);
		sc.addCondition("stockRoomLocation", SelectionCriteria.EQUAL, Long.valueOf(stockRoomLocationID), SelectionCriteria.AND);
		// Only the first match is updated, so at most one row per reservation and location is
		// expected.
		java.util.List<StockQuantity> existing = pdStockQuantity().getCollection(sc);
		StockQuantity sq;
		if (existing == null || existing.isEmpty()) {
			// A new row starts at 0 for both counts, so the quantity becomes its first value.
			sq = new StockQuantity();
			sq.setStockReservationPerGrade(new StockReservationPerGrade(stockReservationPerGradeID));
			sq.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));
		} else {
			sq = existing.get(0);
		}
		// forUnique picks the count, and the other is left alone. For example, qtyNonUnique 10
		// with quantity -3 gives 7. Nothing here stops a count going below 0, and the int
		// qtyUnique can overflow.
		if (forUnique) {
			sq.setQtyUnique(sq.getQtyUnique() + quantity);
		} else {
			sq.setQtyNonUnique(sq.getQtyNonUnique() + quantity);
		}
		if (sq.getID() > 0) {
			pdStockQuantity().store(sq);
		} else {
			pdStockQuantity().create(sq);
		}
	}

	public long createOrStoreStockTransaction(long stockReservationPerGradeID, long reasonCodeID, long quantity,
			boolean forUnique, long transactionTypeID, boolean customerOwned, Date transactionDate, Timestamp timestamp,
			long stockRoomLocationID, long otherStockRoomLocationID, int documentType, String documentNumber)
			throws ServerArchipelException {
		// Short form: document id -1, no lot number, valuation method 0, price 0.0, no unique item
		// link (-1) and no purchase order line (-1).
		return createOrStoreStockTransaction(stockReservationPerGradeID, reasonCodeID, quantity, forUnique,
				transactionTypeID, customerOwned, transactionDate, timestamp, stockRoomLocationID,
				otherStockRoomLocationID, documentType, -1L, null, 0, 0.0, -1L, -1L, documentNumber);
	}

	/**
	 * Creates one stock transaction; the valuation method and price are stored with it, and a
	 * unique item link ties it to the garment moved.
	 */
	public long createOrStoreStockTransaction(long stockReservationPerGradeID, long reasonCodeID, long quantity,
			boolean forUnique, long transactionTypeID, boolean customerOwned, Date transactionDate, Timestamp timestamp,
			long stockRoomLocationID, long otherStockRoomLocationID, int documentType, long documentID, String lotNumber,
			int stockValuationMethod, double calculationPrice, long uniqueItemLinkID, long purchaseOrderLineID,
			String documentNumber) throws ServerArchipelException {
		// Always creates; it never looks up or stores. quantity and transactionTypeID are cast to
		// int, so values beyond the int range wrap, e.g. 2147483648 becomes -2147483648.
		StockTransaction st = new StockTransaction(stockReservationPerGradeID, transactionDate, reasonCodeID,
				(int) transactionTypeID, forUnique, timestamp, stockRoomLocationID, otherStockRoomLocationID, (int) quantity);
		st.setCustomerOwned(customerOwned);
		st.setDocumentType(documentType);
		st.setDocumentNumber(documentNumber);
		st.setStockValuationMethod(stockValuationMethod);
		st.setCalculationPrice(calculationPrice);
		st.setUniqueItemLinkID(uniqueItemLinkID);
		return pdStockTransaction().create(st);
	}

	public void createOrStoreWorkOrderStockTransaction(long stockTransactionID, long workOrderLineID, int quantity)
			throws ServerArchipelException {
		// Always creates a new link, so calling twice for the same transaction and line books it
		// twice; the ids are not checked.
		WorkOrderStockTransaction wost = new WorkOrderStockTransaction();
		wost.setStockTransaction(new StockTransaction(stockTransactionID));
		wost.setWorkOrderLine(new WorkOrderLine(workOrderLineID));
		wost.setQuantity(quantity);
		pdWorkOrderStockTransaction().create(wost);
	}

	public void createOrStorePurchaseOrderStockTransaction(long stockTransactionID, long purchaseOrderLineID,
			int quantity, String supplierDelNoteNumber) throws ServerArchipelException {
		pdStockTransaction().createPurchaseOrderStockTransaction(stockTransactionID, purchaseOrderLineID, quantity,
				supplierDelNoteNumber);
	}

	public void createPackingNoteStockTrans(long stockTransactionID, PackingNoteLine packingNoteLine, int quantity)
			throws ServerArchipelException {
		// packingNoteLine must not be null; only its id is passed on.
		pdStockTransaction().createPackingNoteStockTransaction(stockTransactionID, packingNoteLine.getID(), quantity);
	}

	/** The stockroom with the highest priority of the business unit. */
	public StockRoom getStockRoomHighestPriorityForBU(long businessUnitID) throws ServerArchipelException {
		return pdStockRoom().getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
	}

	/**
	 * Default supplier for advance purchasing: the first supplier of the stockroom with the highest
	 * priority of the business unit.
	 */
	public Supplier getProductDefaultSupplierForAdvancePurchasing(long businessUnitID) throws ServerArchipelException {
		StockRoom stockRoom = pdStockRoom().getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
		// No stockroom for the business unit gives null, not an exception.
		if (stockRoom == null) {
			return null;
		}
		java.util.List<StockRoomSupplier> suppliers = pdStockRoom().getAllSuppliers(stockRoom.getID());
		// Takes the first supplier in the order the list comes back; a null or empty list gives
		// null.
		return suppliers == null || suppliers.isEmpty() ? null : suppliers.get(0).getSupplier();
	}

	/**
	 * Creates (or updates) a unique item received into stock and returns the print queue entry
	 * for its label.
	 */
	public PrintQueue createOrStoreUniqueItem(String primaryID, long uniqueItemID, long productID, long sizeDefinitionID,
			long qualityGradeID, int ageInWeeks, int noOfWashes, long reasonCodeID, boolean customerOwned,
			long customerRelatedID, StockRoomLocation stockRoomLocation, Status statusInStock, Stay stayInStock,
			Supplier supplier, long currencyID, boolean isTemporaryID, Modification modification1,
			Modification modification2, Modification modification3, long stockRoomID, LabelLayout labelLayout,
			long poNumber, double purchasePrice, long transactionType, ArrayList<UniqueItem> uiList, boolean printLabel,
			long purchaseOrderLineID, String supplierDelNoteNumber, long[] fabricCharges) throws ServerArchipelException {
		UniqueItem ui;
		// An existing item keeps its stored location and grade; only new items get them from the
		// arguments.
		if (uniqueItemID > 0) {
			ui = genericLoadInfo(uniqueItemID, UniqueItem.class);
		} else {
			ui = Main.getBean(IStockItemFactory.class).newUniqueItem(productID, sizeDefinitionID);
			ui.setBusinessUnit(getSession().getCurrentBusinessUnit());
			// a new item is stocked on the location with the grade received
			ui.setUniqueItemFixedInfo(new obvatia.bl.scan.UniqueItemFixedInfo());
			ui.getUniqueItemFixedInfo().setStockRoomLocation(stockRoomLocation);
			ui.getUniqueItemFixedInfo().setQualityGrade(new QualityGrade(qualityGradeID));
		}
		ui.setPrimaryID(primaryID);
		ui.setCustomerOwned(customerOwned);
		// A related customer is only ever set, never cleared: an id of 0 or below keeps what a
		// loaded item had.
		if (customerRelatedID > 0) {
			ui.setRelatedCustomer(new obvatia.bl.customer.Customer(customerRelatedID));
		}
		ui.setWashesTotal(noOfWashes);
		ui.setStatus(statusInStock);
		ui.setStay(stayInStock);
		// These are two separate clock reads, so the status and stay change times can differ by a
		// millisecond.
		ui.setStatusChangeDate(new Timestamp(System.currentTimeMillis()));
		ui.setStayChangeDate(new Timestamp(System.currentTimeMillis()));
		// A price of 0 or less keeps the replacement price the item already has.
		if (purchasePrice > 0) {
			ui.setReplacementPrice(purchasePrice);
		}
		if (ui.getID() > 0) {
			genericStoreInfo(ui);
		} else {
			genericCreate(ui);
		}
		// uiList is optional; the item is appended after any entries already in it.
		if (uiList != null) {
			uiList.add(ui);
		}
		// the caller books the stock of the item the print queue entry carries; a label is queued when asked for
		PrintQueue pq = new PrintQueue();
		pq.setUniqueItem(ui);
		// Without a label, the entry is returned unsaved and carries only the item, so callers
		// always get a non-null entry.
		if (!printLabel || labelLayout == null) {
			return pq;
		}
		pq.setLabelLayout(labelLayout);
		pq.setProduct(ui.getProduct());
		pq.setSizeDefinition(ui.getSizeDefinition());
		pq.setQuantity(1);
		pq.setBusinessUnit(getSession().getCurrentBusinessUnit());
		genericCreate(pq);
		return pq;
	}

	/** Receives items into stock; see ReceiveItemsInStockProcessing.receiveItemIntoStock. */
	public ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID,
			long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, int ageInWeeks, int noOfWashes,
			long reasonCodeID, boolean customerOwned, long customerRelatedID, ArrayList<Long> stockRoomLocations,
			ArrayList<Integer> quantities, boolean isTemporaryID, Modification modification1, Modification modification2,
			Modification modification3, LabelLayout labelLayout, long stockTransferHeaderID, boolean isUpdatingTransferStock,
			Supplier supplier, boolean recordPasiveStock, long poNumber, long currencyID, double purchasePrice,
			long transactionType, long purchaseOrderLineID, boolean isReceiveItemIntoStockPO, String lotNumber,
			long stockTransferLineID, ArrayList<UniqueItem> uiList, String supplierDelNoteNumber, boolean commitTransaction,
			long[] fabricCharges) throws ServerArchipelException {
		// Only forwards. The arguments go through in the same order, so a signature change there
		// must be mirrored here.
		return Main.getBean(ReceiveItemsInStockProcessing.class).receiveItemIntoStock(forUnique, isGenerate, primaryID,
				uniqueItemID, stockRoomID, productID, sizeDefinitionID, qualityGradeID, ageInWeeks, noOfWashes, reasonCodeID,
				customerOwned, customerRelatedID, stockRoomLocations, quantities, isTemporaryID, modification1, modification2,
				modification3, labelLayout, stockTransferHeaderID, isUpdatingTransferStock, supplier, recordPasiveStock,
				poNumber, currencyID, purchasePrice, transactionType, purchaseOrderLineID, isReceiveItemIntoStockPO,
				lotNumber, stockTransferLineID, uiList, supplierDelNoteNumber, commitTransaction, fabricCharges);
	}

	/** Looked up when needed: this service is a field of every GenericService, so it injects no delegates itself. */
	private IPDStockRoom pdStockRoom() {
		return Main.getBean(IPDStockRoom.class);
	}

	/** Looked up when needed: this service is a field of every GenericService, so it injects no delegates itself. */
	private IPDStockDefinitionPerItem pdStockDefinitionPerItem() {
		return Main.getBean(IPDStockDefinitionPerItem.class);
	}

	/** Looked up when needed: this service is a field of every GenericService, so it injects no delegates itself. */
	private IPDStockReservationPerGrade pdStockReservationPerGrade() {
		return Main.getBean(IPDStockReservationPerGrade.class);
	}

	/** Looked up when needed: this service is a field of every GenericService, so it injects no delegates itself. */
	private IPDStockQuantity pdStockQuantity() {
		return Main.getBean(IPDStockQuantity.class);
	}

	/** Looked up when needed: this service is a field of every GenericService, so it injects no delegates itself. */
	private IPDStockTransaction pdStockTransaction() {
		return Main.getBean(IPDStockTransaction.class);
	}

	/** Looked up when needed: this service is a field of every GenericService, so it injects no delegates itself. */
	private IPDWorkOrderStockTransaction pdWorkOrderStockTransaction() {
		return Main.getBean(IPDWorkOrderStockTransaction.class);
	}

	/**
	 * Looked up on each call, like the delegates above.
	 */
	private obvatia.dal.garment.IPDStockValueFifo pdStockValueFifo() {
		return Main.getBean(obvatia.dal.garment.IPDStockValueFifo.class);
	}
}
