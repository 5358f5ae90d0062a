/*
 * Declares the persistence contract for suppliers: besides the inherited generic operations typed
 * to Supplier, it offers combo lists, lookups by supplier number, stock room, stock room code,
 * purchase order line and work order line context, supplier type queries and existence checks.
 * Every method declares ServerArchipelException.
 */
package obvatia.dal.product;

import obvatia.bl.customer.Language;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.product.Supplier;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

public interface IPDSupplier extends IPersistenceDelegate<Supplier> {
    ArrayList<Supplier> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;
    StockRoomSupplier getSupplierForApparelCenter() throws ServerArchipelException;
    /**
     * Needs the full work order line context, style, product supplier, bulk flag, size and
     * customer, to yield one Supplier.
     */
    Supplier getSupplierForWorkOrderLine(long productStylesID, long productSupplierID,
			 boolean isBulkOrder,
			 long sizeDBID, long customerID) throws ServerArchipelException;
    boolean existsStockRoomSupplier(long supplierID, long stockRoomID)
            throws ServerArchipelException;
    ArrayList<Supplier> getSupplierForCombo(long stockItemID,
            boolean useOnlyProducts) throws ServerArchipelException;
    /**
     * Supplier numbers are passed as int here and in getSupplierLanguage, while supplier IDs
     * elsewhere are long.
     */
    Supplier getSupplierByNumber(int supplierNumber)
        throws ServerArchipelException;
	ArrayList<Supplier> getAllInternalSuppliersForSupplyChains(long supplierID,
			long customerID, int internalSuppliertype)
			throws ServerArchipelException;
	/**
	 * Supplier type is passed as int, yet getSupplierType returns it as a long; the raw ArrayList
	 * leaves element types to the caller.
	 */
	ArrayList getSupplierAndCustomerForStockRoom(long stockRoomID, int supplierType)
			throws ServerArchipelException;
	/**
	 * Maps a customer ID to a stock room ID returned as a long.
	 */
	long getSupplyingStockroomForSupplier(long custID)
			throws ServerArchipelException;
    Supplier getInternalSupplierForStockroomCode(String stockRoomCode) 
    		throws ServerArchipelException;
    long getSupplierType(long supplierID) throws ServerArchipelException;
    List<Supplier> getExternalSuppliersWithLinkedSupplierProducts(long internalSupplierID, long productID, long businessUnitID)
    		throws ServerArchipelException;
    Supplier getInternalSupplierForStockroom(long stockRoomID) throws ServerArchipelException;
    
    /**
     * Returns a Supplier for an ID under a name that marks it as the minimal-info variant.
     */
    Supplier getSupplierMinimalInfo(long supplierID) throws ServerArchipelException;
    boolean existsSupplierForDelDay(SupplierDelDays sDelDay) 
    		throws ServerArchipelException;
    Language getSupplierLanguage(int supplierNumber) throws ServerArchipelException;
    Supplier getSupplierForPurchaseOrderLine(long purchaseOrderLineID) throws ServerArchipelException;
}
