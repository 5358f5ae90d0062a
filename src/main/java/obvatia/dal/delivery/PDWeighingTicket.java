/*
 * Maps WEIGHINGTICKET rows to WeighingTicket objects: bindFields and readDataIntoObject follow
 * TABLE_FIELDS after the id, and read and tickets wrap readDataIntoObject for the row queries.
 * INVOICEHEADER_ID is not among the mapped columns, so creating or storing a ticket leaves its
 * invoice link alone. setWeighingTicketsToInvoiced sets that link, while isTicketInvoiced and the
 * not-invoiced queries read it through 'is not null' and 'is null' tests. The listing queries sort
 * by weighing date, then by ticket number.
 */
package obvatia.dal.delivery;

import obvatia.bl.applicationaccess.ProcessSaperionPDFArchiving;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.delivery.WeightInfo;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists the weighing tickets (WEIGHINGTICKET): the weighed soil or clean linen of a customer, processed and invoiced by
 * business units; a ticket is invoiced once it refers to its invoice (INVOICEHEADER_ID).
 */
@Repository
@Scope("prototype")
public class PDWeighingTicket extends PersistenceDelegate<WeighingTicket> implements IPDWeighingTicket {

  public PDWeighingTicket() {
    TABLE_FIELDS = "WEIGHINGTICKET_ID, TICKETNUMBER, CUSTOMER_ID, WEIGHINGDATE, ORIGIN, SOILTICKET, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID,"
        + " SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "WEIGHINGTICKET";
    // The insert lists the id first and the update lists it last, so bindFields fills the nine
    // other columns starting from the index it is given.
    CREATE = "insert into WEIGHINGTICKET (" + TABLE_FIELDS + ") values (" + getParams(10) + ")";
    STORE = "update WEIGHINGTICKET set TICKETNUMBER = ?, CUSTOMER_ID = ?, WEIGHINGDATE = ?, ORIGIN = ?, SOILTICKET = ?, INVOICEBUSINESSUNIT_ID = ?,"
        + " PROCESSBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEIGHINGTICKET_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from WEIGHINGTICKET where WEIGHINGTICKET_ID = ?";
    REMOVE = "delete from WEIGHINGTICKET where WEIGHINGTICKET_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEIGHINGTICKET where WEIGHINGTICKET_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, WeighingTicket po, long sysUserID, int i) throws SQLException {
    stmt.setLong(i++, po.getTicketNumber());
    setRef(stmt, i++, po.getCustomer());
    stmt.setDate(i++, po.getWeighingDate());
    stmt.setInt(i++, po.getOrigin());
    // The soil flag is bound through bindValue and read back as true only for the text 'Y'.
    bindValue(stmt, i++, po.isSoilTicket());
    setRef(stmt, i++, po.getInvoiceBU());
    setRef(stmt, i++, po.getProcessBU());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, WeighingTicket po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    po.setTicketNumber(rs.getLong(i++));
    // getLong returns 0 for SQL NULL, so a ticket with no customer or business unit gets null
    // references instead of id 0.
    long id = rs.getLong(i++);
    po.setCustomer(id > 0 ? new Customer(id) : null);
    po.setWeighingDate(rs.getDate(i++));
    po.setOrigin(rs.getInt(i++));
    po.setSoilTicket("Y".equals(rs.getString(i++)));
    id = rs.getLong(i++);
    po.setInvoiceBU(id > 0 ? new BusinessUnit(id) : null);
    id = rs.getLong(i++);
    po.setProcessBU(id > 0 ? new BusinessUnit(id) : null);
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /**
   * Builds a new ticket for each row; it is passed as this::read where a query needs a row mapper.
   */
  private WeighingTicket read(ResultSet rs) throws SQLException {
    WeighingTicket ticket = new WeighingTicket();
    readDataIntoObject(rs, ticket, 1);
    return ticket;
  }

  @Override
  public boolean isTicketInvoiced(long ticketId) throws ServerArchipelException {
    // The result is above zero only when the query returns the ticket's id, which needs both the
    // ticket row and its invoice link.
    return id("select WEIGHINGTICKET_ID from WEIGHINGTICKET where WEIGHINGTICKET_ID = ? and INVOICEHEADER_ID is not null", ticketId) > 0;
  }

  /** Links the tickets (weighing tickets or their ids) to the invoice. */
  @Override
  public void setWeighingTicketsToInvoiced(List collection, InvoiceHeader invoice) throws ServerArchipelException {
    // A null list links nothing, and an empty one runs no update.
    if (collection == null)
      return;
    // Each element runs one update with its own current time. A WeighingTicket contributes its id
    // and any other element is bound as given, so the list may mix tickets and bare ids.
    for (Object o : collection)
      execute("update WEIGHINGTICKET set INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEIGHINGTICKET_ID = ?", invoice, getSysUserID(),
          new Timestamp(System.currentTimeMillis()), o instanceof WeighingTicket ? Long.valueOf(((WeighingTicket) o).getID()) : o);
  }

  /** The customer's tickets, processed by the business unit (the transfer passes a business unit), that are not invoiced. */
  @Override
  public ArrayList getOutstandingNotInvoicedTickets(long customerId, long routeControlId) throws ServerArchipelException {
    return rows("select " + TABLE_FIELDS + " from WEIGHINGTICKET where CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID = ? and INVOICEHEADER_ID is null"
        + " order by WEIGHINGDATE, TICKETNUMBER", this::read, customerId, routeControlId);
  }

  @Override
  public ArrayList getOutstandingTickets(long customerId, long routeControlId) throws ServerArchipelException {
    // This returns the same rows as getOutstandingNotInvoicedTickets for the same arguments.
    return getOutstandingNotInvoicedTickets(customerId, routeControlId);
  }

  @Override
  public ArrayList getCollectionForTSSearchField(SelectionCriteria criteria, ArrayList fieldNames) throws ServerArchipelException {
    throw new UnsupportedOperationException("getCollectionForTSSearchField is not written yet");
  }

  @Override
  public boolean isTicketAlreadyCorrected(long customerId, long originTicketId, boolean excludeTransfer) throws ServerArchipelException {
    throw new UnsupportedOperationException("isTicketAlreadyCorrected is not written yet");
  }

  @Override
  public List<WeighingTicket> getWeighingTicketsForCleanUp(boolean invoiced, boolean fullyPaid, boolean correctionScheduled, boolean onlyPaidTickets, boolean noInternetPaymentOrder, Date date) throws ServerArchipelException {
    throw new UnsupportedOperationException("getWeighingTicketsForCleanUp is not written yet");
  }

  @Override
  public List<WeighingTicket> getCollectionForCancel(SelectionCriteria criteria, boolean objectsInTransfer) throws ServerArchipelException {
    throw new UnsupportedOperationException("getCollectionForCancel is not written yet");
  }

  @Override
  public ArrayList getCollectionForReprint(SelectionCriteria criteria) throws ServerArchipelException {
    throw new UnsupportedOperationException("getCollectionForReprint is not written yet");
  }

  /**
   * The date test is inclusive, so a ticket weighed on the invoice date itself is returned.
   */
  @Override
  public ArrayList getNotInvoicedTickets(long customerId, long statusID, boolean soil, long invoiceBUID, Date invoiceDate, boolean direct) throws ServerArchipelException {
    // the customer's soil (or clean) tickets of the status and invoice BU, weighed up to the invoice date, not invoiced yet
    return rows("select " + TABLE_FIELDS + " from WEIGHINGTICKET where CUSTOMER_ID = ? and STATUS_ID = ? and SOILTICKET = ? and INVOICEBUSINESSUNIT_ID = ?"
        + " and WEIGHINGDATE <= ? and INVOICEHEADER_ID is null order by WEIGHINGDATE, TICKETNUMBER", rs -> {
          WeighingTicket po = new WeighingTicket();
          readDataIntoObject(rs, po, 1);
          return po;
        }, customerId, statusID, soil, invoiceBUID, invoiceDate);
  }

  @Override
  public ArrayList getNotInvoicedTickets(long customerId, long deliveryDay, boolean printTicketOnInvoice, long dayId, Date dateFrom, Date dateTo, boolean considerExchanges, ArrayList invoiceDateList) throws ServerArchipelException {
    // the customer's tickets on no invoice weighed from dateFrom to dateTo (a missing bound is open) or on one of the
    // dates of invoiceDateList; the day and flags select no other tickets
    StringBuilder sql = new StringBuilder("select " + TABLE_FIELDS + " from WEIGHINGTICKET where CUSTOMER_ID = ? and INVOICEHEADER_ID is null"
        + " and ((? is null or WEIGHINGDATE >= ?) and (? is null or WEIGHINGDATE <= ?)");
    // Each bound is passed twice, once for its 'is null' test and once for the comparison, so a
    // null bound switches that side of the range off.
    List<Object> params = new ArrayList<>(java.util.Arrays.asList(customerId, dateFrom, dateFrom, dateTo, dateTo));
    // A null list adds no dates. Each element appends one 'or WEIGHINGDATE = ?' inside the group
    // opened after 'and ((', and its value is added to the parameters in the same order.
    if (invoiceDateList != null) {
      for (Object date : invoiceDateList) {
        sql.append(" or WEIGHINGDATE = ?");
        params.add(date);
      }
    }
    // The closing parenthesis ends the or-group, so CUSTOMER_ID and INVOICEHEADER_ID stay required
    // for every date. Example: from d0, no upper bound and two list dates d1 and d2 give the
    // parameters customer, d0, d0, null, null, d1, d2. With both bounds null, the range alone
    // matches every unlinked ticket and the list adds no rows.
    return tickets(sql.append(") order by WEIGHINGDATE, TICKETNUMBER").toString(), params.toArray());
  }

  /**
   * Shared mapper for the two date queries; the parameters are passed on in placeholder order.
   */
  private ArrayList<WeighingTicket> tickets(String sql, Object... params) throws ServerArchipelException {
    return rows(sql, rs -> {
      WeighingTicket po = new WeighingTicket();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  @Override
  public ArrayList getOldNotInvoicedTickets(long customerId, long deliveryDay, boolean printTicketOnInvoice, long dayId, Date dateFrom, int nrWeeks) throws ServerArchipelException {
    throw new UnsupportedOperationException("getOldNotInvoicedTickets is not written yet");
  }

  /**
   * The delivery date bound is inclusive. stopDateToExcludeOldInvoices is bound twice, for its
   * null test and for the lower bound, so null removes the lower limit.
   */
  @Override
  public ArrayList getNotInvoicedTickets(long customerId, long deliveryDay, boolean printTicketOnInvoice, long dayId, Date deliveryDate, Date stopDateToExcludeOldInvoices, boolean considerExchanges) throws ServerArchipelException {
    // the customer's tickets on no invoice weighed up to the delivery date, without those older than
    // stopDateToExcludeOldInvoices (when given); the day and flags select no other tickets
    return tickets("select " + TABLE_FIELDS + " from WEIGHINGTICKET where CUSTOMER_ID = ? and INVOICEHEADER_ID is null and WEIGHINGDATE <= ?"
        + " and (? is null or WEIGHINGDATE >= ?) order by WEIGHINGDATE, TICKETNUMBER", customerId, deliveryDate, stopDateToExcludeOldInvoices,
        stopDateToExcludeOldInvoices);
  }

  @Override
  public void setTransferWeighingTicketsToInvoiced(List collection, InvoiceHeader invoice) throws ServerArchipelException {
    throw new UnsupportedOperationException("setTransferWeighingTicketsToInvoiced is not written yet");
  }

  @Override
  public boolean isTransferTicket(long weighingTicketLineId) throws ServerArchipelException {
    throw new UnsupportedOperationException("isTransferTicket is not written yet");
  }

  @Override
  public WeighingTicketLine existOrCreateWeighingTicketAndLine(WeighingTicketLine transferTicketLine) throws ServerArchipelException {
    throw new UnsupportedOperationException("existOrCreateWeighingTicketAndLine is not written yet");
  }

  @Override
  public List<WeightInfo> getWeightsForExchangeCart(long exchangeCartId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getWeightsForExchangeCart is not written yet");
  }

  @Override
  public ArrayList<WeighingTicket> exportToSaperionPDFArchiving(SendReportsFromServer reportsHelper, long customerId, ProcessSaperionPDFArchiving frame) throws ServerArchipelException {
    throw new UnsupportedOperationException("exportToSaperionPDFArchiving is not written yet");
  }

  @Override
  public void cancelWeighingTickets(long[] senderInfo) throws ServerArchipelException {
    throw new UnsupportedOperationException("cancelWeighingTickets is not written yet");
  }

  @Override
  public String getDeliveryNoteNumber(long weighingTicketId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDeliveryNoteNumber is not written yet");
  }

  @Override
  public void loadDetailsForMaintain(WeighingTicket parent) throws ServerArchipelException {
    throw new UnsupportedOperationException("loadDetailsForMaintain is not written yet");
  }

  @Override
  public boolean existsNotInvoicedWeighingTicket(long customerId, long routeId, Date date, int weekDay) throws ServerArchipelException {
    throw new UnsupportedOperationException("existsNotInvoicedWeighingTicket is not written yet");
  }

  @Override
  public List<WeighingTicket> getCollectionForCleanUpAndBlockForUpdate(Date date) throws ServerArchipelException {
    throw new UnsupportedOperationException("getCollectionForCleanUpAndBlockForUpdate is not written yet");
  }
}
