/*
 * Declares the data-access contract for OutOfCirculationHistory records on top of
 * IPersistenceDelegate<OutOfCirculationHistory>. Most of it is six getLinesToInvoice overloads,
 * which differ by single date or date range, an int scan type code, excluded or included ID lists,
 * and a sales-order flag. The rest covers setting lines against an InvoiceHeader, fetching a last
 * record, export and restocking queries, and a per-customer write-off collection. Results are
 * mostly raw ArrayLists.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.scan.OutOfCirculationHistoryPerCustomer;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDOutOfCirculationHistory extends IPersistenceDelegate<OutOfCirculationHistory>
{
	/**
	 * This overload and the one at the end of the group both take an int scan type with a date
	 * range. The later one also takes the allLinesToInvoice list, so the extra argument decides
	 * which overload is bound.
	 */
	ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate, int multiReadScanTypeDeleteAndReverseLastRead)throws ServerArchipelException;
    /**
     * Takes a single invoice date instead of a range, plus the scan type code and an isSalesOrder
     * flag.
     */
    ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date invoiceDate, int multiReadScanTypeDeleteAndReverseLastRead, boolean isSalesOrder)throws ServerArchipelException;
    void setLinesToInvoiced(List lines, InvoiceHeader invoiceHeader)throws ServerArchipelException;
    /**
     * Returns the base PersistentObject type, so callers cast it to the concrete class they need.
     */
    PersistentObject getLastRecord(SelectionCriteria criteria) throws ServerArchipelException;
	
    /**
     * Takes only an end date with the allLinesToInvoice list and the sales-order flag.
     */
    ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date toDate, ArrayList allLinesToInvoice, boolean isSalesOrder)throws ServerArchipelException;
    ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate, ArrayList excludedIds)throws ServerArchipelException;
    /**
     * Extends the excludedIds form above it with a second raw list, includedItems.
     */
    ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate, ArrayList excludedIds, ArrayList includedItems)throws ServerArchipelException;
    ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate, int multiReadScanTypeIgnoreAsResidValueInvoice, ArrayList allLinesToInvoice)throws ServerArchipelException;
    ArrayList getLinesRotaformExport_ResidValue(long bu, Language lang) throws ServerArchipelException;
    ArrayList getRestockingCollectionPerf(SelectionCriteria criteria) throws ServerArchipelException;
    /**
     * Like the export above it, this one takes a business unit and a Language, and it adds a plant
     * ID and an int scan type.
     */
    ArrayList getLinesStralforsExport_ResidValue(long bu,long p, Language lang, int scanType) throws ServerArchipelException;
    
    /********************************************
     * 	Write-off report
     ********************************************/
    List<OutOfCirculationHistoryPerCustomer> dynamicGetCollectionForCustomer(SelectionCriteria criteria) throws ServerArchipelException;
}
