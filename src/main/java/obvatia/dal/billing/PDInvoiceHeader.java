/*
 * Reads and writes invoice headers (INVOICEHEADER rows of document type 1) and the rows around
 * them for invoicing, exports, tax and clean-up, through the inherited helpers headers, rows,
 * firstRow and execute with positional parameters. Most lookups build a where text whose
 * placeholders are appended in the same order as their values, and readHeader maps the COLUMNS
 * block that SELECT_IH and headersForCleanUp select. The NOT_FINAL fragment (status code below
 * "2") is shared by the queries that split unsettled from finalised invoices. The loading methods,
 * such as loadForExport and loadForRotaformExport, fill referenced objects in place; for Rotaform,
 * blank placeholders stand in for unset references. The clean-up methods are separate steps:
 * actionsBeforeCleanUp sets the cancelled status, cleanAdditionalInfo clears links,
 * actionsAfterCleanUp deletes rows and restoreCutOffDate recomputes the last invoice dates.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.ExportAutomaticCollectionFileClieop03;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
import obvatia.dto.ws.taxhu.DTOInvoiceLineRequest;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Invoices (document type 1) of INVOICEHEADER, with their extra info (INVOICEHEADEREXTRAINFO),
 * and the queries of invoicing, clean-up, exports and tax around them. Invoice numbers come from
 * SEQ_INVOICE_&lt;business unit id&gt;.
 *
 * Invoice status (STATUS, type IN): 1 unsettled, 2 finalised (settled), 3 cancelled; an unsettled
 * invoice is not finalized and may still be deleted by CleanupInvoices.
 */
@Repository
@Scope("prototype")
public class PDInvoiceHeader extends PDGenericInvoiceHeader implements IPDInvoiceHeader {

  /**
   * Value of INVOICEHEADER.DOCUMENTTYPE for invoices; queries here use 2 for statements, and the
   * constructor hands this value to PDGenericInvoiceHeader.
   */
  public static final int DOCUMENT_TYPE_INVOICE = 1;
  /**
   * STATUS.CODE values of status type IN, compared as text in NOT_FINAL, so CODE < '2' is a string
   * comparison.
   */
  private static final String STATUS_FINAL = "2";
  /**
   * Looked up through statusID when actionsBeforeCleanUp marks invoices.
   */
  private static final String STATUS_CANCELLED = "3";
  /** Select of the columns read by read(), over INVOICEHEADER as IH. */
  private static final String SELECT_IH = "select " + prefixed("IH") + " from INVOICEHEADER IH ";
  /** IH status code below final. */
  private static final String NOT_FINAL = " exists (select 1 from STATUS S where S.STATUS_ID = IH.STATUS_ID and S.CODE < '"
      + STATUS_FINAL + "') ";

  /**
   * Hands the sequence prefix and document type to the superclass; with prefix SEQ_INVOICE_ and
   * business unit 12, updateInvoiceNumber reads sequence SEQ_INVOICE_12.
   */
  public PDInvoiceHeader() {
    super("SEQ_INVOICE_", DOCUMENT_TYPE_INVOICE);
  }

  /**
   * Qualifies each comma-separated name of COLUMNS with the alias and trims blanks: for alias IH
   * and COLUMNS "A, B" it returns "IH.A, IH.B". The first name gets no separator because the
   * builder is still empty.
   */
  private static String prefixed(String alias) {
    StringBuilder sb = new StringBuilder();
    for (String c : COLUMNS.split(",")) {
      sb.append(sb.length() == 0 ? "" : ", ").append(alias).append('.').append(c.trim());
    }
    return sb.toString();
  }

  /**
   * Column 1 is taken as the id; read then fills the rest from the same row, so the select must
   * list COLUMNS first and in order, as SELECT_IH and headersForCleanUp do.
   */
  private InvoiceHeader readHeader(ResultSet rs) throws SQLException {
    InvoiceHeader ih = new InvoiceHeader(rs.getLong(1));
    read(rs, ih);
    return ih;
  }

  /**
   * The text is appended right after "from INVOICEHEADER IH ", so it must begin with where or
   * order by; params bind in placeholder order.
   */
  private ArrayList<InvoiceHeader> headers(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT_IH + where, this::readHeader, params);
  }

  /**
   * Headers as the invoice clean-up reads them: with the customer's number and what keeps a final
   * invoice (an AR transaction exported to the bookkeeping, a debit with payments applied, a later
   * final invoice of the customer, an AR transaction on a statement).
   */
  private ArrayList<InvoiceHeader> headersForCleanUp(String where, Object... params) throws ServerArchipelException {
    // Four correlated counts follow the COLUMNS block in this order: exported AR transactions,
    // debit AR transactions with an applied amount, later finalised invoices of the same customer
    // and document type (NOT_FINAL with its alias renamed to L), and statement lines on the
    // invoice's AR transactions. The left join keeps headers without a customer.
    return rows("select " + prefixed("IH") + ", C.CUSTOMERNUMBER, "
        + "(select count(*) from ARTRANSACTION A where A.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and A.EXPORTSTATUS = 1), "
        + "(select count(*) from ARTRANSACTION A where A.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and A.DEBITCREDIT = 'D' and A.TOTALAPPLIEDAMOUNT <> 0), "
        + "(select count(*) from INVOICEHEADER L where L.DOCUMENTTYPE = IH.DOCUMENTTYPE and L.DELTOCUSTOMER_LINK_ID = IH.DELTOCUSTOMER_LINK_ID "
        + "and L.INVOICEDATE > IH.INVOICEDATE and not " + NOT_FINAL.replace("IH.", "L.") + "), "
        + "(select count(*) from STATEMENTLINE SL, ARTRANSACTION A where SL.ARTRANSACTION_ID = A.ARTRANSACTION_ID and A.INVOICEHEADER_ID = IH.INVOICEHEADER_ID) "
        + "from INVOICEHEADER IH left join CUSTOMER C on C.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID " + where, rs -> {
          InvoiceHeader ih = readHeader(rs);
          // Index of the first extra column: with 30 names in COLUMNS the customer number is
          // column 31 and the counts 32 to 35, so a name added to COLUMNS shifts them along by
          // itself.
          int i = COLUMNS.split(",").length + 1;
          // A header without a customer gets no number; the counts are still read.
          if (ih.getCustomer() != null) {
            ih.getCustomer().setNumber(rs.getLong(i));
          }
          // Only zero or non-zero matters for each count.
          ih.setAlreadyExportedToBookeepingSystem(rs.getInt(i + 1) > 0);
          ih.setAlreadyPaid(rs.getInt(i + 2) > 0);
          ih.setNotLastFinalInvoice(rs.getInt(i + 3) > 0);
          ih.setStatementGenerated(rs.getInt(i + 4) > 0);
          return ih;
        }, params);
  }

  private long statusID(String code) throws ServerArchipelException {
    // Takes the STATUS_ID of the IN status with that code; no such status gives 0, which
    // actionsBeforeCleanUp treats as "change nothing".
    Long value = firstRow("select STATUS_ID from STATUS where STATUSTYPE = 'IN' and CODE = ?", rs -> rs.getLong(1), code);
    return value == null ? 0 : value;
  }

  /**
   * Takes a list that may mix InvoiceHeader objects and numbers (Long, Integer, ...) and returns
   * their ids in list order, duplicates kept. A null list gives an empty list, and any other
   * element type fails the Number cast with a ClassCastException.
   */
  private static ArrayList<Long> idsOf(List<?> invoices) {
    ArrayList<Long> ids = new ArrayList<>();
    if (invoices != null) {
      for (Object o : invoices) {
        ids.add(o instanceof InvoiceHeader ? ((InvoiceHeader) o).getID() : ((Number) o).longValue());
      }
    }
    return ids;
  }

  // ------------------------------------------------------------------ lines, extra info

  /** The details of a loaded invoice: its status code, customer and debtor, invoice address, currency and lines. */
  @Override
  public void loadDetails(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    // Fills in only the code, on the status object the header already holds from read.
    if (invoiceHeader.getStatus() != null) {
      invoiceHeader.getStatus().setCode(firstRow("select CODE from STATUS where STATUS_ID = ?", rs -> rs.getString(1),
          invoiceHeader.getStatus().getID()));
    }
    // The customer DAO is fetched from the Spring context on each call.
    obvatia.dal.customer.IPDCustomer pdCustomer = obvatia.bl.Main.getBean(obvatia.dal.customer.IPDCustomer.class);
    if (invoiceHeader.getCustomer() != null) {
      pdCustomer.load(invoiceHeader.getCustomer());
    }
    if (invoiceHeader.getDebtor() != null) {
      pdCustomer.load(invoiceHeader.getDebtor());
    }
    // the invoice goes to the customer's invoice address, else the debtor's (as the generators address it)
    if (invoiceHeader.getAddress() == null && invoiceHeader.getCustomer() != null) {
      // Fills the address only when it is unset. The customer's invoice address is used unless it
      // is null and a debtor exists; in that case the debtor's is used, so with neither the
      // address stays null.
      invoiceHeader.setAddress(invoiceHeader.getCustomer().getInvoiceAddress() != null || invoiceHeader.getDebtor() == null
          ? invoiceHeader.getCustomer().getInvoiceAddress() : invoiceHeader.getDebtor().getInvoiceAddress());
    }
    if (invoiceHeader.getCurrency() != null) {
      obvatia.bl.Main.getBean(obvatia.dal.customer.IPDCurrency.class).load(invoiceHeader.getCurrency());
    }
    // Lines are read by header id through PDInvoiceLine.
    loadInvoiceLines(invoiceHeader);
  }

  /**
   * Loads what the invoice exports print of an invoice: its customers (with their details, language
   * and country), invoice frequency, currency, contact person (as for statements: the contact of the
   * bill-to customer's billing info when the invoice names none) and business unit with its plant
   * (address, language).
   */
  public void loadForExport(InvoiceHeader ih) throws ServerArchipelException {
    // The delivery and bill-to customer are handled alike. An unset one, or one with an id of 0 or
    // below, fails loaded, and its language, country and billing info are skipped.
    for (Customer customer : new Customer[] { ih.getCustomer(), ih.getBillToCustomer() }) {
      if (loaded(customer, true)) {
        loaded(customer.getLanguage(), false);
        loaded(customer.getCountry(), false);
        loadBillingInfo(customer);
      }
    }
    loaded(ih.getInvoiceFrequency(), false);
    loaded(ih.getCurrency(), false);
    Customer billTo = ih.getBillToCustomer();
    // Falls back to the bill-to customer's billing-info contact only when the invoice names none;
    // loadBillingInfo in the loop above has set that billing info when a row was found.
    if (ih.getContactPerson() == null && billTo != null && billTo.getCustomerBillingInfo() != null) {
      ih.setContactPerson(billTo.getCustomerBillingInfo().getContactPerson());
    }
    loaded(ih.getContactPerson(), false);
    // The && stops at the first unset object, so the plant language loads only after both the
    // business unit and the plant loaded.
    if (loaded(ih.getInvoiceBusinessUnit(), false) && loaded(ih.getInvoiceBusinessUnit().getPlant(), true)) {
      loaded(ih.getInvoiceBusinessUnit().getPlant().getLanguage(), false);
    }
  }

  /** Loads the customer's billing info (bank account, IBAN, contact), keyed by the customer's id, when there is one. */
  private void loadBillingInfo(Customer customer) throws ServerArchipelException {
    CustomerBillingInfo info = firstRow("select CUSTOMERBILLINGINFO_ID from CUSTOMERBILLINGINFO where CUSTOMERBILLINGINFO_ID = ?",
        rs -> new CustomerBillingInfo(rs.getLong(1)), customer.getID());
    // When no row is found, loaded gets null and the customer's billing info is not replaced.
    if (loaded(info, false)) {
      customer.setCustomerBillingInfo(info);
    }
  }

  /** Loads po (with its details when asked) when it is set; whether it was. */
  private boolean loaded(PersistentObject po, boolean details) throws ServerArchipelException {
    // An id of 0 or below counts as unset: nothing is queried and false is returned, so callers
    // can chain further loads on the result.
    if (po == null || po.getID() <= 0) {
      return false;
    }
    genericLoadInfo(po, details);
    return true;
  }

  /**
   * Loads what the Rotaform records print of an invoice (an unset contact, collection responsible or
   * address prints blank): the export references, the extra info (order number, payment terms), the
   * debtor with its billing info and collection responsible, the invoice address (the customer's,
   * else the debtor's) with house number, the customer's VAT number and, for a consolidated invoice,
   * the code of the debtor's consolidated invoice layout.
   */
  private void loadForRotaformExport(InvoiceHeader ih) throws ServerArchipelException {
    // the Rotaform export reads -1 (not -999) as "no parent invoice"
    if (ih.getParentInvoiceHeaderID() == -999L) {
      ih.setParentInvoiceHeaderID(-1L);
    }
    // The customers must be loaded here first, because the invoice address and VAT number read
    // below come from them; the contact person set by loadForExport is kept by the blank fallback.
    loadForExport(ih);
    getInvoiceExtraInfo(ih);
    getDiscountInfoFromIHEI(ih);
    // The blanks (ContactPerson, CustomerBillingInfo, Employee, Address) spare the export null
    // references.
    if (ih.getContactPerson() == null) {
      ih.setContactPerson(new ContactPerson());
    }
    Debtor debtor = ih.getDebtor();
    // The debtor and customer are dereferenced without a null check, so an invoice passed here
    // must have both.
    obvatia.bl.Main.getBean(obvatia.dal.customer.IPDCustomer.class).load(debtor);
    loadBillingInfo(debtor);
    if (debtor.getCustomerBillingInfo() == null) {
      debtor.setCustomerBillingInfo(new CustomerBillingInfo());
    }
    // A collection responsible that is unset or has an id of 0 or below is replaced by an empty
    // Employee.
    if (!loaded(debtor.getCustomerBillingInfo().getCollectionResponsible(), false)) {
      debtor.getCustomerBillingInfo().setCollectionResponsible(new Employee());
    }
    Customer customer = ih.getCustomer();
    // The same choice as in loadDetails, but with an empty Address as the last resort, so the
    // house-number reads below always find an object.
    Address address = customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : debtor.getInvoiceAddress();
    ih.setAddress(address != null ? address : new Address());
    ih.setHouseNumber(ih.getAddress().getHouseNr());
    ih.setHouseNumberExt(ih.getAddress().getHouseNrExt());
    if (customer.getVisitAddress() == null) {
      customer.setVisitAddress(new Address());
    }
    ih.setDeltoCustVATNumber(customer.getVatNumber());
    // Only a consolidated invoice, which is its own parent, gets a form layout code; the layout is
    // found through the debtor's id.
    if (ih.getParentInvoiceHeaderID() == ih.getID()) {
      ih.setFormLayoutCode(firstRow("select FL.CODE from FORMLAYOUT FL, CUSTOMERBILLINGINFO CBI where CBI.CUSTOMERBILLINGINFO_ID = ? "
          + "and FL.FORMLAYOUT_ID = CBI.CONSOLIDATEDINVOICELAYOUT_ID", rs -> rs.getString(1), debtor.getID()));
    }
  }

  @Override
  public void loadInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    invoiceHeader.setInvoiceLines(PDInvoiceLine.getInvoiceLinesOfHeader(invoiceHeader.getID()));
  }

  @Override
  public void getInvoiceExtraInfo(InvoiceHeader ih) throws ServerArchipelException {
    // The setters run inside the row mapper, so ih changes only when an extra-info row is read;
    // the returned object is not used.
    firstRow("select PURCHASEORDER, PAYMENTTERMSDESCRIPTION, PAYMENTTERMSDUEDATE, TAXSTATUS "
        + "from INVOICEHEADEREXTRAINFO where INVOICEHEADER_ID = ?", rs -> {
          ih.setPurchaseOrder(rs.getString(1));
          ih.setPaymentTermsDescription(rs.getString(2));
          ih.setPaymentTermsDueDate(rs.getDate(3));
          ih.setTaxStatus(rs.getInt(4));
          return ih;
        }, ih.getID());
  }

  @Override
  public void getDiscountInfoFromIHEI(InvoiceHeader ih) throws ServerArchipelException {
    // Same pattern as getInvoiceExtraInfo, for the payment discount, second discount days and net
    // payment days.
    firstRow("select PAYMENTDISCOUNT, DISCOUNTDAYS2, NETPAYMENTDAYS from INVOICEHEADEREXTRAINFO where INVOICEHEADER_ID = ?",
        rs -> {
          ih.setPaymentDiscount(rs.getDouble(1));
          ih.setDiscountdays2(rs.getInt(2));
          ih.setNetPaymentDays(rs.getInt(3));
          return ih;
        }, ih.getID());
  }

  /** Makes sure the extra-info row of the invoice exists. */
  private void ensureExtraInfo(long invoiceHeaderID) throws ServerArchipelException {
    // Inserts a row holding only the invoice id when none exists, so that the updates which follow
    // have a row to change; the check and the insert are two separate statements.
    if (firstRow("select 1 from INVOICEHEADEREXTRAINFO where INVOICEHEADER_ID = ?", rs -> Boolean.TRUE, invoiceHeaderID) == null) {
      execute("insert into INVOICEHEADEREXTRAINFO (INVOICEHEADER_ID) values (?)", invoiceHeaderID);
    }
  }

  @Override
  public void fillInvoiceExtraInfoForAcceptGiro(InvoiceHeader ih, boolean overwrite) throws ServerArchipelException {
    // Must run before the update, which would change nothing if no row existed.
    ensureExtraInfo(ih.getID());
    // Without overwrite, the extra condition leaves a row that already has an ACCEPTGIROREFERENCE
    // untouched, so the first reference stays.
    execute("update INVOICEHEADEREXTRAINFO set ACCEPTGIROREFERENCE = ?, ACCEPTGIROCODELINE = ? where INVOICEHEADER_ID = ?"
        + (overwrite ? "" : " and ACCEPTGIROREFERENCE is null"), ih.getAcceptGiroReference(), ih.getAcceptGiroCodeLine(), ih.getID());
  }

  @Override
  public String getGeneralInvoiceRemark(long invoiceHeaderID) throws ServerArchipelException {
    // Reads INVOICECOMMENTS from the header row itself, the column that
    // updateInvoiceCommentsForCredit writes.
    return firstRow("select INVOICECOMMENTS from INVOICEHEADER where INVOICEHEADER_ID = ?", rs -> rs.getString(1), invoiceHeaderID);
  }

  /** The file of the invoice layout (FORMLAYOUT) of the invoice's customer. */
  @Override
  public String getInvoiceLayout(long invoiceHeaderID) throws ServerArchipelException {
    // Joins the delivery customer (DELTOCUSTOMER_LINK_ID) to the form layout named by its
    // INVOICELAYOUT_ID.
    return firstRow("select FL.FILENAME from FORMLAYOUT FL, CUSTOMER C, INVOICEHEADER IH where IH.INVOICEHEADER_ID = ? "
        + "and C.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID and FL.FORMLAYOUT_ID = C.INVOICELAYOUT_ID", rs -> rs.getString(1), invoiceHeaderID);
  }

  /** The file of the consolidated invoice layout of the bill-to customer of the (consolidated) invoice. */
  @Override
  public String getConsolidatedInvoiceLayout(long invoiceHeaderID) throws ServerArchipelException {
    // Here the bill-to customer's billing info supplies CONSOLIDATEDINVOICELAYOUT_ID.
    return firstRow("select FL.FILENAME from FORMLAYOUT FL, CUSTOMERBILLINGINFO CBI, INVOICEHEADER IH where IH.INVOICEHEADER_ID = ? "
        + "and CBI.CUSTOMER_ID = IH.BILLTOCUSTOMER_LINK_ID and FL.FORMLAYOUT_ID = CBI.CONSOLIDATEDINVOICELAYOUT_ID", rs -> rs.getString(1), invoiceHeaderID);
  }

  @Override
  public Customer getCustomerInfoForPrint(InvoiceHeader ih) throws ServerArchipelException {
    // the customer with its language, in which the invoice is printed
    Customer c = new Customer(ih.getBillToCustomer() != null ? ih.getBillToCustomer().getID() : ih.getCustomer().getID());
    // Only the id is copied into a fresh Customer, so the header's own customer objects are not
    // loaded or changed; the bill-to customer wins over the delivery customer.
    loaded(c, false);
    loaded(c.getLanguage(), false);
    return c;
  }

  // ------------------------------------------------------------------ lookups

  @Override
  public InvoiceHeader getInvoiceHeaderByNumber(long invoiceNumber) throws ServerArchipelException {
    // Numbers are matched only among document type 1; with no order by, the first row returned is
    // used if several match.
    ArrayList<InvoiceHeader> l = headers("where IH.INVOICENUMBER = ? and IH.DOCUMENTTYPE = ?", invoiceNumber, DOCUMENT_TYPE_INVOICE);
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public InvoiceHeader getInvoiceHeaderInfoForStralfors(long id, Language language) throws ServerArchipelException {
    InvoiceHeader ih = new InvoiceHeader(id);
    // loadInfo fills the header built from the id, then the extra info is set over it.
    loadInfo(ih);
    getInvoiceExtraInfo(ih);
    return ih;
  }

  /** The invoice as the exports load it, with its debtor (the Docuware export prints them); null when it no longer exists. */
  @Override
  public InvoiceHeader getInvoiceInfoForDocuware(long id) throws ServerArchipelException {
    // At most one header matches the id. Each header found gets the export loads plus its debtor's
    // info, and an empty list gives null.
    ArrayList<InvoiceHeader> l = headers("where IH.INVOICEHEADER_ID = ?", id);
    for (InvoiceHeader ih : l) {
      loadForExport(ih);
      if (ih.getDebtor() != null) {
        obvatia.bl.Main.getBean(obvatia.dal.customer.IPDCustomer.class).loadInfo(ih.getDebtor());
      }
    }
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public Date getInvoiceDateFromInvoiceLine(long invoiceLineID) throws ServerArchipelException {
    // Finds the header through the line's INVOICEHEADER_ID.
    return firstRow("select IH.INVOICEDATE from INVOICEHEADER IH, INVOICELINE IL "
        + "where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and IL.INVOICELINE_ID = ?", rs -> rs.getDate(1), invoiceLineID);
  }

  @Override
  public long getDelToCustomerID(long invoiceHeaderRecId) throws ServerArchipelException {
    // A missing header and a header with a null link (read by getLong as 0) both give 0.
    Long value = firstRow("select DELTOCUSTOMER_LINK_ID from INVOICEHEADER where INVOICEHEADER_ID = ?", rs -> rs.getLong(1), invoiceHeaderRecId);
    return value == null ? 0 : value;
  }

  @Override
  public ArrayList getChildrenOfConsolidatedInvoice(long id) throws ServerArchipelException {
    // Read with headersForCleanUp, so each child carries the customer number and the four
    // keep-flags. A consolidated invoice is its own parent, so it appears in its own list here,
    // unlike in getChildInvoicesRotaformExport.
    return headersForCleanUp("where IH.PARENTINVOICEHEADER_ID = ? order by IH.INVOICENUMBER", id);
  }

  @Override
  public ArrayList getChildInvoicesRotaformExport(long id) throws ServerArchipelException {
    // the consolidated invoice is its own parent: not one of its children
    ArrayList<InvoiceHeader> children = headers("where IH.PARENTINVOICEHEADER_ID = ? and IH.INVOICEHEADER_ID <> ? order by IH.INVOICENUMBER", id, id);
    for (InvoiceHeader child : children) {
      // Each child is loaded with everything the Rotaform records print.
      loadForRotaformExport(child);
    }
    return children;
  }

  @Override
  public List<InvoiceHeader> getChildrenForConsolidatedInvoicesForWeb(long id) throws ServerArchipelException {
    // The same list as getChildrenOfConsolidatedInvoice, including the consolidated invoice
    // itself.
    return getChildrenOfConsolidatedInvoice(id);
  }

  @Override
  public ArrayList<InvoiceHeader> getEUInvoicesForWeb(java.sql.Date fromDate, long customerID, boolean showOnWebOnly) throws ServerArchipelException {
    // Matches invoices where the customer is either the delivery or the bill-to customer, dated on
    // or after fromDate, newest first. showOnWebOnly adds the SHOWONWEB = 1 test, which is the
    // value updateInvoiceHeadersForShowOnWeb sets.
    return headers("where IH.DOCUMENTTYPE = ? and (IH.DELTOCUSTOMER_LINK_ID = ? or IH.BILLTOCUSTOMER_LINK_ID = ?) and IH.INVOICEDATE >= ?"
        + (showOnWebOnly ? " and IH.SHOWONWEB = 1" : "") + " order by IH.INVOICEDATE desc", DOCUMENT_TYPE_INVOICE, customerID, customerID,
        fromDate);
  }

  @Override
  public List<InvoiceHeader> getInvoicesForCustomer(long customerID) throws ServerArchipelException {
    // Open invoices only: the pay-this amount minus the open payments used (null as 0) must be
    // above 0; 100 with 60 used is listed, 100 with 100 used is not.
    return headers("where IH.DOCUMENTTYPE = ? and IH.BILLTOCUSTOMER_LINK_ID = ? and IH.PAYTHISAMOUNT - nvl(IH.OPENPAYMENTVALUEUSED, 0) > 0 "
        + "order by IH.INVOICEDATE", DOCUMENT_TYPE_INVOICE, customerID);
  }

  @Override
  public List<InvoiceHeader> getStatementListWithFinanceChargesForCustomer(long customerID) throws ServerArchipelException {
    // statements with a finance charge line (invoice line type 13)
    return headers("where IH.DOCUMENTTYPE = 2 and IH.BILLTOCUSTOMER_LINK_ID = ? and exists (select 1 from STATEMENTLINE SL "
        + "where SL.STATEMENTHEADER_ID = IH.INVOICEHEADER_ID and SL.INVOICELINETYPE_ID = 13) order by IH.INVOICEDATE", customerID);
  }

  @Override
  public List<InvoiceHeader> loadInvoiceInfoForTeapps(List<Long> invoiceHeaderIds) throws ServerArchipelException {
    // An empty list returns at once, without building an in-list of zero markers.
    if (invoiceHeaderIds.isEmpty()) {
      return new ArrayList<>();
    }
    // addMarksInSQLStatement gives one placeholder per id, and the ids bind in list order;
    // duplicate ids still match each header once.
    ArrayList<InvoiceHeader> l = headers("where IH.INVOICEHEADER_ID in " + addMarksInSQLStatement(invoiceHeaderIds.size()), invoiceHeaderIds.toArray());
    for (InvoiceHeader ih : l) {
      getInvoiceExtraInfo(ih);
      // the e-invoice reads both customers with their billing and EDI info, the business unit and
      // its plant's address, the currency and the frequency
      for (PersistentObject ref : new PersistentObject[] { ih.getCustomer(), ih.getBillToCustomer(), ih.getCurrency(), ih.getInvoiceFrequency() }) {
        // Unset references are skipped. Each set one gets a full genericLoad, while the business
        // unit gets only genericLoadInfo before its plant loads.
        if (ref != null) {
          genericLoad(ref);
        }
      }
      if (ih.getInvoiceBusinessUnit() != null) {
        genericLoadInfo(ih.getInvoiceBusinessUnit());
        if (ih.getInvoiceBusinessUnit().getPlant() != null) {
          genericLoad(ih.getInvoiceBusinessUnit().getPlant());
        }
      }
    }
    return l;
  }

  @Override
  public Map<Long, InvoiceHeader> loadInvoicesForEBiz(List<Long> ids) throws ServerArchipelException {
    // A LinkedHashMap keeps the row order of loadInvoiceInfoForTeapps, with one entry per header
    // id.
    Map<Long, InvoiceHeader> map = new LinkedHashMap<>();
    for (InvoiceHeader ih : loadInvoiceInfoForTeapps(ids)) {
      map.put(ih.getID(), ih);
    }
    return map;
  }

  @Override
  public Map<Long, Long> getContractCustomersForCustomerID(long customerID) throws ServerArchipelException {
    // Maps each id to itself, covering the customer and every customer whose COMMONCUSTOMER_ID
    // points at it.
    Map<Long, Long> map = new HashMap<>();
    for (Long id : ids("select CUSTOMER_ID from CUSTOMER where COMMONCUSTOMER_ID = ? or CUSTOMER_ID = ?", customerID,
        customerID)) {
      map.put(id, id);
    }
    return map;
  }

  @Override
  public List<DTONumber> getCustomerAndInvoiceNumberForMissingPO(List<InvoiceHeader> invoices) throws ServerArchipelException {
    // Accepts headers or plain ids, through idsOf; none gives an empty list without a query.
    ArrayList<Long> ids = idsOf(invoices);
    if (ids.isEmpty()) {
      return new ArrayList<>();
    }
    // The left joins keep invoices without a customer or without an extra-info row; an invoice
    // without that row counts as missing a purchase order, because E.PURCHASEORDER is then null.
    return rows("select IH.DELTOCUSTOMER_LINK_ID, IH.INVOICENUMBER, C.NAME from INVOICEHEADER IH "
        + "left join CUSTOMER C on C.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID "
        + "left join INVOICEHEADEREXTRAINFO E on E.INVOICEHEADER_ID = IH.INVOICEHEADER_ID where E.PURCHASEORDER is null and "
        + "IH.INVOICEHEADER_ID in " + addMarksInSQLStatement(ids.size()), rs -> new DTONumber(rs.getLong(1), rs.getLong(2), rs.getString(3)), ids.toArray());
  }

  // ------------------------------------------------------------------ generation checks

  @Override
  public boolean existsGeneratedInvoice(long customerID, long businessUnitID, long routeControlID) throws ServerArchipelException {
    // True when an invoice of this customer, business unit and route control already exists.
    return firstRow("select 1 from INVOICEHEADER IH where IH.DOCUMENTTYPE = ? and IH.DELTOCUSTOMER_LINK_ID = ? "
        + "and IH.INVOICEBUSINESSUNIT_ID = ? and IH.ROUTECONTROL_ID = ?", rs -> Boolean.TRUE, DOCUMENT_TYPE_INVOICE, customerID, businessUnitID, routeControlID) != null;
  }

  @Override
  public long existsGeneratedInvoice(long customerID, long businessUnitID, Date fromDate, Date toDate) throws ServerArchipelException {
    // Returns the highest invoice id dated in the range, both ends included by between. max over
    // no rows is SQL NULL, which getLong reads as 0, so 0 means none.
    return firstRow("select max(IH.INVOICEHEADER_ID) from INVOICEHEADER IH where IH.DOCUMENTTYPE = ? "
        + "and IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICEBUSINESSUNIT_ID = ? and IH.INVOICEDATE between ? and ?", rs -> rs.getLong(1), DOCUMENT_TYPE_INVOICE,
        customerID, businessUnitID, fromDate, toDate);
  }

  @Override
  public boolean existsGeneratedInvoiceInPeriod(long customerId, Date dateFrom, Date dateTo, long taxCodeId) throws ServerArchipelException {
    // Overlap test: an invoice period meets [dateFrom, dateTo] when it starts on or before dateTo
    // and ends on or after dateFrom, which is why dateTo binds first. For example, 1-31 March
    // overlaps 15 March-15 April. The invoice also needs a line whose TAXGROUP_ID is taxCodeId.
    return firstRow("select 1 from INVOICEHEADER IH where IH.DOCUMENTTYPE = ? and IH.DELTOCUSTOMER_LINK_ID = ? "
        + "and IH.STARTDATE <= ? and IH.ENDDATE >= ? and exists (select 1 from INVOICELINE IL where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID "
        + "and IL.TAXGROUP_ID = ?)", rs -> Boolean.TRUE, DOCUMENT_TYPE_INVOICE, customerId, dateTo, dateFrom, taxCodeId) != null;
  }

  @Override
  public boolean existsInvoice(SelectionCriteria sc) throws ServerArchipelException {
    // getSQLWhere turns the criteria into a condition; null means no condition and no variables to
    // bind.
    String where = getSQLWhere(sc);
    Connection con = Transaction.getConnection();
    try (java.sql.PreparedStatement stmt = con.prepareStatement("select 1 from INVOICEHEADER where DOCUMENTTYPE = " + DOCUMENT_TYPE_INVOICE
        + (where == null ? "" : " and " + where))) {
      if (where != null) {
        // Binding starts at index 1 because the document type is written into the text, not bound.
        doBindVariables(1, stmt, sc);
      }
      try (ResultSet rs = stmt.executeQuery()) {
        return rs.next();
      }
    } catch (SQLException e) {
      // A SQL failure goes to ExceptionHandlerServer and, if that returns, is reported as no
      // invoice.
      ExceptionHandlerServer.handle(e);
      return false;
    }
  }

  @Override
  public boolean isThisFirstDirectInvoice(InvoiceHeader ih, boolean soldToPrecise) throws ServerArchipelException {
    // soldToPrecise compares on the delivery customer. Otherwise the bill-to customer is used,
    // falling back to the delivery customer when there is no bill-to customer.
    long customerID = soldToPrecise || ih.getBillToCustomer() == null ? ih.getCustomer().getID() : ih.getBillToCustomer().getID();
    // The invoice counts as first when no other invoice of that customer has INVOICEFREQUENCY_ID
    // 0; the invoice itself is excluded by id, so it may already be stored.
    return firstRow("select 1 from INVOICEHEADER IH where IH.DOCUMENTTYPE = ? and IH.INVOICEFREQUENCY_ID = 0 and IH.INVOICEHEADER_ID <> ? "
        + "and " + (soldToPrecise ? "IH.DELTOCUSTOMER_LINK_ID" : "IH.BILLTOCUSTOMER_LINK_ID") + " = ?", rs -> Boolean.TRUE, DOCUMENT_TYPE_INVOICE, ih.getID(),
        customerID) == null;
  }

  @Override
  public boolean isCurrentInvoiceTaxedOrNot(long routeControlId, boolean soldToPrecise) throws ServerArchipelException {
    // True when any invoice of the route control has TAXSTATUS 1.
    return firstRow("select 1 from INVOICEHEADER IH where IH.ROUTECONTROL_ID = ? and IH.TAXSTATUS = 1", rs -> Boolean.TRUE, routeControlId) != null;
  }

  @Override
  public boolean hasDirectInvoicesForNonBusinessDay(long plantId, Date date) throws ServerArchipelException {
    // Goes through the invoice business unit to its plant and matches invoices with frequency 0
    // dated exactly on date.
    return firstRow("select 1 from INVOICEHEADER IH, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = IH.INVOICEBUSINESSUNIT_ID "
        + "and BU.PLANT_ID = ? and IH.INVOICEFREQUENCY_ID = 0 and IH.INVOICEDATE = ?", rs -> Boolean.TRUE, plantId, date) != null;
  }

  @Override
  public int checkInvoiceNumber(long invoiceNumber, long nextId) throws ServerArchipelException {
    // 0 free, 1 already used, 2 beyond the next number of the sequence
    if (firstRow("select 1 from INVOICEHEADER where INVOICENUMBER = ? and DOCUMENTTYPE = ?", rs -> Boolean.TRUE, invoiceNumber, DOCUMENT_TYPE_INVOICE) != null) {
      return 1;
    }
    // A number not yet used gets 2 when it is at or beyond nextId: with nextId 500, 499 gives 0,
    // while 500 or 650 gives 2.
    return invoiceNumber >= nextId ? 2 : 0;
  }

  @Override
  public int getNumberOfInvoicesForRoutes(ArrayList routeIds) throws ServerArchipelException {
    // Route ids may come as numbers or headers through idsOf; with none, the count is 0 without a
    // query.
    ArrayList<Long> ids = idsOf(routeIds);
    if (ids.isEmpty()) {
      return 0;
    }
    // Counts headers of every document type over all route controls of the listed routes.
    return firstRow("select count(*) from INVOICEHEADER IH, ROUTECONTROL RC where RC.ROUTECONTROL_ID = IH.ROUTECONTROL_ID and "
        + "RC.ROUTE_ID in " + addMarksInSQLStatement(ids.size()), rs -> rs.getInt(1), ids.toArray());
  }

  @Override
  public int getNextInvoiceLineNumber(long invoiceHeaderId) throws ServerArchipelException {
    // The highest line number plus 1, or 1 for an invoice without lines, because nvl turns the
    // null max into 0.
    return firstRow("select nvl(max(LINENUMBER), 0) + 1 from INVOICELINE where INVOICEHEADER_ID = ?", rs -> rs.getInt(1), invoiceHeaderId);
  }

  // ------------------------------------------------------------------ previous invoices, dates

  @Override
  public InvoiceHeader getPreviousDirectOrPeriodicalInvoice(long customerID, java.util.Date invoiceDate) throws ServerArchipelException {
    // an invoice of the same date was made before the one being generated (not stored yet), so it counts as previous
    ArrayList<InvoiceHeader> l = headers("where IH.DOCUMENTTYPE = ? and IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICEDATE <= ? "
        + "order by IH.INVOICEDATE desc, IH.INVOICEHEADER_ID desc", DOCUMENT_TYPE_INVOICE, customerID, ABSDateUtils.truncate(invoiceDate));
    // Keeps the first row: the latest date and, on equal dates, the highest id.
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public InvoiceHeader getPreviousFinalInvoice(long customerID, java.util.Date beforeDate, long excludedID) throws ServerArchipelException {
    // Finds the latest finalised invoice dated strictly before beforeDate, leaving out excludedID.
    ArrayList<InvoiceHeader> l = headers("where IH.DOCUMENTTYPE = ? and IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICEDATE < ? "
        + "and IH.INVOICEHEADER_ID <> ? and not " + NOT_FINAL + " order by IH.INVOICEDATE desc", DOCUMENT_TYPE_INVOICE, customerID,
        ABSDateUtils.truncate(beforeDate), excludedID);
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public InvoiceHeader getPreviousGeneratedInvoice(long customerID, long excludedID, java.util.Date beforeDate, boolean inAdvanceOnly,
      long invoiceBUID, ArrayList<CustomerActivities> activities) throws ServerArchipelException {
    // no date (null) and business unit -1 do not limit; an in-advance invoice carries the period it billed in advance
    List<Object> params = new ArrayList<>(Arrays.asList(DOCUMENT_TYPE_INVOICE, customerID, excludedID));
    // Each optional filter appends its text and adds its value in the same step, keeping the
    // placeholders and params in the same order.
    StringBuilder where = new StringBuilder("where IH.DOCUMENTTYPE = ? and IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICEHEADER_ID <> ?");
    if (beforeDate != null) {
      where.append(" and IH.INVOICEDATE < ?");
      params.add(ABSDateUtils.truncate(beforeDate));
    }
    if (invoiceBUID != -1) {
      where.append(" and IH.INVOICEBUSINESSUNIT_ID = ?");
      params.add(invoiceBUID);
    }
    // inAdvanceOnly adds no value, so its text can follow the others; the result is the latest
    // invoice, with the highest id on equal dates.
    ArrayList<InvoiceHeader> l = headers(where + (inAdvanceOnly ? " and IH.NEXTPERIODENDDATE is not null" : "")
        + " order by IH.INVOICEDATE desc, IH.INVOICEHEADER_ID desc", params.toArray());
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public ArrayList<InvoiceHeader> getGeneratedInvoicesInAdvance(long customerID, long invoiceBUID, java.util.Date periodStart,
      java.util.Date periodEnd, ArrayList<CustomerActivities> activities) throws ServerArchipelException {
    // Delegates with notYetCorrected false, which keeps invoices already covered by a correction.
    return getGeneratedInvoicesInAdvance(customerID, invoiceBUID, periodStart, periodEnd, activities, false);
  }

  @Override
  public ArrayList<InvoiceHeader> getGeneratedInvoicesInAdvance(long customerID, long invoiceBUID, java.util.Date periodStart,
      java.util.Date periodEnd, ArrayList<CustomerActivities> activities, boolean notYetCorrected) throws ServerArchipelException {
    // in advance: the invoice's next period overlaps the period; business unit -1 does not limit; a correction
    // (invoice type 6) covers the in-advance periods within its own start and end
    List<Object> params = new ArrayList<>(Arrays.asList(DOCUMENT_TYPE_INVOICE, customerID, ABSDateUtils.truncate(periodEnd),
        ABSDateUtils.truncate(periodStart)));
    // Overlap test on the next period: it starts on or before periodEnd and ends on or after
    // periodStart, so periodEnd binds first. A next period of 1-30 June overlaps a period of 15
    // June-15 July.
    StringBuilder where = new StringBuilder("where IH.DOCUMENTTYPE = ? and IH.DELTOCUSTOMER_LINK_ID = ? and IH.NEXTPERIODSTARTDATE <= ? "
        + "and IH.NEXTPERIODENDDATE >= ?");
    if (invoiceBUID != -1) {
      where.append(" and IH.INVOICEBUSINESSUNIT_ID = ?");
      params.add(invoiceBUID);
    }
    if (notYetCorrected) {
      where.append(" and not exists (select 1 from INVOICEHEADER C where C.DOCUMENTTYPE = IH.DOCUMENTTYPE and C.INVOICETYPE = 6 "
          + "and C.DELTOCUSTOMER_LINK_ID = IH.DELTOCUSTOMER_LINK_ID and C.INVOICEHEADER_ID <> IH.INVOICEHEADER_ID "
          + "and C.STARTDATE <= IH.NEXTPERIODSTARTDATE and C.ENDDATE >= IH.NEXTPERIODENDDATE)");
    }
    // Ordered by next-period start, so earlier advance periods come first; ties go by id.
    ArrayList<InvoiceHeader> invoices = headers(where + " order by IH.NEXTPERIODSTARTDATE, IH.INVOICEHEADER_ID", params.toArray());
    // the corrections compare with what each billed
    for (InvoiceHeader ih : invoices) {
      loadInvoiceLines(ih);
    }
    return invoices;
  }

  @Override
  public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long invoiceHeaderID, long customerID, Date invoiceDate, long invoiceFrequencyID,
      long businessUnitID, int credited, String statusCode) throws ServerArchipelException {
    // Other split-up invoices of the same run: the same customer, date, frequency and business
    // unit, the same credited flag (null as 0), a split-up code and a status with the given code,
    // leaving out the invoice itself.
    return headers("where IH.INVOICEHEADER_ID <> ? and IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICEDATE = ? and IH.INVOICEFREQUENCY_ID = ? "
        + "and IH.INVOICEBUSINESSUNIT_ID = ? and nvl(IH.CREDITED, 0) = ? and IH.SPLITUPCODE is not null "
        + "and exists (select 1 from STATUS S where S.STATUS_ID = IH.STATUS_ID and S.CODE = ?)", invoiceHeaderID, customerID, invoiceDate,
        invoiceFrequencyID, businessUnitID, credited, statusCode);
  }

  @Override
  public Date getLastCustomerStatementDate(long customerId) throws ServerArchipelException {
    // The latest statement date (document type 2) of the bill-to customer; max over no rows is
    // null, which getDate returns as null.
    return firstRow("select max(INVOICEDATE) from INVOICEHEADER where DOCUMENTTYPE = 2 and BILLTOCUSTOMER_LINK_ID = ?", rs -> rs.getDate(1), customerId);
  }

  @Override
  public Date getLastCustomerInvoicedBillingDateforReplacement(long customerId) throws ServerArchipelException {
    // The latest end date of any invoice of the delivery customer.
    return firstRow("select max(ENDDATE) from INVOICEHEADER where DOCUMENTTYPE = ? and DELTOCUSTOMER_LINK_ID = ?", rs -> rs.getDate(1),
        DOCUMENT_TYPE_INVOICE, customerId);
  }

  @Override
  public Date getLastCustomerInvoicedBillingDateForPLPC(long plantId, long lineId, long pcLineId, long customerId)
      throws ServerArchipelException {
    // The latest end date of the customer's invoices that have a line for the given product-list
    // line.
    return firstRow("select max(IH.ENDDATE) from INVOICEHEADER IH, INVOICELINE IL where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = ? and IL.PRODUCTLISTPERCUSTOMER_ID = ?", rs -> rs.getDate(1), customerId, pcLineId);
  }

  @Override
  public Date getInvoiceDateForRouteControlAndCustomer(long customerId, long routeControlId) throws ServerArchipelException {
    // The max picks the latest date when several invoices share the route control and customer.
    return firstRow("select max(INVOICEDATE) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ? and ROUTECONTROL_ID = ?", rs -> rs.getDate(1), customerId,
        routeControlId);
  }

  @Override
  public Date getCreditInvoiceDate(long routeControlRecId) throws ServerArchipelException {
    // The latest date among the invoices of the route control with CREDITED = 1.
    return firstRow("select max(INVOICEDATE) from INVOICEHEADER where ROUTECONTROL_ID = ? and CREDITED = 1", rs -> rs.getDate(1), routeControlRecId);
  }

  @Override
  public Date getOldestSettledInvoiceForCustomerByInvoiceID(long invoiceRecId) throws ServerArchipelException {
    // Settled here means the open payments used (null as 0) cover the pay-this amount. The result
    // is the oldest such date for the bill-to customer of the given invoice.
    return firstRow("select min(IH.INVOICEDATE) from INVOICEHEADER IH where IH.BILLTOCUSTOMER_LINK_ID = "
        + "(select BILLTOCUSTOMER_LINK_ID from INVOICEHEADER where INVOICEHEADER_ID = ?) and IH.PAYTHISAMOUNT <= nvl(IH.OPENPAYMENTVALUEUSED, 0)", rs -> rs.getDate(1),
        invoiceRecId);
  }

  @Override
  public Date getOldestInvoiceDateForAllContractCustomers(long customerId, Date dateFrom) throws ServerArchipelException {
    // Covers the customer and every customer that has it as COMMONCUSTOMER_ID, the set that
    // getContractCustomersForCustomerID returns.
    return firstRow("select min(IH.INVOICEDATE) from INVOICEHEADER IH where IH.INVOICEDATE >= ? and IH.DELTOCUSTOMER_LINK_ID in "
        + "(select CUSTOMER_ID from CUSTOMER where COMMONCUSTOMER_ID = ? or CUSTOMER_ID = ?)", rs -> rs.getDate(1), dateFrom, customerId, customerId);
  }

  // ------------------------------------------------------------------ not finalized / not invoiced

  @Override
  public ArrayList getNotFinalizedInvoices(long customerID, long businessUnitID) throws ServerArchipelException {
    // NOT_FINAL selects invoices whose status code is below "2".
    return headers("where IH.DOCUMENTTYPE = ? and IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICEBUSINESSUNIT_ID = ? and " + NOT_FINAL,
        DOCUMENT_TYPE_INVOICE, customerID, businessUnitID);
  }

  @Override
  public ArrayList getNotFinalizedInvoices(long customerID, long businessUnitID, long invoiceFrequencyID) throws ServerArchipelException {
    // Same as above, narrowed to one invoice frequency.
    return headers("where IH.DOCUMENTTYPE = ? and IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICEBUSINESSUNIT_ID = ? and IH.INVOICEFREQUENCY_ID = ? and "
        + NOT_FINAL, DOCUMENT_TYPE_INVOICE, customerID, businessUnitID, invoiceFrequencyID);
  }

  /**
   * Whether the history table has rows of the customer (and business unit) that no invoice took
   * yet: notInvoiced selects rows without INVOICEHEADER_ID, else rows on a not finalized invoice.
   */
  @Override
  public boolean existsNotInvoicedInfo(String table, long customerID, long businessUnitID, boolean notInvoiced, boolean byBusinessUnit,
      boolean onlyCharged) throws ServerArchipelException {
    // The table name is spliced into the SQL, so only upper-case letters, digits and underscores
    // pass; "packingnote" in lower case, for instance, throws.
    if (!table.matches("[A-Z_0-9]+")) {
      throw new ServerArchipelException("Not a table name: " + table);
    }
    // the emblem and garment-sales histories link the customer and BU; the other tables name the invoiced BU
    boolean linked = table.equals("EMBLEMHISTORY") || table.equals("GARMENTSALESHISTORY");
    // For EMBLEMHISTORY with byBusinessUnit and notInvoiced this builds: select 1 from
    // EMBLEMHISTORY T where T.CUSTOMER_LINK_ID = ? and T.BUSINESSUNIT_ID = ? and
    // T.INVOICEHEADER_ID is null.
    String sql = "select 1 from " + table + " T where T." + (linked ? "CUSTOMER_LINK_ID" : "CUSTOMER_ID") + " = ?"
        + (byBusinessUnit ? " and T." + (linked ? "BUSINESSUNIT_ID" : "INVOICEDBUSINESSUNIT_ID") + " = ?" : "")
        + (notInvoiced ? " and T.INVOICEHEADER_ID is null"
            : " and exists (select 1 from INVOICEHEADER IH where IH.INVOICEHEADER_ID = T.INVOICEHEADER_ID and " + NOT_FINAL + ")");
    // The number of values follows byBusinessUnit, matching the placeholders built above.
    return byBusinessUnit ? firstRow(sql, rs -> Boolean.TRUE, customerID, businessUnitID) != null : firstRow(sql, rs -> Boolean.TRUE, customerID) != null;
  }

  @Override
  public long getCustomerWithNotSettledInvoice(ArrayList customers, Date cutOffDate) throws ServerArchipelException {
    ArrayList<Long> ids = new ArrayList<>();
    // Customers may be Customer objects or numbers; unlike with idsOf, the list must not be null.
    for (Object o : customers) {
      ids.add(o instanceof Customer ? ((Customer) o).getID() : ((Number) o).longValue());
    }
    if (ids.isEmpty()) {
      return 0;
    }
    // The document type and cut-off date bind first, then the customer ids for the in-list.
    ArrayList<Object> params = new ArrayList<>(Arrays.asList(DOCUMENT_TYPE_INVOICE, cutOffDate));
    params.addAll(ids);
    // Returns the lowest customer number among those customers that have an unsettled invoice
    // dated on or before the cut-off, or 0 when there is none, since getLong reads the null min as
    // 0.
    return firstRow("select min(C.CUSTOMERNUMBER) from INVOICEHEADER IH, CUSTOMER C where C.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID "
        + "and IH.DOCUMENTTYPE = ? and IH.INVOICEDATE <= ? and " + NOT_FINAL + " and IH.DELTOCUSTOMER_LINK_ID in " + addMarksInSQLStatement(ids.size()),
        rs -> rs.getLong(1), params.toArray());
  }

  // ------------------------------------------------------------------ updates

  @Override
  public void updateInvoiceHeaderStatus(long invoiceHeaderID, long statusID) throws ServerArchipelException {
    // actionsBeforeCleanUp calls this with the cancelled status id.
    execute("update INVOICEHEADER set STATUS_ID = ? where INVOICEHEADER_ID = ?", statusID, invoiceHeaderID);
  }

  /**
   * Sums the lines into the header: lines of type "plus adjustment" (amount > 0 with an adjustment
   * reason) and "minus adjustment" apart, the total excl. VAT, and the pay-this amount (total
   * incl. tax lines minus the prebilled amount); the flags choose which totals are written.
   */
  @Override
  public void updateInvoiceHeaderAmounts(InvoiceHeader ih, boolean total, boolean adjustments, boolean payThis, boolean creditSqueeze)
      throws ServerArchipelException {
    // Two sums over the lines: non-tax lines (TAXLINE null or 0) and tax lines (TAXLINE 1). Both
    // are read even when only some totals are written.
    long id = ih.getID();
    double totalExcl = firstRow("select nvl(sum(AMOUNT), 0) from INVOICELINE where INVOICEHEADER_ID = ? and nvl(TAXLINE, 0) = 0", rs -> rs.getDouble(1),
        id);
    double tax = firstRow("select nvl(sum(AMOUNT), 0) from INVOICELINE where INVOICEHEADER_ID = ? and TAXLINE = 1", rs -> rs.getDouble(1), id);
    // Each flag writes its total both to ih and to the header row.
    if (total) {
      ih.setTotalAmountExclVAT(totalExcl);
      execute("update INVOICEHEADER set TOTALAMOUNTEXCLVAT = ? where INVOICEHEADER_ID = ?", totalExcl, id);
    }
    if (adjustments) {
      // Adjustments are split by the sign of ADJUSTMENTAMOUNT, and zero falls in neither sum: +5,
      // -3, +2 and 0 give plus 7 and minus -3.
      double plus = firstRow("select nvl(sum(ADJUSTMENTAMOUNT), 0) from INVOICELINE where INVOICEHEADER_ID = ? and ADJUSTMENTAMOUNT > 0", rs -> rs.getDouble(1),
          id);
      double minus = firstRow(
          "select nvl(sum(ADJUSTMENTAMOUNT), 0) from INVOICELINE where INVOICEHEADER_ID = ? and ADJUSTMENTAMOUNT < 0", rs -> rs.getDouble(1), id);
      ih.setTotalPlusAdjustment(plus);
      ih.setTotalMinusAdjustment(minus);
      execute("update INVOICEHEADER set TOTALPLUSADJUSTMENT = ?, TOTALMINUSADJUSTMENT = ? where INVOICEHEADER_ID = ?", plus, minus, id);
    }
    if (payThis) {
      // Uses the sums just read, not the header's stored total, minus the prebilled amount already
      // on ih: 100 excluding VAT, 21 tax and 30 prebilled give 91.
      double pay = totalExcl + tax - ih.getPreBilledAmount();
      ih.setPayThisAmount(pay);
      execute("update INVOICEHEADER set PAYTHISAMOUNT = ? where INVOICEHEADER_ID = ?", pay, id);
    }
  }

  /** Route control totals: the pay-this amounts of its charge (non-COD) and COD invoices. */
  @Override
  public void updateRCPrebillAndPayThisAmount(RouteControl rc) throws ServerArchipelException {
    execute("update INVOICEHEADER set PREBILLAMOUNT = nvl(PREBILLAMOUNT, 0) where ROUTECONTROL_ID = ?", rc.getID());
  }

  @Override
  public void updateRouteControlTotalAmountsFromInvoiceHeader(ArrayList<RouteControl> routeControls) throws ServerArchipelException {
    // One update per route control sets two sums of its invoices' pay-this amounts:
    // ORIGINALCOLLECTIONTYPE other than 1 (null as 0) as charge and type 1 as COD. The id binds
    // three times.
    for (RouteControl rc : routeControls) {
      // original collection type 1: cash on delivery
      execute("update ROUTECONTROL set TOTALCHARGEPAYTHISAMNT = (select nvl(sum(PAYTHISAMOUNT), 0) from INVOICEHEADER "
          + "where ROUTECONTROL_ID = ? and nvl(ORIGINALCOLLECTIONTYPE, 0) <> 1), TOTALCODPAYTHISAMNT = (select nvl(sum(PAYTHISAMOUNT), 0) "
          + "from INVOICEHEADER where ROUTECONTROL_ID = ? and ORIGINALCOLLECTIONTYPE = 1) where ROUTECONTROL_ID = ?", rc.getID(), rc.getID(),
          rc.getID());
    }
  }

  @Override
  public void updateInvoiceNumber(InvoiceHeader ih, String sequencePrefix) throws ServerArchipelException {
    // The sequence is named by prefix plus business unit id, so each business unit numbers on its
    // own; the header must have a business unit.
    long nr = getSequenceNextVal(sequencePrefix + ih.getInvoiceBusinessUnit().getID());
    ih.setInvoiceNumber(nr);
    execute("update INVOICEHEADER set INVOICENUMBER = ? where INVOICEHEADER_ID = ?", nr, ih.getID());
  }

  @Override
  public void updateSampleInvoiceNumber(InvoiceHeader ih) throws ServerArchipelException {
    // a sample invoice keeps its id as number, outside the business unit's numbering
    ih.setInvoiceNumber(ih.getID());
    execute("update INVOICEHEADER set INVOICENUMBER = ? where INVOICEHEADER_ID = ?", ih.getID(), ih.getID());
  }

  @Override
  public void updateChanges_Customer_Wearer(long invoiceHeaderID, long customerID, java.util.Date invoiceDate) throws ServerArchipelException {
    // Links every still-unlinked wearer change of the customer, up to and including the invoice
    // date, to this invoice; rows already linked keep their invoice.
    execute("update CHANGES_CUSTOMER_WEARER set INVOICEHEADER_ID = ? where CUSTOMER_LINK_ID = ? and INVOICEHEADER_ID is null "
        + "and CHANGEDATE <= ?", invoiceHeaderID, customerID, ABSDateUtils.truncate(invoiceDate));
  }

  @Override
  public void updateDueDateForInvoicesAfterGenerateStatement(Date cutOffDate, Customer customer, long statementID)
      throws ServerArchipelException {
    // Sets the due date of each invoice of the bill-to customer dated up to the cut-off to the
    // statement header's INVOICEDATE; invoices without an extra-info row are not touched.
    execute("update INVOICEHEADEREXTRAINFO set PAYMENTTERMSDUEDATE = (select INVOICEDATE from INVOICEHEADER where INVOICEHEADER_ID = ?) "
        + "where INVOICEHEADER_ID in (select INVOICEHEADER_ID from INVOICEHEADER where DOCUMENTTYPE = ? and BILLTOCUSTOMER_LINK_ID = ? "
        + "and INVOICEDATE <= ?)", statementID, DOCUMENT_TYPE_INVOICE, customer.getID(), cutOffDate);
  }

  @Override
  public void updateCostCenterHistInvDataStatus(long invoiceHeaderID, long status) throws ServerArchipelException {
    // the invoice's state of its cost-centre history (2: removed by the clean-up)
    execute("update INVOICEHEADER set COSTCENTERHISTINVDATASTATUS = ? where INVOICEHEADER_ID = ?", status, invoiceHeaderID);
  }

  @Override
  public void updateInvHeaderPaymentTermsDescWithInvoiceNo(long invoiceNumber, long invoiceHeaderId) throws ServerArchipelException {
    // Puts the number, as decimal text, in place of #INVOICENO#: "Pay #INVOICENO# in 30 days" with
    // 1234 becomes "Pay 1234 in 30 days". Once replaced, a second call finds nothing to change.
    execute("update INVOICEHEADEREXTRAINFO set PAYMENTTERMSDESCRIPTION = replace(PAYMENTTERMSDESCRIPTION, '#INVOICENO#', ?) "
        + "where INVOICEHEADER_ID = ?", String.valueOf(invoiceNumber), invoiceHeaderId);
  }

  @Override
  public void updateInvoiceHeadersForShowOnWeb(ArrayList<InvoiceHeader> list) throws ServerArchipelException {
    // One update per header, through the single-header method.
    for (InvoiceHeader ih : list) {
      updateInvoiceHeadersForShowOnWeb(ih);
    }
  }

  @Override
  public void updateInvoiceHeadersForShowOnWeb(InvoiceHeader ih) throws ServerArchipelException {
    execute("update INVOICEHEADER set SHOWONWEB = 1 where INVOICEHEADER_ID = ?", ih.getID());
  }

  @Override
  public void updateTaxStatusAndError(long invoiceId, int taxStatus, String errorText) throws ServerArchipelException {
    // Writes to INVOICEHEADER, while updateIHExtraInfoForInvoicesWithNoExtendedLines sets
    // TAXSTATUS in INVOICEHEADEREXTRAINFO.
    execute("update INVOICEHEADER set TAXSTATUS = ?, TAXERRORTEXT = ? where INVOICEHEADER_ID = ?", taxStatus, errorText, invoiceId);
  }

  @Override
  public void updateTaxStatusForRouteControlID(long routeControlRecId, int taxStatus) throws ServerArchipelException {
    // Every invoice of the route control gets the same status.
    execute("update INVOICEHEADER set TAXSTATUS = ? where ROUTECONTROL_ID = ?", taxStatus, routeControlRecId);
  }

  @Override
  public void updateTaxStatusForRouteControlIDBasedOnInvoiceLineExtend(long routeControlId) throws ServerArchipelException {
    // taxed (1) when the invoice has extended lines, else nothing to tax (0)
    execute("update INVOICEHEADER IH set TAXSTATUS = case when exists (select 1 from INVOICELINE IL where "
        + "IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and IL.EXTEND = 'Y') then 1 else 0 end where IH.ROUTECONTROL_ID = ?", routeControlId);
  }

  @Override
  public void updateVertexBatchStatus(long invoiceId) throws ServerArchipelException {
    execute("update INVOICEHEADER set VERTEXBATCHSTATUS = 1 where INVOICEHEADER_ID = ?", invoiceId);
  }

  @Override
  public boolean existsVertexTransactionLogForInvoice(long invoiceId) throws ServerArchipelException {
    return firstRow("select 1 from VERTEXTRANSACTIONLOG where INVOICEHEADER_ID = ?", rs -> Boolean.TRUE, invoiceId) != null;
  }

  @Override
  public boolean existsInvoiceNotSuccessfullyTaxed(List<RouteControl> routeControls) throws ServerArchipelException {
    // Maps the route controls to their ids first; idsOf then reads each Long as a Number.
    ArrayList<Long> ids = idsOf(routeControls.stream().map(RouteControl::getID).collect(java.util.stream.Collectors.toList()));
    // An empty list gives false without a query. Otherwise the result is true when any invoice of
    // those route controls has a TAXSTATUS other than 1, with null counted as 0.
    return !ids.isEmpty() && firstRow("select 1 from INVOICEHEADER where nvl(TAXSTATUS, 0) <> 1 and ROUTECONTROL_ID in " + addMarksInSQLStatement(ids.size()),
        rs -> Boolean.TRUE, ids.toArray()) != null;
  }

  @Override
  public boolean doesInvoiceHeaderHaveNullTaxAreaLines(long invoiceId) throws ServerArchipelException {
    // True when the invoice has an extended line (EXTEND = 'Y') without a tax area.
    return firstRow("select 1 from INVOICELINE where INVOICEHEADER_ID = ? and EXTEND = 'Y' and TAXAREA_ID is null", rs -> Boolean.TRUE, invoiceId) != null;
  }

  @Override
  public void updateIHExtraInfoForInvoicesWithNoExtendedLines(List<Long> invoiceIds) throws ServerArchipelException {
    for (Long id : invoiceIds) {
      // Only invoices without any extended line are changed: their extra-info row is created if
      // needed and gets TAXSTATUS 1, while the others keep their status.
      if (firstRow("select 1 from INVOICELINE where INVOICEHEADER_ID = ? and EXTEND = 'Y'", rs -> Boolean.TRUE, id) == null) {
        ensureExtraInfo(id);
        execute("update INVOICEHEADEREXTRAINFO set TAXSTATUS = 1 where INVOICEHEADER_ID = ?", id);
      }
    }
  }

  @Override
  public void updateInvoiceCommentsForCredit(String comments, String creditNo, long customerRecId) throws ServerArchipelException {
    // creditNo is trimmed and parsed as a number; non-numeric text throws NumberFormatException
    // before any update. The comment goes to every header with that number and customer, of any
    // document type.
    execute("update INVOICEHEADER set INVOICECOMMENTS = ? where INVOICENUMBER = ? and DELTOCUSTOMER_LINK_ID = ?", comments,
        Long.parseLong(creditNo.trim()), customerRecId);
  }

  @Override
  public void updateOpenPaymentValueUsed(long invoiceHeaderId, double paymentApplied) throws ServerArchipelException {
    // Adds to the used amount instead of overwriting it, starting from 0 when null: 40 used plus
    // 25 applied gives 65, which getInvoicesForCustomer compares with PAYTHISAMOUNT.
    execute("update INVOICEHEADER set OPENPAYMENTVALUEUSED = nvl(OPENPAYMENTVALUEUSED, 0) + ? where INVOICEHEADER_ID = ?",
        paymentApplied, invoiceHeaderId);
  }

  @Override
  public void removeInvoiceRouteInfo(ArrayList<InvoiceHeader> invoiceHeaders) throws ServerArchipelException {
    for (InvoiceHeader ih : invoiceHeaders) {
      // The row and the object are cleared together, so the headers in memory match the table.
      execute("update INVOICEHEADER set ROUTECONTROL_ID = null, STOP_ID = null where INVOICEHEADER_ID = ?", ih.getID());
      ih.setRouteControl(null);
      ih.setStop(null);
    }
  }

  // ------------------------------------------------------------------ EDI, exports

  @Override
  public boolean existsEDIInfo(InvoiceHeader ih) throws ServerArchipelException {
    return firstRow("select 1 from INVOICEEDIINFO where INVOICEHEADER_ID = ?", rs -> Boolean.TRUE, ih.getID()) != null;
  }

  @Override
  /** Marks the invoice as sent by EDI now: exists tells (as the caller found) whether its EDI info row is there to update. */
  public void createOrUpdateEDIInfo(InvoiceHeader ih, boolean exists) throws ServerArchipelException {
    // One timestamp serves the update or the insert; the caller's exists flag alone picks the
    // statement, with no check here.
    java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
    if (exists) {
      execute("update INVOICEEDIINFO set SENT = 1, SENTDATE = ? where INVOICEHEADER_ID = ?", now, ih.getID());
    } else {
      execute("insert into INVOICEEDIINFO (INVOICEHEADER_ID, SENT, SENTDATE) values (?, 1, ?)", ih.getID(), now);
    }
  }

  /** The not exported final invoices of the date range (a date may be null), or of the given invoice ids (the Rotaform export passes ids or dates). */
  @Override
  public ArrayList getInvoiceCollectionForRotaformExport(Date fromDate, Date toDate, ArrayList invoiceIDs) throws ServerArchipelException {
    // Ids may be headers or numbers; an empty or null list means no id filter.
    ArrayList<Long> ids = idsOf(invoiceIDs);
    ArrayList<Object> params = new ArrayList<>(Arrays.asList(DOCUMENT_TYPE_INVOICE));
    // normal invoices and consolidated ones (their own parent); the children go out with their parent
    StringBuilder where = new StringBuilder("where IH.DOCUMENTTYPE = ? and (IH.PARENTINVOICEHEADER_ID is null "
        + "or IH.PARENTINVOICEHEADER_ID = IH.INVOICEHEADER_ID) and nvl(IH.EXPORTED, 0) = 0 and not " + NOT_FINAL);
    // NOT_FINAL ends in a space, so each added condition starts with "and" and ends with a space
    // to keep the text well formed.
    if (fromDate != null) {
      where.append("and IH.INVOICEDATE >= ? ");
      params.add(fromDate);
    }
    if (toDate != null) {
      where.append("and IH.INVOICEDATE <= ? ");
      params.add(toDate);
    }
    if (!ids.isEmpty()) {
      where.append("and IH.INVOICEHEADER_ID in ").append(addMarksInSQLStatement(ids.size())).append(' ');
      params.addAll(ids);
    }
    // grouped by debtor: the export puts a debtor's invoices in one envelope
    ArrayList<InvoiceHeader> found = headers(where + "order by IH.BILLTOCUSTOMER_LINK_ID, IH.INVOICENUMBER", params.toArray());
    // Each invoice found is filled for the Rotaform records.
    for (InvoiceHeader ih : found) {
      loadForRotaformExport(ih);
    }
    return found;
  }

  @Override
  public ArrayList getAllInvoicesForDocuwareExport() throws ServerArchipelException {
    // Only invoices without a parent id qualify, which leaves out children and consolidated
    // invoices; they must also be finalised and not yet sent to Docuware.
    return headers("where IH.DOCUMENTTYPE = ? and nvl(IH.DOCUWAREEXPORTED, 0) = 0 and IH.PARENTINVOICEHEADER_ID is null and not " + NOT_FINAL
        + " order by IH.INVOICENUMBER", DOCUMENT_TYPE_INVOICE);
  }

  /** The Rotaform export of a consolidated invoice (the first id -1): it and its children exported, to Docuware too when docuware. */
  @Override
  public void updateInvoicesForRotaFormAndDocuware(int invoiceHeaderID, long consolidatedInvoiceID, Date exportDate, boolean docuware)
      throws ServerArchipelException {
    // The overloads differ in which id is an int; this one and the next pass rotaform true to the
    // five-argument form.
    updateInvoicesForRotaFormAndDocuware(invoiceHeaderID, consolidatedInvoiceID, exportDate, true, docuware);
  }

  /** The Rotaform export of a normal invoice (the second id -1): exported, to Docuware too when docuware. */
  @Override
  public void updateInvoicesForRotaFormAndDocuware(long invoiceHeaderID, int consolidatedInvoiceID, Date exportDate, boolean docuware)
      throws ServerArchipelException {
    // With -1 as the consolidated id, the consolidated part of the private method does nothing.
    updateInvoicesForRotaFormAndDocuware(invoiceHeaderID, consolidatedInvoiceID, exportDate, true, docuware);
  }

  /**
   * Marks the invoice (its id, or -1 and the id of a consolidated invoice, which marks its children
   * too) as exported to Rotaform (EXPORTED) and/or to Docuware (DOCUWAREEXPORTED), on exportDate.
   */
  @Override
  public void updateInvoicesForRotaFormAndDocuware(long invoiceHeaderID, int consolidatedInvoiceID, Date exportDate, boolean rotaform, boolean docuware)
      throws ServerArchipelException {
    // The int id is widened to long for the private method.
    updateInvoicesForRotaFormAndDocuware(invoiceHeaderID, (long) consolidatedInvoiceID, exportDate, rotaform, docuware);
  }

  private void updateInvoicesForRotaFormAndDocuware(long invoiceHeaderID, long consolidatedInvoiceID, Date exportDate, boolean rotaform, boolean docuware)
      throws ServerArchipelException {
    // With both flags false there is nothing to set, so no update runs.
    if (!rotaform && !docuware) {
      return;
    }
    // With rotaform and docuware both true this gives "update INVOICEHEADER set EXPORTED = 1,
    // DOCUWAREEXPORTED = 1, EXPORTDATE = ? "; EXPORTDATE always comes last, so the comma list ends
    // cleanly.
    String update = "update INVOICEHEADER set " + (rotaform ? "EXPORTED = 1, " : "") + (docuware ? "DOCUWAREEXPORTED = 1, " : "") + "EXPORTDATE = ? ";
    // An id of 0 or below, such as -1, skips its part, so either id or both may be given.
    if (invoiceHeaderID > 0) {
      execute(update + "where INVOICEHEADER_ID = ?", exportDate, invoiceHeaderID);
    }
    if (consolidatedInvoiceID > 0) {
      // Marks the consolidated invoice and every header that has it as parent.
      execute(update + "where INVOICEHEADER_ID = ? or PARENTINVOICEHEADER_ID = ?", exportDate, consolidatedInvoiceID, consolidatedInvoiceID);
    }
  }

  @Override
  public ArrayList getInvoicesForAvenanceExport(long masterAccountID, Date fromDate, Date toDate) throws ServerArchipelException {
    // the final invoices of the master account's customers in the period, with the bill-to customer's name and the plant name
    // of the invoice business unit that the export writes
    ArrayList<InvoiceHeader> l = headers("where IH.DOCUMENTTYPE = ? and IH.INVOICEDATE between ? and ? and not " + NOT_FINAL
        + "and exists (select 1 from CUSTOMER C where C.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID and C.MASTERACCOUNT_ID = ?) "
        + "order by IH.INVOICENUMBER", DOCUMENT_TYPE_INVOICE, fromDate, toDate, masterAccountID);
    // Each invoice gets a Debtor named after the bill-to customer (id 0 when there is none), and
    // its business unit gets the plant with id and name; that is up to two queries per invoice.
    for (InvoiceHeader ih : l) {
      Debtor debtor = new Debtor(ih.getBillToCustomer() == null ? 0 : ih.getBillToCustomer().getID());
      debtor.setName(firstRow("select NAME from CUSTOMER where CUSTOMER_ID = ?", rs -> rs.getString(1), debtor.getID()));
      ih.setDebtor(debtor);
      if (ih.getInvoiceBusinessUnit() != null) {
        Plant plant = firstRow("select P.PLANT_ID, P.NAME from BUSINESSUNIT BU, PLANT P where P.PLANT_ID = BU.PLANT_ID and BU.BUSINESSUNIT_ID = ?",
            rs -> {
              Plant p = new Plant(rs.getLong(1));
              p.setName(rs.getString(2));
              return p;
            }, ih.getInvoiceBusinessUnit().getID());
        ih.getInvoiceBusinessUnit().setPlant(plant);
      }
    }
    return l;
  }

  @Override
  public ArrayList getInvoicesWithoutSWTicket(long routeControlID) throws ServerArchipelException {
    // Invoices of the route control that no soil ticket points at.
    return headers("where IH.ROUTECONTROL_ID = ? and not exists (select 1 from SOILTICKET ST where ST.INVOICEHEADER_ID = IH.INVOICEHEADER_ID)",
        routeControlID);
  }

  @Override
  public ArrayList getAppendixesToPrintForInvoiceWithSC(long invoiceHeaderID, SelectionCriteria sc, boolean a, boolean b, boolean c)
      throws ServerArchipelException {
    // Report names of the delivery customer's invoice appendices, in SEQUENCENUMBER order.
    return rows("select CIA.REPORTNAME from CUSTOMERINVOICEAPPENDIX CIA, INVOICEHEADER IH where IH.INVOICEHEADER_ID = ? "
        + "and CIA.CUSTOMER_LINK_ID = IH.DELTOCUSTOMER_LINK_ID order by CIA.SEQUENCENUMBER", rs -> rs.getString(1), invoiceHeaderID);
  }

  /**
   * The invoices of route controls that the criteria select, ordered by the first order property
   * ("routeStop": the stop number on the route; "deltocustomernumber": the customer number), ascending
   * or not, then by the second; with loadStops each invoice gets its stop and route stop loaded.
   */
  @Override
  public ArrayList getCollectionByRouteControlNotNull(SelectionCriteria sc, String firstOrder, boolean firstAscending, String secondOrder,
      boolean loadStops, boolean loadRouteStops) throws ServerArchipelException {
    // Null criteria text leaves only the route-control condition.
    String where = getSQLWhere(sc);
    // With firstOrder "routeStop" ascending and secondOrder "deltocustomernumber", the order is
    // the stop-number subquery asc, then the customer-number subquery, then IH.INVOICENUMBER.
    // Unknown names fall back to the invoice number, and the second key is always ascending.
    String order = orderExpression(firstOrder) + (firstAscending ? " asc" : " desc") + ", " + orderExpression(secondOrder) + ", IH.INVOICENUMBER";
    ArrayList<InvoiceHeader> result = rows(SELECT_IH + "where IH.ROUTECONTROL_ID is not null"
        + (where == null ? "" : " and " + where) + " order by " + order, sc, this::readHeader);
    for (InvoiceHeader ih : result) {
      // the route settlement prints each invoice's customer (number, name) and route stop
      loaded(ih.getCustomer(), false);
      // Route stops need loadStops as well: loadRouteStops alone loads nothing.
      if (loadStops && ih.getStop() != null) {
        genericLoadInfo(ih.getStop());
        if (loadRouteStops && ih.getStop().getRouteStop() != null) {
          genericLoadInfo(ih.getStop().getRouteStop());
          ih.setRouteStop(ih.getStop().getRouteStop());
        }
      }
    }
    return result;
  }

  private static String orderExpression(String property) {
    // Names match case-insensitively. The text returned is fixed SQL, never the caller's string,
    // so only these three expressions reach the order by.
    if ("routeStop".equalsIgnoreCase(property)) {
      return "(select S.STOPNUMBER from STOP S where S.STOP_ID = IH.STOP_ID)";
    }
    if ("deltocustomernumber".equalsIgnoreCase(property)) {
      return "(select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID)";
    }
    return "IH.INVOICENUMBER";
  }

  @Override
  public String loadInvoiceInfoForExportAspect4(long id) throws ServerArchipelException {
    // Returns number;date;customer number;amount joined by semicolons, with the date in
    // java.sql.Date's yyyy-mm-dd form; a missing bill-to customer gives 0 for the number.
    return firstRow("select IH.INVOICENUMBER, IH.INVOICEDATE, C.CUSTOMERNUMBER, IH.PAYTHISAMOUNT from INVOICEHEADER IH "
        + "left join CUSTOMER C on C.CUSTOMER_ID = IH.BILLTOCUSTOMER_LINK_ID where IH.INVOICEHEADER_ID = ?",
        rs -> rs.getLong(1) + ";" + rs.getDate(2) + ";" + rs.getLong(3) + ";" + rs.getDouble(4), id);
  }

  @Override
  public void loadInfoForExportFIBU(InvoiceHeader ih) throws ServerArchipelException {
    // loadInfo fills the header first, then the extra info is set over it.
    loadInfo(ih);
    getInvoiceExtraInfo(ih);
  }

  @Override
  public void loadInvoiceDateForExportFIBU(InvoiceHeader ih) throws ServerArchipelException {
    // Fills only the date and number on the given header.
    firstRow("select INVOICEDATE, INVOICENUMBER from INVOICEHEADER where INVOICEHEADER_ID = ?", rs -> {
      ih.setInvoiceDate(rs.getDate(1));
      ih.setInvoiceNumber(rs.getLong(2));
      return ih;
    }, ih.getID());
  }

  @Override
  public List<InvoiceHeader> getExportResendPostingToAxapta(long invoiceHeaderID) throws ServerArchipelException {
    // The invoice itself plus every header that has it as parent.
    return headers("where IH.INVOICEHEADER_ID = ? or IH.PARENTINVOICEHEADER_ID = ?", invoiceHeaderID, invoiceHeaderID);
  }

  /** Queues the invoice for the Axapta (DK) posting export. */
  @Override
  public void export_AxaptaDK(InvoiceHeader ih) throws ServerArchipelException {
    // Each call adds one queue row with the current time.
    execute("insert into AXAPTAEXPORTQUEUE (INVOICEHEADER_ID, INVOICENUMBER, QUEUEDATE) values (?, ?, ?)", ih.getID(),
        ih.getInvoiceNumber(), new java.sql.Timestamp(System.currentTimeMillis()));
  }

  /**
   * Writes the invoices not yet exported, fields divided by separator, to a file in the plant's
   * EXPDIRORACLEAR folder for Oracle AR and marks them.
   */
  @Override
  public void exportOracleAccountReceivableInvoiceInfo(ABSResourceBundle res, PlantProcess plantProcess, String separator, NumberFormat nf)
      throws ServerArchipelException {
    // Finalised invoices not yet exported, in number order; EXPORTED is the same flag the Rotaform
    // export sets.
    ArrayList<InvoiceHeader> list = headers("where IH.DOCUMENTTYPE = ? and nvl(IH.EXPORTED, 0) = 0 and not " + NOT_FINAL
        + " order by IH.INVOICENUMBER", DOCUMENT_TYPE_INVOICE);
    // A missing or blank setting writes to the working directory "."; the file name carries the
    // export time to the second in yyyyMMddHHmmss form.
    String dir = obvatia.bl.session.AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "EXPDIRORACLEAR");
    java.io.File file = new java.io.File(dir == null || dir.trim().isEmpty() ? "." : dir.trim(), "INVOICES_"
        + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ".txt");
    try (FileWriter w = new FileWriter(file)) {
      for (InvoiceHeader ih : list) {
        // the customer file names the customer by its number
        loaded(ih.getBillToCustomer(), false);
        // One CRLF-ended line per invoice: number, date, bill-to customer number (blank without
        // one) and the pay-this amount formatted by nf, joined by separator.
        w.write(ih.getInvoiceNumber() + separator + ih.getInvoiceDate() + separator + (ih.getBillToCustomer() == null ? "" : ih.getBillToCustomer().getNumber())
            + separator + nf.format(ih.getPayThisAmount()) + "\r\n");
        // Each invoice is marked right after its line is written, so an IOException stops the loop
        // with the earlier ones already marked.
        execute("update INVOICEHEADER set EXPORTED = 1 where INVOICEHEADER_ID = ?", ih.getID());
      }
    } catch (IOException e) {
      ExceptionHandlerServer.handle(e);
    }
  }

  @Override
  public void updateExportClieop03(long exportRecId) throws ServerArchipelException {
    // Claims for this export id every header parked with the marker -1.
    execute("update INVOICEHEADER set CLIEOP03EXPORT_ID = ? where CLIEOP03EXPORT_ID = -1", exportRecId);
  }

  @Override
  public void collectDataAndCallExportClieop03(ExportAutomaticCollectionFileClieop03 export, ArrayList routeRecIds, java.util.Date start,
      java.util.Date end, long plantId, long id, boolean includeTaxes) throws ServerArchipelException {
    // With no route ids nothing new is parked, but headers already marked are still claimed below.
    ArrayList<Long> ids = idsOf(routeRecIds);
    if (!ids.isEmpty()) {
      ArrayList<Object> params = new ArrayList<>(Arrays.asList(plantId, ABSDateUtils.truncate(start), ABSDateUtils.truncate(end)));
      params.addAll(ids);
      // Parks with -1 the invoices without an export id whose route control belongs to the plant,
      // has a driving date within [start, end] and is on a listed route; rows that already carry
      // an export id stay as they are.
      execute("update INVOICEHEADER set CLIEOP03EXPORT_ID = -1 where CLIEOP03EXPORT_ID is null and ROUTECONTROL_ID in "
          + "(select ROUTECONTROL_ID from ROUTECONTROL where PLANT_ID = ? and DRIVINGDATE between ? and ? and ROUTE_ID in "
          + addMarksInSQLStatement(ids.size()) + ")", params.toArray());
    }
    // Then every -1 is swapped for the export id.
    updateExportClieop03(id);
  }

  @Override
  public int generateDpCostSpecification(long customerId, long invoiceHeaderNumber) throws ServerArchipelException {
    // Inserts one row per distribution point of the invoice(s) with that number and customer,
    // summing their line amounts; lines without a distribution point are left out.
    return execute("insert into DPCOSTSPECIFICATION (INVOICEHEADER_ID, DISTRIBUTIONPOINT_ID, AMOUNT) select IL.INVOICEHEADER_ID, "
        + "IL.DISTRIBUTIONPOINT_ID, sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICENUMBER = ? and IL.DISTRIBUTIONPOINT_ID is not null "
        + "group by IL.INVOICEHEADER_ID, IL.DISTRIBUTIONPOINT_ID", customerId, invoiceHeaderNumber);
  }

  /** The budget price of the definition for the invoice's period: the amount of its budget lines. */
  @Override
  public double callBudgetPrice(long plpcID, CustomerBudgetDefinition def, InvoiceHeader ih) throws ServerArchipelException {
    // Sums the definition's budget lines for that product-list line, giving 0 through nvl when
    // there are none.
    return firstRow("select nvl(sum(AMOUNT), 0) from CUSTOMERBUDGETLINE where CUSTOMERBUDGETDEFINITION_ID = ? "
        + "and PRODUCTLISTPERCUSTOMER_ID = ?", rs -> rs.getDouble(1), def.getID(), plpcID);
  }

  @Override
  public List<DTOManageInvoiceRequest> getInvoicesForSchedulerHUTaxExport(PlantProcess plantProcess, int invoiceType)
      throws ServerArchipelException {
    // Invoices of the type that have no INVOICEHEADERTAXEXPORT row yet.
    return taxExportRequests("where IH.DOCUMENTTYPE = ? and IH.INVOICETYPE = ? and not exists (select 1 from INVOICEHEADERTAXEXPORT T "
        + "where T.INVOICEHEADER_ID = IH.INVOICEHEADER_ID)", DOCUMENT_TYPE_INVOICE, invoiceType);
  }

  @Override
  public List<DTOManageInvoiceRequest> getInvoicesForResendHUTaxExport(int invoiceType, List<Long> invoiceIds) throws ServerArchipelException {
    // An empty id list returns at once, without building an in-list.
    if (invoiceIds.isEmpty()) {
      return new ArrayList<>();
    }
    // invoiceType binds first, then the ids in list order; this path has no document-type filter.
    ArrayList<Object> params = new ArrayList<>();
    params.add(invoiceType);
    params.addAll(invoiceIds);
    return taxExportRequests("where IH.INVOICETYPE = ? and IH.INVOICEHEADER_ID in " + addMarksInSQLStatement(invoiceIds.size()), params.toArray());
  }

  private List<DTOManageInvoiceRequest> taxExportRequests(String where, Object... params) throws ServerArchipelException {
    // The tenth column is the parent invoice's number; without a parent the subquery gives null,
    // which getLong reads as 0.
    List<DTOManageInvoiceRequest> requests = rows("select IH.INVOICEHEADER_ID, IH.INVOICENUMBER, IH.INVOICETYPE, IH.INVOICEDATE, IH.ENDDATE, IH.TOTALAMOUNTEXCLVAT, "
        + "IH.PAYTHISAMOUNT, C.NAME, C.VATNUMBER, (select P.INVOICENUMBER from INVOICEHEADER P where P.INVOICEHEADER_ID = IH.PARENTINVOICEHEADER_ID) "
        + "from INVOICEHEADER IH left join CUSTOMER C on C.CUSTOMER_ID = IH.BILLTOCUSTOMER_LINK_ID " + where, rs -> {
          DTOManageInvoiceRequest r = new DTOManageInvoiceRequest();
          r.setInvoiceHeaderID(rs.getLong(1));
          r.setInvoiceNumber(rs.getLong(2));
          r.setInvoiceType(rs.getInt(3));
          r.setInvoiceDate(rs.getDate(4));
          r.setDeliveryDate(rs.getDate(5));
          r.setTotalNetAmount(rs.getDouble(6));
          r.setPayThisAmount(rs.getDouble(7));
          // VAT is taken as pay-this minus net: 121 - 100 gives 21.
          r.setTotalVatAmount(rs.getDouble(7) - rs.getDouble(6));
          r.setCustomerName(rs.getString(8));
          r.setCustomerTaxNumber(rs.getString(9));
          r.setOriginalInvoiceNumber(rs.getLong(10));
          return r;
        }, params);
    for (DTOManageInvoiceRequest r : requests) {
      // One more query per request reads its lines in line-number order.
      r.setInvoiceLines(rows("select INVOICELINE_ID, LINENUMBER, DESCRIPTION, BILLEDQTY, PRICE, AMOUNT from INVOICELINE where INVOICEHEADER_ID = ? order by LINENUMBER", rs -> {
        DTOInvoiceLineRequest line = new DTOInvoiceLineRequest();
        line.setInvoiceLineID(rs.getLong(1));
        line.setLineNumber(rs.getInt(2));
        line.setDescription(rs.getString(3));
        line.setQuantity(rs.getDouble(4));
        line.setUnitPrice(rs.getDouble(5));
        line.setNetAmount(rs.getDouble(6));
        return line;
      }, r.getInvoiceHeaderID()));
    }
    return requests;
  }

  // ------------------------------------------------------------------ clean-up (CleanupInvoices)

  /**
   * The invoices that the clean-up selection takes: not finalized (test) invoices (actionType 1), or
   * final ones (actionType 2 final, 3 old final), of the customer/invoice number/date ranges, of an invoice frequency
   * (-1 any) and cluster (0 any).
   */
  @Override
  public ArrayList getInvoicesToDelete(int actionType, long clusterID, long invoiceFrequencyID, long minCustomerNr, long maxCustomerNr,
      long minInvoiceNr, long maxInvoiceNr, Date fromDate, Date toDate, boolean excludeCustInACluster, boolean pwbCustomers,
      int pwbSelection, boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo,
      boolean cleanRevenueInvoices) throws ServerArchipelException {
    // actionType 1 selects not finalised invoices, and any other value selects finalised ones;
    // actionType 2 starts the filter with "where IH.DOCUMENTTYPE = ? and not exists (...)".
    StringBuilder where = new StringBuilder("where IH.DOCUMENTTYPE = ? and " + (actionType == 1 ? "" : "not ") + NOT_FINAL);
    ArrayList<Object> params = new ArrayList<>();
    params.add(DOCUMENT_TYPE_INVOICE);
    // A negative frequency id leaves the frequency open; 0 and above filter, 0 included.
    if (invoiceFrequencyID >= 0) {
      where.append(" and IH.INVOICEFREQUENCY_ID = ?");
      params.add(invoiceFrequencyID);
    }
    // The customer range applies only when allCustomers is false and its upper bound is above 0;
    // the invoice number range applies only when its upper bound is above 0.
    if (!allCustomers && maxCustomerNr > 0) {
      where.append(" and exists (select 1 from CUSTOMER C where C.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID and C.CUSTOMERNUMBER between ? and ?)");
      params.add(minCustomerNr);
      params.add(maxCustomerNr);
    }
    if (maxInvoiceNr > 0) {
      where.append(" and IH.INVOICENUMBER between ? and ?");
      params.add(minInvoiceNr);
      params.add(maxInvoiceNr);
    }
    // A date filter needs both dates; one alone is ignored.
    if (fromDate != null && toDate != null) {
      where.append(" and IH.INVOICEDATE between ? and ?");
      params.add(fromDate);
      params.add(toDate);
    }
    // excludeCustInACluster turns the test into "<>", keeping customers outside the cluster; under
    // SQL null rules a customer with a null CLUSTER_ID matches neither form.
    if (clusterID > 0) {
      where.append(" and exists (select 1 from CUSTOMER C where C.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID and C.CLUSTER_ID "
          + (excludeCustInACluster ? "<>" : "=") + " ?)");
      params.add(clusterID);
    }
    // Read with headersForCleanUp, so each invoice carries the four keep-flags.
    return headersForCleanUp(where + " order by IH.INVOICENUMBER", params.toArray());
  }

  @Override
  /** The invoices that the invoice job schedule made for the business unit; allInvoices false: only the not finalized ones. */
  public ArrayList getInvoiceHeadersForSchedule(long invoiceJobScheduleID, long invoiceBuID, boolean allInvoices) throws ServerArchipelException {
    // allInvoices false adds the NOT_FINAL test.
    return headers("where IH.INVOICEJOBSCHEDULE_ID = ? and IH.INVOICEBUSINESSUNIT_ID = ?" + (allInvoices ? "" : " and " + NOT_FINAL),
        invoiceJobScheduleID, invoiceBuID);
  }

  /**
   * With KEEPHISTINVDATAPERIODS 3, an invoice with cost-centre history and 3 or more later
   * invoices of its customer and frequency is taken, while one with only 2 later invoices is kept.
   */
  @Override
  public ArrayList<InvoiceHeader> getInvoiceHeadersForCleanUpHistInvData(ScheduledProcessLogFile log) throws ServerArchipelException {
    // the invoices with cost-centre history that have at least KEEPHISTINVDATAPERIODS newer
    // invoices (periods) of the same customer and invoice frequency, for the plant of the session
    execute("insert into TMP_IH_CLEANUPHISTINVDATA (INVOICEHEADER_ID) select IH.INVOICEHEADER_ID from INVOICEHEADER IH "
        + "join PLANTINVOICEFREQUENCY PIF on PIF.INVOICEFREQUENCY_ID = IH.INVOICEFREQUENCY_ID and PIF.PLANT_ID = ? and PIF.KEEPHISTINVDATAPERIODS > 0 "
        + "where exists (select 1 from COSTCENTERHISTINVDATA H where H.INVOICEHEADER_ID = IH.INVOICEHEADER_ID) "
        + "and (select count(*) from INVOICEHEADER N where N.DELTOCUSTOMER_LINK_ID = IH.DELTOCUSTOMER_LINK_ID "
        + "and N.INVOICEFREQUENCY_ID = IH.INVOICEFREQUENCY_ID and N.INVOICEDATE > IH.INVOICEDATE) >= PIF.KEEPHISTINVDATAPERIODS",
        getSession().getCurrentPlantID());
    // The insert above must run first; its rows stay in TMP_IH_CLEANUPHISTINVDATA until
    // deleteTempTableInvoiceHeadersForCleanUpHistInvData deletes them.
    return headers("where IH.INVOICEHEADER_ID in (select INVOICEHEADER_ID from TMP_IH_CLEANUPHISTINVDATA)");
  }

  @Override
  public void deleteTempTableInvoiceHeadersForCleanUpHistInvData() throws ServerArchipelException {
    // Deletes every row of the table, whatever plant it came from.
    execute("delete from TMP_IH_CLEANUPHISTINVDATA");
  }

  /** The source tables whose rows point at an invoice: their link is cleared when it is deleted. */
  private static final String[] SOURCE_TABLES = { "PACKINGNOTE", "WEIGHINGTICKET", "EMBLEMHISTORY", "GARMENTSALESHISTORY", "SOILTICKET" };

  @Override
  public int countStepsCleanAdditionalInfo() {
    // One progress step per source table, matching the incrementBar calls in cleanAdditionalInfo.
    return SOURCE_TABLES.length;
  }

  @Override
  public int countStepsCleanAdditionalInfoOldFinal() {
    // cleanAdditionalInfoOldFinal runs the same loop, so it takes the same number of steps.
    return SOURCE_TABLES.length;
  }

  /** Marks the invoices to clean (status cancelled) before their rows go. */
  @Override
  public void actionsBeforeCleanUp(ProxyCallbackProgressListener pl, ArrayList invoices) throws ServerArchipelException {
    // Looked up once; when no cancelled status exists (0), no header is changed.
    long cancelled = statusID(STATUS_CANCELLED);
    for (Long id : idsOf(invoices)) {
      if (cancelled > 0) {
        updateInvoiceHeaderStatus(id, cancelled);
      }
    }
    // One progress step for the whole pass, however many invoices there are.
    if (pl != null) {
      pl.incrementBar();
    }
  }

  /** Clears the invoice links of the source rows, step by step. */
  @Override
  public void cleanAdditionalInfo(ProxyCallbackProgressListener pl, ArrayList invoices, boolean allNotes, boolean finalInvoices)
      throws ServerArchipelException {
    ArrayList<Long> ids = idsOf(invoices);
    for (String table : SOURCE_TABLES) {
      // A table without an INVOICEHEADER_ID column is skipped but still advances the bar, so the
      // steps always number SOURCE_TABLES.length.
      if (!ids.isEmpty() && hasInvoiceLink(table)) {
        execute("update " + table + " set INVOICEHEADER_ID = null where INVOICEHEADER_ID in " + addMarksInSQLStatement(ids.size()), ids.toArray());
      }
      if (pl != null) {
        pl.incrementBar();
      }
    }
  }

  @Override
  public void cleanAdditionalInfoFinal(ProxyCallbackProgressListener pl, ArrayList invoices, boolean restore, FileWriter log)
      throws ServerArchipelException {
    // Clears the links first, then writes one log line per invoice id.
    cleanAdditionalInfo(pl, invoices, true, true);
    if (log != null) {
      try {
        for (Long id : idsOf(invoices)) {
          log.write("Invoice " + id + " cleaned\r\n");
        }
      } catch (IOException e) {
        // A failed log write is only logged; the links are already cleared by then.
        ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
      }
    }
  }

  @Override
  public void cleanAdditionalInfoOldFinal(ProxyCallbackProgressListener pl, ArrayList invoices) throws ServerArchipelException {
    cleanAdditionalInfo(pl, invoices, true, true);
  }

  /** Deletes the lines, extra info and headers of the invoices. */
  @Override
  public void actionsAfterCleanUp(ProxyCallbackProgressListener pl, ArrayList invoices, boolean oldFinalInvoices) throws ServerArchipelException {
    // Lines and extra info are deleted before the header, so nothing still points at the header
    // row when it goes.
    for (Long id : idsOf(invoices)) {
      execute("delete from INVOICELINE where INVOICEHEADER_ID = ?", id);
      execute("delete from INVOICEHEADEREXTRAINFO where INVOICEHEADER_ID = ?", id);
      execute("delete from INVOICEHEADER where INVOICEHEADER_ID = ?", id);
    }
    if (pl != null) {
      pl.incrementBar();
    }
  }

  /** Sets the customers' cut-off (last invoiced) dates back to the latest invoice that remains. */
  @Override
  public void restoreCutOffDate() throws ServerArchipelException {
    // Recomputed for every billing-info row, not only the cleaned customers: LASTINVOICEDATE
    // becomes the latest ENDDATE of the customer's remaining invoices, or null when none remain.
    execute("update CUSTOMERBILLINGINFO CBI set LASTINVOICEDATE = (select max(IH.ENDDATE) from INVOICEHEADER IH "
        + "where IH.DELTOCUSTOMER_LINK_ID = CBI.CUSTOMER_ID and IH.DOCUMENTTYPE = ?)", DOCUMENT_TYPE_INVOICE);
  }

  /** Drops from the list the invoices with outstanding service request (SER) lines. */
  @Override
  public void removeInvoicesWithOustandingSERfromCollection(ArrayList invoices) {
    try {
      // When SERVICEREQUEST has no invoice link, the list stays as it is; a failed lookup is
      // logged and also leaves the list unchanged.
      if (!hasInvoiceLink("SERVICEREQUEST")) {
        return;
      }
    } catch (ServerArchipelException e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "Service requests of invoices");
      return;
    }
    // Removes from the caller's list in place. An entry goes when a service request with STATUS
    // below 2 (null as 0) points at it, and a failed query keeps the entry.
    invoices.removeIf(o -> {
      try {
        long id = o instanceof InvoiceHeader ? ((InvoiceHeader) o).getID() : ((Number) o).longValue();
        return firstRow("select 1 from SERVICEREQUEST where INVOICEHEADER_ID = ? and nvl(STATUS, 0) < 2", rs -> Boolean.TRUE, id) != null;
      } catch (ServerArchipelException e) {
        return false;
      }
    });
  }

  /** Whether the source table (of this installation) links its rows to an invoice. */
  private static boolean hasInvoiceLink(String table) throws ServerArchipelException {
    // Looks the table up in INFORMATION_SCHEMA.COLUMNS by the name as given, so the name must
    // match the case the catalog stores.
    return firstRow("select 1 from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME = ? and COLUMN_NAME = 'INVOICEHEADER_ID'", rs -> Boolean.TRUE, table) != null;
  }

  @Override
  public int genericPurge(long recId, long routeControlStart) throws ServerArchipelException {
    // Deletes the lines of recId only when that header's route control id is at least
    // routeControlStart.
    return execute("delete from INVOICELINE where INVOICEHEADER_ID = ? and INVOICEHEADER_ID in (select INVOICEHEADER_ID from "
        + "INVOICEHEADER where ROUTECONTROL_ID >= ?)", recId, routeControlStart);
  }

  // ------------------------------------------------------------------ LWO (loss / web sales)

  /** Invoices the pool-item losses not yet invoiced as lines of the given line type; returns the rows. */
  @Override
  public int processLossForPoolItems(long invoiceLineTypeRecordId) throws SQLException {
    try {
      // Every loss without a line type gets the given one.
      return execute("update UNIQUEITEMLOSS set INVOICELINETYPE_ID = ? where INVOICELINETYPE_ID is null", invoiceLineTypeRecordId);
    } catch (ServerArchipelException e) {
      // The ServerArchipelException is wrapped in the declared SQLException, keeping the message
      // and cause.
      throw new SQLException(e.getMessage(), e);
    }
  }

  @Override
  public int processWmuWebSales(boolean lwoInsertionNeeded, long invoiceLineTypeRecordId) throws SQLException {
    try {
      // With lwoInsertionNeeded false nothing is updated and 0 is returned.
      return lwoInsertionNeeded ? execute("update WEBORDER set INVOICELINETYPE_ID = ? where INVOICELINETYPE_ID is null",
          invoiceLineTypeRecordId) : 0;
    } catch (ServerArchipelException e) {
      throw new SQLException(e.getMessage(), e);
    }
  }
}
