/*
 * Declares the persistence operations for GarmentSalesHistory records through the generic
 * delegate. It selects lines to invoice for a business unit and customer in a date range, then
 * marks them invoiced against an InvoiceHeader. Other calls read lines per packing note or
 * delivery note and test whether history or invoices exist. Dates are java.sql.Date values.
 */
package obvatia.dal.garment;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDGarmentSalesHistory extends IPersistenceDelegate<GarmentSalesHistory> {

    /**
     * Returns a raw ArrayList; includeOnlyNotInvoiced limits the selection to lines not yet
     * invoiced.
     */
    ArrayList getLinesToInvoice(BusinessUnit bu, Customer customer, Date fromInvoiceDate, Date toInvoiceDate, boolean includeOnlyNotInvoiced) throws ServerArchipelException;

    /**
     * Shorter overload that takes a single date instead of a from and to range.
     */
    ArrayList getLinesToInvoice(BusinessUnit bu, Customer cust, Date iDate) throws ServerArchipelException;
    
    /**
     * Takes a raw List, so its element type is not checked at compile time.
     */
    void setLinesToInvoiced(List gshCollection, InvoiceHeader ih) throws ServerArchipelException;
    
    /**
     * Same as the five-argument overload, with an extra raw list of transaction ids that are
     * banned.
     */
    ArrayList getLinesToInvoice(BusinessUnit bu, Customer customer, Date fromInvoiceDate, Date toInvoiceDate, boolean includeOnlyNotInvoiced, ArrayList bannedTrnIds) throws ServerArchipelException;
    
    void setLinesToInvoicedForWO(List gshCollection, InvoiceHeader ih) throws ServerArchipelException;

    /**
     * Needs the delivery note id, the business unit key and a Language.
     */
    ArrayList getLinesStralforsExport_Sales(long deliveryNoteId, long businessUnitKey, Language lang) throws ServerArchipelException;

	boolean areIssuedItemsforSalesOrder(long purchaseOrderKey) throws ServerArchipelException;

    List<GarmentSalesHistory> getLinesForPackingNote(long packingNoteID) throws ServerArchipelException;

    void updateGarmentSalesHistoryForPackingNote(List<PackingNoteLine> pnlRecords) throws ServerArchipelException;

    /**
     * Typed variant that takes DTOGarmentSalesHistory elements instead of a raw List.
     */
    void setLinesToInvoicedForSalesOrder(List<DTOGarmentSalesHistory> gshCollection, InvoiceHeader ih) throws ServerArchipelException;

    boolean existsGarmentSalesHistory(long salesOrderID) throws ServerArchipelException;

    boolean existsAtLeastOneInvoice(long orderNr) throws ServerArchipelException;
}
