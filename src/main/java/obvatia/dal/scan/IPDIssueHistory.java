/*
 * Declares the data-access contract for IssueHistory records on top of
 * IPersistenceDelegate<IssueHistory>. It covers invoice-line queries by business unit, customer
 * and dates, setting lines against an InvoiceHeader, work-order and shipment lookups, and export
 * lines. The interface keeps no state and sets no call order. Callers get ServerArchipelException
 * from every method.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.IssueHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDIssueHistory extends IPersistenceDelegate<IssueHistory>
{   
    void updateInCirculationDate(long issueHistoryId, Date date) throws ServerArchipelException;
    
    /**
     * These three getLinesToInvoice overloads take a date range, a single invoice date, or a range
     * with an excludedIds list and an isSalesorder flag.
     */
    ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate)throws ServerArchipelException;
    ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date invoiceDate)throws ServerArchipelException;
    ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate, ArrayList excludedIds, boolean isSalesorder)throws ServerArchipelException;
    /**
     * This method takes a typed List<IssueHistory>, whereas the related EmblemHistory and
     * OutOfCirculationHistory methods take a raw List.
     */
    void setLinesToInvoiced(List<IssueHistory> lines, InvoiceHeader inv)throws ServerArchipelException;
    /**
     * Takes a StockReservationPerGrade rather than an ID, and returns a java.sql.Date.
     */
    Date getMaxAssignDate(StockReservationPerGrade item) throws ServerArchipelException;
    
    ArrayList<IssueHistory> getAllForCloseShipment(long closeShipmentCustomerId) throws ServerArchipelException;
    ArrayList getLinesStralforsExport_IssueHistory(long bu,long p, Language lang) throws ServerArchipelException;
    ArrayList<IssueHistory> getCollectionMinimalInfo(SelectionCriteria criteria) throws ServerArchipelException;
    /**
     * Takes its keys as an ArrayList<DTONumber> and returns IssueHistory rows.
     */
    ArrayList<IssueHistory> getItemsOnShipmentList(ArrayList<DTONumber> secondary) throws ServerArchipelException;
	
    /********************************************
     * 	Issue History
	********************************************/
    ArrayList<IssueHistory> getItemsForWOShipmentList(long wearerOffenceID) throws ServerArchipelException;
    ArrayList<IssueHistory> getIssuedItemsForWorkOrder(long workOrderId) throws ServerArchipelException;
    /**
     * Returns a single DTONumber2 for a work order, a substitute product ID and a product ID,
     * rather than a list.
     */
    DTONumber2 getIssuedSubstituteItemsForWorkOrder(long workOrderId, long substituteProdId, long productId) throws ServerArchipelException;
    
    /********************************************
     * 	Invoice History
     ********************************************/
     void setLinesToInvoicedForSpecialSizeCharge(List<IssueHistory> lines, InvoiceHeader inv) throws ServerArchipelException;
     void setLinesToInvoicedForExchangeCharge(List<IssueHistory> lines, InvoiceHeader inv) throws ServerArchipelException;
     /**
      * Unlike the other invoice queries, this one takes no BusinessUnit, only a customer, one
      * invoice date and the exchangeCharge boolean.
      */
     ArrayList<IssueHistory> getLinesToInvoiceForCharge(Customer customer, Date invoiceDate, boolean exchangeCharge) throws ServerArchipelException;
	
      
}
