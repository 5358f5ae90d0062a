/*
 * Declares the data-access contract for EmblemHistory records on top of
 * IPersistenceDelegate<EmblemHistory>. Its methods fetch invoice lines for a business unit and
 * customer, pass lines back together with an InvoiceHeader, and produce export lines per business
 * unit and language. Most of these collections are raw, so callers cast their elements. The
 * exception is the sales-order method, which takes typed DTOGarmentSalesHistory lines.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.EmblemHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDEmblemHistory extends IPersistenceDelegate<EmblemHistory>
{   
    /**
     * Takes a raw List, so any element type compiles, and the InvoiceHeader is passed with it.
     */
    void setLinesToInvoiced(List lines, InvoiceHeader inv)throws ServerArchipelException;
    ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date invoiceDate)throws ServerArchipelException;
    /**
     * The getLinesToInvoice overloads use either a single invoice date or a from/to range. The
     * last form also keeps only the lines of the activities in customerActivities.
     */
    ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate)throws ServerArchipelException;
    ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate, ArrayList customerActivities)throws ServerArchipelException;
    /**
     * Takes the business unit and plant as bare longs, bu and p, plus a Language, and returns a
     * raw ArrayList.
     */
    ArrayList getLinesStralforsExport_EmblemHistory(long bu,long p, Language lang) throws ServerArchipelException;

    /********************************************
     * 	Invoice History
    ********************************************/
    void setLinesToInvoicedForSalesOrder(List<DTOGarmentSalesHistory> lines, InvoiceHeader inv) throws ServerArchipelException;
}
