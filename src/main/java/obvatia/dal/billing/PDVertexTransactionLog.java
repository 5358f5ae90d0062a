/*
 * Maps VERTEXTRANSACTIONLOG rows to VertexTransactionLog objects for the inherited
 * PersistenceDelegate operations, and runs a few batch-level updates. The constructor fills the
 * inherited SQL fields, all built around the 80 names in COLUMNS. bindFields writes an object's 79
 * non-id values into CREATE or STORE, and readDataIntoObject reads all 80 back in the same order,
 * so these lists must change together. getCollection turns selection criteria into a where clause
 * over the same SELECT. The two error updates change rows by batch id with plain SQL without
 * loading objects, and isProductForTaxOnlyAdjustmentInd reads the PRODUCT table instead of the
 * log.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.VertexTransactionLog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * VERTEXTRANSACTIONLOG rows: one line item of a Vertex tax quotation (request addresses, product, amounts
 * and the taxes Vertex returned), per batch, with the error text of a failed call.
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDVertexTransactionLog extends PersistenceDelegate<VertexTransactionLog> implements IPDVertexTransactionLog {

  /**
   * The 80 column names in the one order that CREATE, SELECT, LOAD and readDataIntoObject share;
   * bindFields follows it from the second name on, and the flexible code fields sort as text here.
   */
  static final String COLUMNS = "VERTEXTRANSACTIONLOG_ID, ADMINDESTINATIONCITY, ADMINDESTINATIONCOUNTRY, ADMINDESTINATIONMAINDIVISION, ADMINDESTINATIONPOSTALCODE, ADMINDESTINATIONSTREET, ADMINDESTINATIONSUBDIVISION, ADMINDESTINATIONTAXAREAID, BATCHID, BATCHTYPE, BILLINGTYPE, COMBINEDRATE, COMPANYCODE, CUSTOMERCLASS, CUSTOMERCODE, DESTINATIONCITY, DESTINATIONCOUNTRY, DESTINATIONMAINDIVISION, DESTINATIONPOSTALCODE, DESTINATIONSTREET, DESTINATIONSUBDIVISION, DESTINATIONTAXAREAID, DIVISIONCODE, DOCUMENTDATE, DOCUMENTNUMBER, DOCUMENTTYPE, ERRORTEXT, EXTENDEDPRICE, FLEXIBLECODEFIELD1, FLEXIBLECODEFIELD10, FLEXIBLECODEFIELD11, FLEXIBLECODEFIELD12, FLEXIBLECODEFIELD13, FLEXIBLECODEFIELD14, FLEXIBLECODEFIELD15, FLEXIBLECODEFIELD16, FLEXIBLECODEFIELD17, FLEXIBLECODEFIELD2, FLEXIBLECODEFIELD3, FLEXIBLECODEFIELD4, FLEXIBLECODEFIELD5, FLEXIBLECODEFIELD6, FLEXIBLECODEFIELD7, FLEXIBLECODEFIELD8, FLEXIBLECODEFIELD9, FLEXIBLEDATEFIELD1, FLEXIBLEDATEFIELD2, FLEXIBLEDATEFIELD3, FLEXIBLEDATEFIELD4, FLEXIBLENUMERICFIELD1, LINEITEMNUMBER, MATERIALCODE, PHYSICALORIGINCITY, PHYSICALORIGINCOUNTRY, PHYSICALORIGINMAINDIVISION, PHYSICALORIGINPOSTALCODE, PHYSICALORIGINSTREET, PHYSICALORIGINSUBDIVISION, PHYSICALORIGINTAXAREAID, PRODUCTCLASSCODE, PRODUCTCODE, QUANTITY, STATUS, TAXAREAID, TOTALCITYTAX, TOTALCOUNTRYTAX, TOTALDISTRICTTAX, TOTALLINEITEMTAX, TOTALMAINDIVISIONTAX, TOTALSUBDIVISIONTAX, TRANSACTIONTYPE, UNITOFMEASURE, CREATEDTIMESTAMP, EXPORTID, MESSAGETYPE, POSTINGDATE, RESPONSETIMESTAMP, TAXONLYADJUSTMENTIND, SYSTEMUSER_ID, TIMESTAMP";
  /**
   * The trailing space lets a where clause be appended directly, as LOAD and getCollection do.
   */
  private static final String SELECT = "select " + COLUMNS + " from VERTEXTRANSACTIONLOG ";

  /**
   * Prototype scope makes Spring build a new instance for each request of the bean, and each
   * instance sets the inherited SQL fields here before any of them is used.
   */
  public PDVertexTransactionLog() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "VERTEXTRANSACTIONLOG";
    // The 80 matches the count of names in COLUMNS; the id takes the first slot, and the 79 values
    // bindFields writes must fill the rest in order.
    CREATE = "insert into VERTEXTRANSACTIONLOG (" + COLUMNS + ") values (" + getParams(80) + ")";
    // Sets the 79 non-id columns in bindFields order, so binding from 1 leaves the id for the 80th
    // parameter, which is the index bindFields returns.
    STORE = "update VERTEXTRANSACTIONLOG set ADMINDESTINATIONCITY = ?, ADMINDESTINATIONCOUNTRY = ?, ADMINDESTINATIONMAINDIVISION = ?, ADMINDESTINATIONPOSTALCODE = ?, ADMINDESTINATIONSTREET = ?, ADMINDESTINATIONSUBDIVISION = ?, ADMINDESTINATIONTAXAREAID = ?, BATCHID = ?, BATCHTYPE = ?, BILLINGTYPE = ?, COMBINEDRATE = ?, COMPANYCODE = ?, CUSTOMERCLASS = ?, CUSTOMERCODE = ?, DESTINATIONCITY = ?, DESTINATIONCOUNTRY = ?, DESTINATIONMAINDIVISION = ?, DESTINATIONPOSTALCODE = ?, DESTINATIONSTREET = ?, DESTINATIONSUBDIVISION = ?, DESTINATIONTAXAREAID = ?, DIVISIONCODE = ?, DOCUMENTDATE = ?, DOCUMENTNUMBER = ?, DOCUMENTTYPE = ?, ERRORTEXT = ?, EXTENDEDPRICE = ?, FLEXIBLECODEFIELD1 = ?, FLEXIBLECODEFIELD10 = ?, FLEXIBLECODEFIELD11 = ?, FLEXIBLECODEFIELD12 = ?, FLEXIBLECODEFIELD13 = ?, FLEXIBLECODEFIELD14 = ?, FLEXIBLECODEFIELD15 = ?, FLEXIBLECODEFIELD16 = ?, FLEXIBLECODEFIELD17 = ?, FLEXIBLECODEFIELD2 = ?, FLEXIBLECODEFIELD3 = ?, FLEXIBLECODEFIELD4 = ?, FLEXIBLECODEFIELD5 = ?, FLEXIBLECODEFIELD6 = ?, FLEXIBLECODEFIELD7 = ?, FLEXIBLECODEFIELD8 = ?, FLEXIBLECODEFIELD9 = ?, FLEXIBLEDATEFIELD1 = ?, FLEXIBLEDATEFIELD2 = ?, FLEXIBLEDATEFIELD3 = ?, FLEXIBLEDATEFIELD4 = ?, FLEXIBLENUMERICFIELD1 = ?, LINEITEMNUMBER = ?, MATERIALCODE = ?, PHYSICALORIGINCITY = ?, PHYSICALORIGINCOUNTRY = ?, PHYSICALORIGINMAINDIVISION = ?, PHYSICALORIGINPOSTALCODE = ?, PHYSICALORIGINSTREET = ?, PHYSICALORIGINSUBDIVISION = ?, PHYSICALORIGINTAXAREAID = ?, PRODUCTCLASSCODE = ?, PRODUCTCODE = ?, QUANTITY = ?, STATUS = ?, TAXAREAID = ?, TOTALCITYTAX = ?, TOTALCOUNTRYTAX = ?, TOTALDISTRICTTAX = ?, TOTALLINEITEMTAX = ?, TOTALMAINDIVISIONTAX = ?, TOTALSUBDIVISIONTAX = ?, TRANSACTIONTYPE = ?, UNITOFMEASURE = ?, CREATEDTIMESTAMP = ?, EXPORTID = ?, MESSAGETYPE = ?, POSTINGDATE = ?, RESPONSETIMESTAMP = ?, TAXONLYADJUSTMENTIND = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where VERTEXTRANSACTIONLOG_ID = ?";
    REMOVE = "delete from VERTEXTRANSACTIONLOG where VERTEXTRANSACTIONLOG_ID = ?";
    LOAD = SELECT + "where VERTEXTRANSACTIONLOG_ID = ?";
    // The for update clause holds a lock on the row until the transaction ends while its
    // SYSTEMUSER_ID and TIMESTAMP, which bindFields writes on every save, are read.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from VERTEXTRANSACTIONLOG where VERTEXTRANSACTIONLOG_ID = ? for update";
  }

  /**
   * Binds every column but the id from index i onward, in COLUMNS order, and returns the next free
   * index: starting from 1 it binds up to 79 and returns 80. Inserting or moving a bind here
   * shifts every later value into the wrong column unless CREATE, STORE and readDataIntoObject
   * change the same way.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, VertexTransactionLog po, long sysUserID, int i) throws SQLException {
    stmt.setString(i++, po.getAdminDestinationCity());
    stmt.setString(i++, po.getAdminDestinationCountry());
    stmt.setString(i++, po.getAdminDestinationMainDivision());
    stmt.setString(i++, po.getAdminDestinationPostalCode());
    stmt.setString(i++, po.getAdminDestinationStreet());
    stmt.setString(i++, po.getAdminDestinationSubDivision());
    stmt.setString(i++, po.getAdminDestinationTaxAreaId());
    // The primitive setters (setLong, setInt, setDouble) cannot write SQL NULL, so these numeric
    // columns always receive a number.
    stmt.setLong(i++, po.getBatchID());
    stmt.setInt(i++, po.getBatchType());
    stmt.setString(i++, po.getBillingType());
    stmt.setDouble(i++, po.getCombinedRate());
    stmt.setString(i++, po.getCompanyCode());
    stmt.setString(i++, po.getCustomerClass());
    stmt.setString(i++, po.getCustomerCode());
    stmt.setString(i++, po.getDestinationCity());
    stmt.setString(i++, po.getDestinationCountry());
    stmt.setString(i++, po.getDestinationMainDivision());
    stmt.setString(i++, po.getDestinationPostalCode());
    stmt.setString(i++, po.getDestinationStreet());
    stmt.setString(i++, po.getDestinationSubDivision());
    stmt.setString(i++, po.getDestinationTaxAreaId());
    stmt.setString(i++, po.getDivisionCode());
    // DOCUMENTDATE, like the flexible date fields and POSTINGDATE, is bound as text, not as a
    // date.
    stmt.setString(i++, po.getDocumentDate());
    stmt.setString(i++, po.getDocumentNumber());
    stmt.setString(i++, po.getDocumentType());
    stmt.setString(i++, po.getErrorText());
    stmt.setDouble(i++, po.getExtendedPrice());
    // Flexible code fields go in text order, 1, then 10 to 17, then 2 to 9, matching COLUMNS and
    // STORE.
    stmt.setString(i++, po.getFlexibleCodeField1());
    stmt.setString(i++, po.getFlexibleCodeField10());
    stmt.setString(i++, po.getFlexibleCodeField11());
    stmt.setString(i++, po.getFlexibleCodeField12());
    stmt.setString(i++, po.getFlexibleCodeField13());
    stmt.setString(i++, po.getFlexibleCodeField14());
    stmt.setString(i++, po.getFlexibleCodeField15());
    stmt.setString(i++, po.getFlexibleCodeField16());
    stmt.setString(i++, po.getFlexibleCodeField17());
    stmt.setString(i++, po.getFlexibleCodeField2());
    stmt.setString(i++, po.getFlexibleCodeField3());
    stmt.setString(i++, po.getFlexibleCodeField4());
    stmt.setString(i++, po.getFlexibleCodeField5());
    stmt.setString(i++, po.getFlexibleCodeField6());
    stmt.setString(i++, po.getFlexibleCodeField7());
    stmt.setString(i++, po.getFlexibleCodeField8());
    stmt.setString(i++, po.getFlexibleCodeField9());
    stmt.setString(i++, po.getFlexibleDateField1());
    stmt.setString(i++, po.getFlexibleDateField2());
    stmt.setString(i++, po.getFlexibleDateField3());
    stmt.setString(i++, po.getFlexibleDateField4());
    stmt.setDouble(i++, po.getFlexibleNumericField1());
    stmt.setInt(i++, po.getLineItemNumber());
    stmt.setString(i++, po.getMaterialCode());
    stmt.setString(i++, po.getPhysicalOriginCity());
    stmt.setString(i++, po.getPhysicalOriginCountry());
    stmt.setString(i++, po.getPhysicalOriginMainDivision());
    stmt.setString(i++, po.getPhysicalOriginPostalCode());
    stmt.setString(i++, po.getPhysicalOriginStreet());
    stmt.setString(i++, po.getPhysicalOriginSubDivision());
    stmt.setString(i++, po.getPhysicalOriginTaxAreaId());
    stmt.setString(i++, po.getProductClassCode());
    stmt.setString(i++, po.getProductCode());
    stmt.setDouble(i++, po.getQuantity());
    stmt.setInt(i++, po.getStatus());
    stmt.setString(i++, po.getTaxAreaID());
    stmt.setDouble(i++, po.getTotalCityTax());
    stmt.setDouble(i++, po.getTotalCountryTax());
    stmt.setDouble(i++, po.getTotalDistrictTax());
    stmt.setDouble(i++, po.getTotalLineItemTax());
    stmt.setDouble(i++, po.getTotalMainDivisionTax());
    stmt.setDouble(i++, po.getTotalSubDivisionTax());
    stmt.setString(i++, po.getTransactionType());
    stmt.setString(i++, po.getUnitOfMeasure());
    // CREATEDTIMESTAMP and RESPONSETIMESTAMP carry the object's own times; only the TIMESTAMP
    // column below is set to the moment of the save.
    stmt.setTimestamp(i++, po.getCreatedTimeStamp());
    stmt.setString(i++, po.getExportID());
    stmt.setString(i++, po.getMessageType());
    stmt.setString(i++, po.getPostingDate());
    stmt.setTimestamp(i++, po.getResponseTimeStamp());
    stmt.setDouble(i++, po.getTaxOnlyAdjustmentInd());
    // One time value is taken and used both for the TIMESTAMP column and for the object, so the
    // two hold the same instant.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  /**
   * Reads 80 columns in COLUMNS order starting at index i and returns i plus 80, so a query that
   * selects these columns after others can pass a later start index. JDBC getters turn NULL into 0
   * for numeric columns and into null for strings and timestamps, so a NULL number reads back as
   * 0.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, VertexTransactionLog po, int i) throws SQLException {
    // The id comes first here, unlike in bindFields, because COLUMNS starts with it.
    po.setID(rs.getLong(i++));
    po.setAdminDestinationCity(rs.getString(i++));
    po.setAdminDestinationCountry(rs.getString(i++));
    po.setAdminDestinationMainDivision(rs.getString(i++));
    po.setAdminDestinationPostalCode(rs.getString(i++));
    po.setAdminDestinationStreet(rs.getString(i++));
    po.setAdminDestinationSubDivision(rs.getString(i++));
    po.setAdminDestinationTaxAreaId(rs.getString(i++));
    po.setBatchID(rs.getLong(i++));
    po.setBatchType(rs.getInt(i++));
    po.setBillingType(rs.getString(i++));
    po.setCombinedRate(rs.getDouble(i++));
    po.setCompanyCode(rs.getString(i++));
    po.setCustomerClass(rs.getString(i++));
    po.setCustomerCode(rs.getString(i++));
    po.setDestinationCity(rs.getString(i++));
    po.setDestinationCountry(rs.getString(i++));
    po.setDestinationMainDivision(rs.getString(i++));
    po.setDestinationPostalCode(rs.getString(i++));
    po.setDestinationStreet(rs.getString(i++));
    po.setDestinationSubDivision(rs.getString(i++));
    po.setDestinationTaxAreaId(rs.getString(i++));
    po.setDivisionCode(rs.getString(i++));
    po.setDocumentDate(rs.getString(i++));
    po.setDocumentNumber(rs.getString(i++));
    po.setDocumentType(rs.getString(i++));
    po.setErrorText(rs.getString(i++));
    po.setExtendedPrice(rs.getDouble(i++));
    po.setFlexibleCodeField1(rs.getString(i++));
    po.setFlexibleCodeField10(rs.getString(i++));
    po.setFlexibleCodeField11(rs.getString(i++));
    po.setFlexibleCodeField12(rs.getString(i++));
    po.setFlexibleCodeField13(rs.getString(i++));
    po.setFlexibleCodeField14(rs.getString(i++));
    po.setFlexibleCodeField15(rs.getString(i++));
    po.setFlexibleCodeField16(rs.getString(i++));
    po.setFlexibleCodeField17(rs.getString(i++));
    po.setFlexibleCodeField2(rs.getString(i++));
    po.setFlexibleCodeField3(rs.getString(i++));
    po.setFlexibleCodeField4(rs.getString(i++));
    po.setFlexibleCodeField5(rs.getString(i++));
    po.setFlexibleCodeField6(rs.getString(i++));
    po.setFlexibleCodeField7(rs.getString(i++));
    po.setFlexibleCodeField8(rs.getString(i++));
    po.setFlexibleCodeField9(rs.getString(i++));
    po.setFlexibleDateField1(rs.getString(i++));
    po.setFlexibleDateField2(rs.getString(i++));
    po.setFlexibleDateField3(rs.getString(i++));
    po.setFlexibleDateField4(rs.getString(i++));
    po.setFlexibleNumericField1(rs.getDouble(i++));
    po.setLineItemNumber(rs.getInt(i++));
    po.setMaterialCode(rs.getString(i++));
    po.setPhysicalOriginCity(rs.getString(i++));
    po.setPhysicalOriginCountry(rs.getString(i++));
    po.setPhysicalOriginMainDivision(rs.getString(i++));
    po.setPhysicalOriginPostalCode(rs.getString(i++));
    po.setPhysicalOriginStreet(rs.getString(i++));
    po.setPhysicalOriginSubDivision(rs.getString(i++));
    po.setPhysicalOriginTaxAreaId(rs.getString(i++));
    po.setProductClassCode(rs.getString(i++));
    po.setProductCode(rs.getString(i++));
    po.setQuantity(rs.getDouble(i++));
    po.setStatus(rs.getInt(i++));
    po.setTaxAreaID(rs.getString(i++));
    po.setTotalCityTax(rs.getDouble(i++));
    po.setTotalCountryTax(rs.getDouble(i++));
    po.setTotalDistrictTax(rs.getDouble(i++));
    po.setTotalLineItemTax(rs.getDouble(i++));
    po.setTotalMainDivisionTax(rs.getDouble(i++));
    po.setTotalSubDivisionTax(rs.getDouble(i++));
    po.setTransactionType(rs.getString(i++));
    po.setUnitOfMeasure(rs.getString(i++));
    po.setCreatedTimeStamp(rs.getTimestamp(i++));
    po.setExportID(rs.getString(i++));
    po.setMessageType(rs.getString(i++));
    po.setPostingDate(rs.getString(i++));
    po.setResponseTimeStamp(rs.getTimestamp(i++));
    po.setTaxOnlyAdjustmentInd(rs.getDouble(i++));
    // The last two columns restore the user id and time that bindFields last wrote.
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /**
   * Maps the current result row to a new object, reading from column 1, which assumes the query
   * selected COLUMNS first.
   */
  private VertexTransactionLog readRow(ResultSet rs) throws SQLException {
    VertexTransactionLog po = new VertexTransactionLog();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  /**
   * Prepends SELECT, so callers give only the where clause and its parameters.
   */
  private ArrayList<VertexTransactionLog> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  public ArrayList<VertexTransactionLog> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // When getSQLWhere returns null the query has no where clause and returns every row; the
    // result is always ordered by id.
    String where = getSQLWhere(sc);
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by VERTEXTRANSACTIONLOG_ID", sc, this::readRow);
  }

  /**
   * Also sets STATUS to 2 on each row of the batch; SYSTEMUSER_ID and TIMESTAMP are left unchanged
   * by this update.
   */
  @Override
  public void updateErrorCauseAndType(long batchID, String rootCause, String exceptionType) throws ServerArchipelException {
    // every log row of the batch gets the cause (ERRORTEXT) and the exception type (MESSAGETYPE)
    execute("update VERTEXTRANSACTIONLOG set ERRORTEXT = ?, MESSAGETYPE = ?, STATUS = 2 where BATCHID = ?", rootCause, exceptionType, batchID);
  }

  /**
   * Changes only ERRORTEXT of the rows matching batch, document number and line; STATUS is not
   * touched.
   */
  @Override
  public void updateErrorTextForInvoiceAndLine(long batchID, long invoiceNumber, int lineNumber, String errorText) throws ServerArchipelException {
    // The invoice number is compared as text because DOCUMENTNUMBER is stored as a string: 1234
    // becomes '1234' and would not match a stored '01234'.
    execute("update VERTEXTRANSACTIONLOG set ERRORTEXT = ? where BATCHID = ? and DOCUMENTNUMBER = ? and LINEITEMNUMBER = ?", errorText, batchID,
        String.valueOf(invoiceNumber), lineNumber);
  }

  /**
   * Queries PRODUCT, not the log table: true when the product row has TAXONLYADJUSTMENTIND = 1.
   * The mapper returns TRUE for a found row, so a non-null result means a match.
   */
  @Override
  public boolean isProductForTaxOnlyAdjustmentInd(long productID) throws ServerArchipelException {
    return firstRow("select 1 from PRODUCT where PRODUCT_ID = ? and TAXONLYADJUSTMENTIND = 1", rs -> Boolean.TRUE, productID) != null;
  }

}
