/*
 * Declares PrintQueue persistence on IPersistenceDelegate: unprocessed jobs per workstation,
 * marking a queue entry processed, checking for unprinted labels, selecting and marking lines for
 * invoicing, and a DTO listing filtered by SelectionCriteria.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOPrintQueue2;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDPrintQueue extends IPersistenceDelegate<PrintQueue>{
    /**
     * Returns a raw ArrayList, so element types are not checked at compile time and callers must
     * cast each element.
     */
    ArrayList getNotProcessedJobs(long workstationID) throws ServerArchipelException;
    void setPrintQueueToProcessed(long printQueueID) throws ServerArchipelException;
    boolean existNotPrintedLabels(long workstationID, long currentPrinterQueueID) throws ServerArchipelException;
    ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date dateFrom, Date dateTo) throws ServerArchipelException;
	void setLinesToInvoiced(List linesToInvoice, InvoiceHeader invoiceHeader) throws ServerArchipelException;
    ArrayList<DTOPrintQueue2> getDTOCollection(SelectionCriteria selection) throws ServerArchipelException;
}
