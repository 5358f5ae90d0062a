package obvatia.dal.billing;

import obvatia.bl.pwb.Client;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * INVOICEHEADER rows. Invoices (document type 1) and statements (document type 2) share the table;
 * each subclass is one document type and draws its numbers from its own sequence per business unit
 * (sequence prefix + business unit id, e.g. SEQ_STATEMENT_12).
 */
public abstract class PDGenericInvoiceHeader extends PersistenceDelegate<InvoiceHeader> {

  protected static final String COLUMNS = "INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, INVOICETYPE, STATUS_ID, "
      + "DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, ROUTECONTROL_ID, STOP_ID, INVOICEFREQUENCY_ID, "
      + "CURRENCY_ID, STARTDATE, ENDDATE, PAYTHISAMOUNT, PREBILLAMOUNT, CASHCOLLECTED, TOTALPLUSADJUSTMENT, "
      + "TOTALMINUSADJUSTMENT, TOTALAMOUNTEXCLVAT, CREDITED, PARENTINVOICEHEADER_ID, ORIGINALCOLLECTIONTYPE, SPLITUPCODE, "
      + "SPLITUPDESCRIPTION, INVOICECOMMENTS, CLIENT_ID, SYSTEMUSER_ID, TIMESTAMP, "
      + "NEXTPERIODSTARTDATE, NEXTPERIODENDDATE, NEXTPERIODSTARTWEEK, NEXTPERIODENDWEEK, NEXTPERIODNOWEEKS";

  private final String sequencePrefix;
  private final int documentType;

  protected PDGenericInvoiceHeader(String sequencePrefix, int documentType) {
    this.sequencePrefix = sequencePrefix;
    this.documentType = documentType;
    ID_TABLE = "INVOICEHEADER";
    TABLE_FIELDS = COLUMNS;
    CREATE = "insert into INVOICEHEADER (" + COLUMNS + ") values (" + getParams(35) + ")";
    STORE = "update INVOICEHEADER set INVOICENUMBER = ?, INVOICEDATE = ?, DOCUMENTTYPE = ?, INVOICETYPE = ?, STATUS_ID = ?, "
        + "DELTOCUSTOMER_LINK_ID = ?, BILLTOCUSTOMER_LINK_ID = ?, INVOICEBUSINESSUNIT_ID = ?, ROUTECONTROL_ID = ?, STOP_ID = ?, "
        + "INVOICEFREQUENCY_ID = ?, CURRENCY_ID = ?, STARTDATE = ?, ENDDATE = ?, PAYTHISAMOUNT = ?, PREBILLAMOUNT = ?, "
        + "CASHCOLLECTED = ?, TOTALPLUSADJUSTMENT = ?, TOTALMINUSADJUSTMENT = ?, TOTALAMOUNTEXCLVAT = ?, CREDITED = ?, "
        + "PARENTINVOICEHEADER_ID = ?, ORIGINALCOLLECTIONTYPE = ?, SPLITUPCODE = ?, SPLITUPDESCRIPTION = ?, INVOICECOMMENTS = ?, "
        + "CLIENT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, NEXTPERIODSTARTDATE = ?, NEXTPERIODENDDATE = ?, NEXTPERIODSTARTWEEK = ?, "
        + "NEXTPERIODENDWEEK = ?, NEXTPERIODNOWEEKS = ? where INVOICEHEADER_ID = ?";
    REMOVE = "delete from INVOICEHEADER where INVOICEHEADER_ID = ?";
    LOAD = "select " + COLUMNS + " from INVOICEHEADER where INVOICEHEADER_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICEHEADER where INVOICEHEADER_ID = ? for update";
  }

  public int getDocumentType() {
    return documentType;
  }

  /** Next document number of the business unit (its own sequence per document type). */
  protected long getNextDocumentNumber(long businessUnitID) throws ServerArchipelException {
    return getSequenceNextVal(sequencePrefix + businessUnitID);
  }

  @Override
  public String getDBColumnByProperty(String property) {
    switch (property) {
      case "invoiceNumber": return "INVOICENUMBER";
      case "invoiceDate": return "INVOICEDATE";
      case "documentType": return "DOCUMENTTYPE";
      case "invoiceType": return "INVOICETYPE";
      case "customer": return "DELTOCUSTOMER_LINK_ID";
      case "billToCustomer": return "BILLTOCUSTOMER_LINK_ID";
      case "invoiceBusinessUnit": return "INVOICEBUSINESSUNIT_ID";
      case "routeControl": return "ROUTECONTROL_ID";
      case "status": return "STATUS_ID";
      default: return super.getDBColumnByProperty(property);
    }
  }

  /** Sets the document type and the next document number of the business unit when the header has none. */
  @Override
  public long create(PreparedStatement stmt, InvoiceHeader ih, long sysUserID) throws Exception {
    if (ih.getDocumentType() == 0) {
      ih.setDocumentType(documentType);
    }
    if (ih.getInvoiceNumber() <= 0 && ih.getInvoiceBusinessUnit() != null) {
      ih.setInvoiceNumber(getNextDocumentNumber(ih.getInvoiceBusinessUnit().getID()));
    }
    long id = super.create(stmt, ih, sysUserID);
    // a client invoice (residential batches) is also listed per client
    if (ih.getInvoiceHeaderClient() != null) {
      execute("insert into INVOICEHEADERCLIENT (INVOICEHEADER_ID, CLIENT_LINK_ID) values (?, ?)", id, ih.getInvoiceHeaderClient().getClient().getID());
    }
    return id;
  }

  @Override
  protected int bindFields(PreparedStatement stmt, InvoiceHeader ih, long sysUserID, int i) throws SQLException {
    stmt.setLong(i++, ih.getInvoiceNumber());
    stmt.setDate(i++, ih.getInvoiceDate());
    stmt.setInt(i++, ih.getDocumentType());
    stmt.setInt(i++, ih.getInvoiceType());
    setRef(stmt, i++, ih.getStatus());
    setRef(stmt, i++, ih.getCustomer());
    // the bill-to customer is the debtor (a statement names only its debtor)
    setRef(stmt, i++, ih.getBillToCustomer() != null ? ih.getBillToCustomer() : ih.getDebtor());
    setRef(stmt, i++, ih.getInvoiceBusinessUnit());
    setRef(stmt, i++, ih.getRouteControl());
    setRef(stmt, i++, ih.getStop());
    // frequency 0 is the direct invoices' own (the reads of direct invoices select INVOICEFREQUENCY_ID = 0)
    if (ih.getInvoiceFrequency() == null) {
      stmt.setNull(i++, Types.NUMERIC);
    } else {
      stmt.setLong(i++, ih.getInvoiceFrequency().getID());
    }
    setRef(stmt, i++, ih.getCurrency());
    stmt.setDate(i++, ih.getStartDate());
    stmt.setDate(i++, ih.getEndDate());
    stmt.setDouble(i++, ih.getPayThisAmount());
    stmt.setDouble(i++, ih.getPreBilledAmount());
    stmt.setDouble(i++, ih.getCashCollected());
    stmt.setDouble(i++, ih.getTotalPlusAdjustment());
    stmt.setDouble(i++, ih.getTotalMinusAdjustment());
    stmt.setDouble(i++, ih.getTotalAmountExclVAT());
    stmt.setInt(i++, ih.getCredited());
    bindValue(stmt, i++, ih.getParentInvoiceHeaderID() > 0 ? ih.getParentInvoiceHeaderID() : null);
    stmt.setInt(i++, ih.getOriginalCollectionType());
    stmt.setString(i++, ih.getSplitUpCode());
    stmt.setString(i++, ih.getSplitUpDesc());
    stmt.setString(i++, ih.getInvoiceComments());
    setRef(stmt, i++, ih.getInvoiceHeaderClient() == null ? null : ih.getInvoiceHeaderClient().getClient());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the period billed in advance (in-advance invoices; a correction names the period it corrects)
    stmt.setDate(i++, ih.getNextPeriodStartDate());
    stmt.setDate(i++, ih.getNextPeriodEndDate());
    stmt.setInt(i++, ih.getNextPeriodStartWeek());
    stmt.setInt(i++, ih.getNextPeriodEndWeek());
    stmt.setInt(i++, ih.getNextPeriodNoWeeks());
    // the object carries what was written, so it can be stored again without a timestamp conflict
    ih.setSystemUserID(sysUserID);
    ih.setTimestamp(now);
    return i;
  }


  @Override
  public void loadInfo(PreparedStatement stmt, InvoiceHeader ih) throws Exception {
    ResultSet rs = null;
    try {
      stmt.setLong(1, ih.getID());
      rs = stmt.executeQuery();
      if (!rs.next()) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      read(rs, ih);
    } finally {
      DbUtils.close(rs);
    }
  }

  /** Reads the COLUMNS of one row into the header. */
  protected void read(ResultSet rs, InvoiceHeader ih) throws SQLException {
    int i = 2;
    ih.setInvoiceNumber(rs.getLong(i++));
    ih.setInvoiceDate(rs.getDate(i++));
    ih.setDocumentType(rs.getInt(i++));
    ih.setInvoiceType(rs.getInt(i++));
    long statusID = rs.getLong(i++);
    ih.setStatus(statusID > 0 ? new Status(statusID) : null);
    long customerID = rs.getLong(i++);
    ih.setCustomer(customerID > 0 ? new Customer(customerID) : null);
    long billToID = rs.getLong(i++);
    ih.setBillToCustomer(billToID > 0 ? new Customer(billToID) : null);
    // the bill-to customer is the invoice's debtor
    ih.setDebtor(billToID > 0 ? new Debtor(billToID) : null);
    long buID = rs.getLong(i++);
    ih.setInvoiceBusinessUnit(buID > 0 ? new BusinessUnit(buID) : null);
    long rcID = rs.getLong(i++);
    ih.setRouteControl(rcID > 0 ? new RouteControl(rcID) : null);
    long stopID = rs.getLong(i++);
    ih.setStop(stopID > 0 ? new Stop(stopID) : null);
    long freqID = rs.getLong(i++);
    ih.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(freqID));
    long currencyID = rs.getLong(i++);
    ih.setCurrency(currencyID > 0 ? new Currency(currencyID) : null);
    ih.setStartDate(rs.getDate(i++));
    ih.setEndDate(rs.getDate(i++));
    ih.setPayThisAmount(rs.getDouble(i++));
    ih.setPreBilledAmount(rs.getDouble(i++));
    ih.setCashCollected(rs.getDouble(i++));
    ih.setTotalPlusAdjustment(rs.getDouble(i++));
    ih.setTotalMinusAdjustment(rs.getDouble(i++));
    ih.setTotalAmountExclVAT(rs.getDouble(i++));
    ih.setCredited(rs.getInt(i++));
    long parentID = rs.getLong(i++);
    // -999 marks an invoice without parent (not part of a consolidated invoice), as CleanupInvoices reads it
    ih.setParentInvoiceHeaderID(rs.wasNull() ? -999L : parentID);
    ih.setOriginalCollectionType(rs.getInt(i++));
    ih.setSplitUpCode(rs.getString(i++));
    ih.setSplitUpDesc(rs.getString(i++));
    ih.setInvoiceComments(rs.getString(i++));
    long clientID = rs.getLong(i++);
    ih.setInvoiceHeaderClient(rs.wasNull() ? null : new Client(clientID));
    ih.setSystemUserID(rs.getLong(i++));
    ih.setTimestamp(rs.getTimestamp(i++));
    ih.setNextPeriodStartDate(rs.getDate(i++));
    ih.setNextPeriodEndDate(rs.getDate(i++));
    ih.setNextPeriodStartWeek(rs.getInt(i++));
    ih.setNextPeriodEndWeek(rs.getInt(i++));
    ih.setNextPeriodNoWeeks(rs.getInt(i++));
  }

  @Override
  public ArrayList<InvoiceHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String sql = "select " + COLUMNS + " from INVOICEHEADER where DOCUMENTTYPE = ?";
    String where = getSQLWhere(sc);
    if (where != null) {
      sql += " and " + where;
    }
    sql += " order by INVOICENUMBER";
    return rowsParamsFirst(sql, sc, rs -> {
      InvoiceHeader ih = new InvoiceHeader(rs.getLong(1));
      read(rs, ih);
      return ih;
    }, documentType);
  }
}
