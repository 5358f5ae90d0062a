/*
 * Declares the persistence contract for WeighingTicket through IPersistenceDelegate. It adds
 * invoicing-state queries and updates, several overloads that list tickets not yet invoiced,
 * selection-criteria searches for cancel and reprint, clean-up selection and transfer-ticket
 * handling. It also includes an export that takes a report helper and a
 * ProcessSaperionPDFArchiving frame. Failures surface as ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.applicationaccess.ProcessSaperionPDFArchiving;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.delivery.WeightInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDWeighingTicket extends IPersistenceDelegate<WeighingTicket> {

	public boolean isTicketInvoiced(long ticketId)
			throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList of field names with the criteria and returns a raw ArrayList, so both
	 * sides work with Object elements.
	 */
	public ArrayList getCollectionForTSSearchField(SelectionCriteria criteria, ArrayList fieldNames) throws ServerArchipelException;
	
	public boolean isTicketAlreadyCorrected(long customerId, long originTicketId, boolean excludeTransfer) throws ServerArchipelException;
	
	/**
	 * Five boolean filters and a date are positional, so argument order must match the declaration
	 * exactly.
	 */
	public List<WeighingTicket> getWeighingTicketsForCleanUp(boolean invoiced, boolean fullyPaid, boolean correctionScheduled, boolean onlyPaidTickets, boolean noInternetPaymentOrder, Date date) throws ServerArchipelException;
	
	public List<WeighingTicket> getCollectionForCancel(SelectionCriteria criteria, boolean objectsInTransfer) throws ServerArchipelException;
	
	public ArrayList getCollectionForReprint(SelectionCriteria criteria) throws ServerArchipelException;

	/**
	 * Takes a raw List plus the InvoiceHeader; the transfer variant below has the same parameter
	 * shape.
	 */
	public void setWeighingTicketsToInvoiced(List collection, InvoiceHeader invoice)throws ServerArchipelException;
	
	/**
	 * First of three overloads that differ in their date parameters: a single deliveryDate, a
	 * dateFrom to dateTo range with an invoiceDateList, or a deliveryDate with a stop date.
	 */
	public ArrayList getNotInvoicedTickets(long customerId, long deliveryDay, boolean printTicketOnInvoice, long dayId, Date deliveryDate, boolean considerExchanges) throws ServerArchipelException;	

	public ArrayList getNotInvoicedTickets(long customerId, long deliveryDay, boolean printTicketOnInvoice, long dayId,Date dateFrom, Date dateTo, boolean considerExchanges, ArrayList invoiceDateList) throws ServerArchipelException;	
	
	/**
	 * Uses a start date and a week count, nrWeeks, instead of an end date.
	 */
	public ArrayList getOldNotInvoicedTickets(long customerId, long deliveryDay, boolean printTicketOnInvoice, long dayId,Date dateFrom, int nrWeeks) throws ServerArchipelException;	

	public ArrayList getNotInvoicedTickets(long customerId, long deliveryDay, boolean printTicketOnInvoice, long dayId, Date deliveryDate,Date stopDateToExcludeOldInvoices, boolean considerExchanges) throws ServerArchipelException;	
	
	public ArrayList getOutstandingTickets(long customerId, long routeControlId)	throws ServerArchipelException;

	public ArrayList getOutstandingNotInvoicedTickets(long customerId, long routeControlId) throws ServerArchipelException;

	public void setTransferWeighingTicketsToInvoiced(List collection, InvoiceHeader invoice)throws ServerArchipelException;

	public boolean isTransferTicket(long weighingTicketLineId) throws ServerArchipelException;

	/**
	 * Takes a transfer ticket line and returns a WeighingTicketLine, so callers continue with the
	 * returned line.
	 */
	public WeighingTicketLine existOrCreateWeighingTicketAndLine(WeighingTicketLine transferTicketLine) throws ServerArchipelException;

	public List<WeightInfo> getWeightsForExchangeCart(long exchangeCartId) throws ServerArchipelException;

	public ArrayList<WeighingTicket> exportToSaperionPDFArchiving(SendReportsFromServer reportsHelper, long customerId, ProcessSaperionPDFArchiving frame) throws ServerArchipelException;

	/**
	 * The ticket data arrives as a long array, not as typed objects.
	 */
	public void cancelWeighingTickets(long[] senderInfo) throws ServerArchipelException;

	public String getDeliveryNoteNumber(long weighingTicketId) throws ServerArchipelException;

	public void loadDetailsForMaintain(WeighingTicket parent) throws ServerArchipelException;

	public boolean existsNotInvoicedWeighingTicket(long customerId, long routeId, Date date, int weekDay) throws ServerArchipelException;

	public List<WeighingTicket> getCollectionForCleanUpAndBlockForUpdate(Date date) throws ServerArchipelException;
}
