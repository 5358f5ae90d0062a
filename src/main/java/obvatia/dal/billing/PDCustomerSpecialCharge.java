/*
 * Reads and writes a customer's special charge links in CUSTOMERSPECIALCHARGE. It uses the
 * statements handed to PDPOChild and the inherited helpers rows, firstRow and execute. The list
 * and lookup queries built by rows are SELECT plus a where clause, and each row comes back through
 * read with the charge's code and invoice line type from a left join on SPECIALCHARGE. Writes go
 * through bind, which fills the seven columns after the ID and copies the user and timestamp it
 * wrote back onto the object. Rows whose CUSTOMER_LINK_ID is NULL act as defaults, and
 * getCustomerSpecialChargeMinMaxSpecificOrDefault falls back to them.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.dal.IPDPOChild;
import obvatia.dto.DTOActiveDesc;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PDPOChild;
import obvatia.exceptions.ExceptionHandlerServer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * CUSTOMERSPECIALCHARGE rows: the special charges (SPECIALCHARGE) that a customer is billed, with the
 * business unit, tax group and amount of each; children of the customer (CUSTOMER_LINK_ID).
 */
@Repository
@Scope("prototype")
public class PDCustomerSpecialCharge extends PDPOChild<CustomerSpecialCharge> implements IPDCustomerSpecialCharge {

  /**
   * Column order shared by the insert and TABLE_FIELDS: the ID first, then the seven values bind
   * writes in the same order. So create puts the new ID at index 1 and calls bind from 2.
   */
  static final String COLUMNS = "CUSTOMERSPECIALCHARGE_ID, CUSTOMER_LINK_ID, SPECIALCHARGE_ID, BUSINESSUNIT_ID, TAXGROUP_ID, AMOUNT, "
      + "SYSTEMUSER_ID, TIMESTAMP";
  /**
   * Ends with a space and has no where clause, so callers append a clause that starts with where.
   * Columns 9 and 10 come from the joined SPECIALCHARGE and are NULL when that charge row is
   * missing.
   */
  private static final String SELECT = "select CSC.CUSTOMERSPECIALCHARGE_ID, CSC.CUSTOMER_LINK_ID, CSC.SPECIALCHARGE_ID, CSC.BUSINESSUNIT_ID, "
      + "CSC.TAXGROUP_ID, CSC.AMOUNT, CSC.SYSTEMUSER_ID, CSC.TIMESTAMP, SC.CODE, SC.INVOICELINETYPE from CUSTOMERSPECIALCHARGE CSC "
      + "left join SPECIALCHARGE SC on SC.SPECIALCHARGE_ID = CSC.SPECIALCHARGE_ID ";

  public PDCustomerSpecialCharge() {
    // The insert takes eight placeholders, one per column. The update lists the same seven values
    // as bind, in bind's order, with the ID last; store binds the ID at the index bind returns.
    super("insert into CUSTOMERSPECIALCHARGE (" + COLUMNS + ") values (" + getParams(8) + ")",
        "update CUSTOMERSPECIALCHARGE set CUSTOMER_LINK_ID = ?, SPECIALCHARGE_ID = ?, BUSINESSUNIT_ID = ?, TAXGROUP_ID = ?, AMOUNT = ?, "
            + "SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERSPECIALCHARGE_ID = ?",
        "delete from CUSTOMERSPECIALCHARGE where CUSTOMERSPECIALCHARGE_ID = ?");
    // Deletes all rows of one customer, matched on the CUSTOMER_LINK_ID that bind writes from the
    // parent id.
    REMOVE_ALL = "delete from CUSTOMERSPECIALCHARGE where CUSTOMER_LINK_ID = ?";
    // Loads one row by its ID, with the joined code and invoice line type that read puts on the
    // charge.
    LOAD = SELECT + "where CSC.CUSTOMERSPECIALCHARGE_ID = ?";
    TABLE_FIELDS = COLUMNS;
  }

  /**
   * Binds the seven columns after the ID from index i and returns the next free index. Called from
   * 2 by create, it fills 2 to 8 and returns 9. Called from 1 by store, it fills 1 to 7 and
   * returns 8, where store binds the ID.
   */
  private int bind(PreparedStatement stmt, int i, long parentID, CustomerSpecialCharge po, long sysUserID) throws SQLException {
    // A parent id of 0 or less is written as NULL, which makes a default row without customer.
    // getParentID gives 0 for a charge that has no customer.
    bindValue(stmt, i++, parentID > 0 ? parentID : null);
    setRef(stmt, i++, po.getSpecialCharge());
    setRef(stmt, i++, po.getBusinessUnit());
    setRef(stmt, i++, po.getTaxGroup());
    stmt.setDouble(i++, po.getAmount());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  protected long create(PreparedStatement stmt, long parentID, CustomerSpecialCharge po, long sysUserID) throws Exception {
    if (po.getSpecialCharge() == null) {
      // a link made with its special charge's id as its own (the web service's) stores that charge
      po.setSpecialCharge(new SpecialCharge(po.getID()));
    }
    // The ID comes from getTableNextID on the current transaction's connection before the insert
    // runs. It is returned to the caller, not set on po here.
    long newID = getTableNextID(obvatia.dal.Transaction.getConnection(), "CUSTOMERSPECIALCHARGE");
    stmt.setLong(1, newID);
    bind(stmt, 2, parentID, po, sysUserID);
    stmt.executeUpdate();
    return newID;
  }

  @Override
  protected void store(PreparedStatement stmt, long parentID, CustomerSpecialCharge po, long sysUserID) throws Exception {
    int i = bind(stmt, 1, parentID, po, sysUserID);
    stmt.setLong(i, po.getID());
    // No updated row means the ID no longer exists. The SQLException carries NO_DATA_FOUND as its
    // vendor code to report that.
    if (stmt.executeUpdate() == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
  }

  @Override
  protected long getParentID(PersistentObject po) {
    CustomerSpecialCharge csc = (CustomerSpecialCharge) po;
    // Gives 0 when no customer is set; an id of 0 is what bind writes as NULL.
    return csc.getCustomer() == null ? 0 : csc.getCustomer().getID();
  }

  @Override
  protected String getErrorMessage(PersistentObject po) {
    CustomerSpecialCharge csc = (CustomerSpecialCharge) po;
    // Gives an empty message when the object or its special charge is null. Otherwise it names the
    // charge by its code, which is null when the code was never loaded.
    return csc == null || csc.getSpecialCharge() == null ? "" : "Special charge " + csc.getSpecialCharge().getCode();
  }

  @Override
  public void loadInfo(PreparedStatement stmt, CustomerSpecialCharge po) throws Exception {
    // Binds only the ID at index 1, as LOAD expects, and fills po in place through read. A missing
    // row raises the same NO_DATA_FOUND error as store.
    stmt.setLong(1, po.getID());
    try (ResultSet rs = stmt.executeQuery()) {
      if (!rs.next()) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      read(rs, po);
    }
  }

  /**
   * Maps one row of SELECT onto po by column position. getLong returns 0 for SQL NULL, so a
   * missing customer, charge, business unit or tax group becomes a null reference. Code and
   * invoice line type are set on the charge only when the charge exists.
   */
  private static CustomerSpecialCharge read(ResultSet rs, CustomerSpecialCharge po) throws SQLException {
    po.setID(rs.getLong(1));
    long customerID = rs.getLong(2);
    po.setCustomer(customerID > 0 ? new Customer(customerID) : null);
    long scID = rs.getLong(3);
    SpecialCharge sc = scID > 0 ? new SpecialCharge(scID) : null;
    if (sc != null) {
      sc.setCode(rs.getString(9));
      sc.setInvoiceLineType(rs.getInt(10));
    }
    po.setSpecialCharge(sc);
    long buID = rs.getLong(4);
    po.setBusinessUnit(buID > 0 ? new BusinessUnit(buID) : null);
    long taxGroupID = rs.getLong(5);
    po.setTaxGroup(taxGroupID > 0 ? new obvatia.bl.billing.TaxGroup(taxGroupID) : null);
    po.setAmount(rs.getDouble(6));
    po.setSystemUserID(rs.getLong(7));
    po.setTimestamp(rs.getTimestamp(8));
    return po;
  }

  private ArrayList<CustomerSpecialCharge> rows(String where, Object... params) throws ServerArchipelException {
    // Each row gets its own new CustomerSpecialCharge; params bind to the placeholders of where in
    // order.
    return rows(SELECT + where, rs -> read(rs, new CustomerSpecialCharge()), params);
  }

  @Override
  public ArrayList<CustomerSpecialCharge> loadAll(long customerID) throws ServerArchipelException {
    // Rows are sorted by the charge code from the join.
    return rows("where CSC.CUSTOMER_LINK_ID = ? order by SC.CODE", customerID);
  }

  @Override
  public void removeRecordsAndConnectedCharges(long customerId, long specialChargeId) throws ServerArchipelException {
    // Deletes only the CUSTOMERSPECIALCHARGE rows for this customer and charge, through remove. No
    // SPECIALCHARGE row is touched here.
    remove(customerId, specialChargeId);
  }

  @Override
  public CustomerSpecialCharge getCustomerSpecialCharge(long customerId, String type) throws ServerArchipelException {
    // the customer's charge of that special charge code
    ArrayList<CustomerSpecialCharge> l = rows("where CSC.CUSTOMER_LINK_ID = ? and SC.CODE = ?", customerId, type);
    // There is no order by, so when several rows match, the database decides which comes first. No
    // match gives null.
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public void loadCustomerSpecialCharge(CustomerSpecialCharge specialCharge, boolean loadChildren) throws ServerArchipelException {
    // loadChildren is not used.
    load(specialCharge);
  }

  @Override
  public ArrayList loadAll(long specialChargeId, boolean includeChildren, boolean includeTier1, boolean includeTier2, boolean includeTier2Specific) throws ServerArchipelException {
    // The four flags are ignored, and the id is passed on to loadAll(long) as the customer id.
    return loadAll(specialChargeId);
  }

  @Override
  public List storeCustomerSpecialCharge(long customerId, List specialCharges) throws ServerArchipelException {
    // Stores the list through storeAll under the customer. Then it returns a fresh read of that
    // customer's rows, in code order, as the database now holds them.
    storeAll(customerId, specialCharges);
    return loadAll(customerId);
  }

  @Override
  public CustomerSpecialCharge getCustomerSpecialChargeMinMaxSpecificOrDefault(long customerId, String type) throws ServerArchipelException {
    CustomerSpecialCharge csc = getCustomerSpecialCharge(customerId, type);
    if (csc == null) {
      // the default: the charge of that code without customer
      ArrayList<CustomerSpecialCharge> l = rows("where CSC.CUSTOMER_LINK_ID is null and SC.CODE = ?", type);
      // Again takes the first match, or null when neither the customer nor a default row has the
      // code.
      csc = l.isEmpty() ? null : l.get(0);
    }
    return csc;
  }

  @Override
  public void removeCustomerSpecialChargeForProcessing(long customerId, long specialChargeId)throws ServerArchipelException {
    remove(customerId, specialChargeId);
  }

  /**
   * Any minimum other than exactly "Y", null included, returns all of the customer's rows.
   */
  @Override
  public ArrayList getCustomerSpecialCharges(long customerId, String minimum) throws ServerArchipelException {
    // minimum "Y": only the charges that count in the invoice minimum
    return rows("where CSC.CUSTOMER_LINK_ID = ?" + ("Y".equals(minimum) ? " and SC.INCLUDEININVOICEMINIMUM = 1" : "") + " order by SC.CODE",
        customerId);
  }

  @Override
  public boolean isCustomerSpecialCharge(long custId, String value) throws ServerArchipelException {
    return getCustomerSpecialCharge(custId, value) != null;
  }

  @Override
  public void remove(long customerId, long specialChargeId) throws ServerArchipelException {
    // Deletes every row linking that customer to that charge; when no row matches, nothing is
    // deleted.
    execute("delete from CUSTOMERSPECIALCHARGE where CUSTOMER_LINK_ID = ? and SPECIALCHARGE_ID = ?", customerId, specialChargeId);
  }

  @Override
  public boolean hasSpecialInvoiceLineType(long documentId, long invoiceLineTypeRecId) throws ServerArchipelException {
    // whether invoice lines were made of the charge: of the customer's invoices, or of any (documentId -1)
    String sql = "select 1 from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID and IL.SPECIALCHARGE_ID = ?";
    // Any documentId other than -1, 0 included, adds the filter on the invoice's delivery
    // customer.
    return documentId == -1 ? firstRow(sql, rs -> Boolean.TRUE, invoiceLineTypeRecId) != null
        : firstRow(sql + " and IH.DELTOCUSTOMER_LINK_ID = ?", rs -> Boolean.TRUE, invoiceLineTypeRecId, documentId) != null;
  }

  @Override
  public ArrayList getCustomerSpecialCharges(long customerId) throws ServerArchipelException {
    return loadAll(customerId);
  }

  @Override
  public ArrayList loadAll(long recId, boolean includeChildren) throws ServerArchipelException {
    // The flag is ignored; the rows are the same as loadAll(long) gives.
    return loadAll(recId);
  }

  @Override
  public ArrayList loadAll(long recId, boolean loadParent, boolean includeChildren) throws ServerArchipelException {
    // Both flags are ignored; the rows are the same as loadAll(long) gives.
    return loadAll(recId);
  }

  @Override
  public ArrayList loadAll(long recId, boolean includeChildren, boolean includeTier1, boolean includeTier2) throws ServerArchipelException {
    // All three flags are ignored; the rows are the same as loadAll(long) gives.
    return loadAll(recId);
  }

  @Override
  public DTOActiveDesc hasCustomerSpecialChargePrice(long customerId) throws ServerArchipelException {
    // Any row of the customer with a non-zero amount makes the result active, negative amounts
    // included. A customer with only zero amounts, or with no rows, gets an inactive result with
    // an empty description.
    boolean active = firstRow("select 1 from CUSTOMERSPECIALCHARGE where CUSTOMER_LINK_ID = ? and AMOUNT <> 0", rs -> Boolean.TRUE, customerId) != null;
    return new DTOActiveDesc(active, active ? "Customer special charge price" : "");
  }

  @Override
  public List<SpecialCharge> refreshAllSpecialCharges(long customerId)throws ServerArchipelException {
    List<SpecialCharge> list = new ArrayList<>();
    // Keeps the code order of loadAll. A row without a special charge adds a null entry, because
    // read gives null for it.
    for (CustomerSpecialCharge csc : loadAll(customerId)) {
      list.add(csc.getSpecialCharge());
    }
    return list;
  }

  @Override
  public boolean existsCustomerUsingSpecialCharge(long specialChargeId)throws ServerArchipelException {
    // Default rows without a customer count too, since the query does not test CUSTOMER_LINK_ID.
    return firstRow("select 1 from CUSTOMERSPECIALCHARGE where SPECIALCHARGE_ID = ?", rs -> Boolean.TRUE, specialChargeId) != null;
  }

}
