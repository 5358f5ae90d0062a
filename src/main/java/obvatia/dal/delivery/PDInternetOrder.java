/*
 * Maps InternetOrder objects to INTERNETORDER rows and their lines to INTERNETORDERLINE rows
 * through the SQL strings the constructor hands to PersistenceDelegate. bindFields writes and
 * readDataIntoObject reads the columns in the same order. The order queries share one pattern: the
 * order columns, prefixed with IO., are joined through DISTRIBUTIONPOINT and DEPARTMENT to reach
 * the customer, with optional filters that a value of 0 or below switches off. Lines are read
 * through lines() and written by createOrStoreLine, which inserts or updates from one value array.
 * processImportStockCountTransaction ties these together: it finds or creates the point's order
 * for the date, finds or creates the matching line, and adds one to its quantity.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.delivery.LALogFile;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists the internet orders (INTERNETORDER): one order per distribution point and date (a second
 * one for the same point and date is a unique-key error), with its status and web user.
 */
@Repository
@Scope("prototype")
public class PDInternetOrder extends PersistenceDelegate<InternetOrder> implements IPDInternetOrder {

  /**
   * The six order columns other than the id, in the order bindFields binds them. CREATE lists them
   * after the id and STORE before the id in the where clause, so a column added here needs a bind
   * in bindFields and a read in readDataIntoObject at the same position.
   */
  private static final String COLUMNS = "DISTRIBUTIONPOINT_ID, ORDERDATE, STATUS, WEBUSER_ID, SYSTEMUSER_ID, TIMESTAMP";

  public PDInternetOrder() {
    ID_TABLE = "INTERNETORDER";
    TABLE_FIELDS = "INTERNETORDER_ID, " + COLUMNS;
    // The seven placeholders must match the id plus the six columns of COLUMNS.
    CREATE = "insert into INTERNETORDER (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
    // Turning each comma into " = ?," and adding a final " = ?" gives "DISTRIBUTIONPOINT_ID = ?,
    // ORDERDATE = ?, ..., TIMESTAMP = ?". That makes six set placeholders, followed by the id
    // placeholder in the where clause.
    STORE = "update INTERNETORDER set " + COLUMNS.replace(",", " = ?,") + " = ? where INTERNETORDER_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from INTERNETORDER where INTERNETORDER_ID = ?";
    REMOVE = "delete from INTERNETORDER where INTERNETORDER_ID = ?";
    // The for update clause locks the row for the rest of the transaction while returning who last
    // wrote it and when.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INTERNETORDER where INTERNETORDER_ID = ? for update";
  }

  /**
   * Binds the six COLUMNS values from index i on and returns the next free index, so for i = 1 it
   * fills 1 to 6 and returns 7. The timestamp written is the current time, not the object's, and
   * the system user is the one passed in, not the object's.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, InternetOrder po, long sysUserID, int i) throws SQLException {
    setRef(stmt, i++, po.getDistributionPoint());
    stmt.setDate(i++, po.getDate());
    stmt.setInt(i++, po.getStatus());
    setRef(stmt, i++, po.getWebUser());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  /**
   * Reads the seven TABLE_FIELDS columns from startIndex on and returns the index after the last
   * one (8 when starting at 1). The point and web user come back as objects built from their id
   * alone, or as null when optLong gives 0 or less, so callers needing their other fields must
   * load them.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, InternetOrder po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    long id = optLong(rs, i++);
    po.setDistributionPoint(id > 0 ? new DistributionPoint(id) : null);
    po.setDate(rs.getDate(i++));
    po.setStatus(rs.getInt(i++));
    id = optLong(rs, i++);
    po.setWebUser(id > 0 ? new WEBUser(id) : null);
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /**
   * Each optional filter is bound twice, once for the "? <= 0" test and once for the comparison.
   * The six arguments after the mapper therefore follow the placeholders left to right: date,
   * customer, department twice, point twice.
   */
  @Override
  public ArrayList<InternetOrder> getCollection(Date deliverydate, long customerId, long customerDepartmentId, long distrpointId) throws ServerArchipelException {
    // the orders of the date of the customer's points (of the department and the point when > 0)
    return rows("select IO." + TABLE_FIELDS.replace(", ", ", IO.") + " from INTERNETORDER IO, DISTRIBUTIONPOINT DP, DEPARTMENT DE"
        + " where DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_ID and DE.DEPARTMENT_ID = DP.DEPARTMENT_ID and IO.ORDERDATE = ? and DE.CUSTOMER_ID = ?"
        + " and (? <= 0 or DE.DEPARTMENT_ID = ?) and (? <= 0 or IO.DISTRIBUTIONPOINT_ID = ?) order by IO.INTERNETORDER_ID", rs -> {
          // Column 1 of each row is IO.INTERNETORDER_ID. Replacing ", " with ", IO." in
          // TABLE_FIELDS after the leading "IO." prefixes every field, giving
          // "IO.INTERNETORDER_ID, IO.DISTRIBUTIONPOINT_ID, ...", so readDataIntoObject starts at
          // 1.
          InternetOrder io = new InternetOrder();
          readDataIntoObject(rs, io, 1);
          return io;
        }, deliverydate, customerId, customerDepartmentId, customerDepartmentId, distrpointId, distrpointId);
  }

  /**
   * Passes -1 as the point so its "? <= 0" test is true. Orders of every point of the department
   * are then returned, or of the whole customer when the department is also 0 or below.
   */
  @Override
  public ArrayList<InternetOrder> getCollection(Date deliverydate, long customerId, long customerDepartmentId) throws ServerArchipelException {
    return getCollection(deliverydate, customerId, customerDepartmentId, -1);
  }

  @Override
  public ArrayList<InternetOrder> getDetailCollection(Date deliverydate, long customerId, long customerDepartmentId, long productId, boolean filterProductInternetOrder, boolean orderLinesWithQuantity, boolean fromScreen, long priceToScan, boolean fillObjectId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDetailCollection is not written yet");
  }

  @Override
  public ArrayList<InternetOrder> getDetailCollection( Date fromDate, Date untillDate, long pcustomerId, long pdistributionPointId, long pproductId, boolean filterProductInternetOrder, boolean orderLinesWithQuantity, boolean fromScreen, long priceToScan) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDetailCollection is not written yet");
  }

  @Override
  public ArrayList<InternetOrder> getDetailCollectionForReport(Date fromDate, Date untillDate, long pcustomerId, long pdistributionPointId, long pproductId, boolean filterProductInternetOrder, boolean orderLinesWithQuantity, boolean fromScreen, long priceToScan) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDetailCollectionForReport is not written yet");
  }

  @Override
  public ArrayList<InternetOrder> getCollectionForSCS(Date deliveryDate, long pcustomer, long pdistributionpointId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getCollectionForSCS is not written yet");
  }

  /**
   * The four arguments fill the placeholders in order: customer, point twice, then onlyUnsent for
   * the "N" test. The STATUS < 3 test applies in every call, and rows are sorted by order date,
   * then by id.
   */
  @Override
  public ArrayList<InternetOrder> getNotProcessedForCustomer(long pcustomerId, long pdistNotProcessedId, boolean onlyUnsent) throws ServerArchipelException {
    // the customer's orders (of the point when > 0) not processed: status below 3 (sent); onlyUnsent: only the
    // confirmed ones (status 2), by date
    return rows("select IO." + TABLE_FIELDS.replace(", ", ", IO.") + " from INTERNETORDER IO, DISTRIBUTIONPOINT DP, DEPARTMENT DE"
        + " where DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_ID and DE.DEPARTMENT_ID = DP.DEPARTMENT_ID and DE.CUSTOMER_ID = ?"
        + " and (? <= 0 or IO.DISTRIBUTIONPOINT_ID = ?) and IO.STATUS < 3 and (? = 'N' or IO.STATUS = 2) order by IO.ORDERDATE, IO.INTERNETORDER_ID", rs -> {
          InternetOrder io = new InternetOrder();
          readDataIntoObject(rs, io, 1);
          return io;
        }, pcustomerId, pdistNotProcessedId, pdistNotProcessedId, onlyUnsent);
  }

  /**
   * Placeholders are bound as customer, filterparameter, ispoint, filterparameter, ispoint,
   * filterparameter, date, date. When filterparameter is 0 or below the point and department tests
   * are not needed, and a null date passes the "is null" test so every date is kept. For example,
   * filterparameter 12 with ispoint false goes through the department branch and keeps orders of
   * department 12.
   */
  @Override
  public ArrayList<InternetOrder> getNotProcessedForCustomer(long customerId, long filterparameter, boolean ispoint, Date date) throws ServerArchipelException {
    // the customer's orders not processed (status below 3) of the distribution point filterparameter (ispoint) or of
    // the department filterparameter (else; any when <= 0), of the order date when given
    return rows("select IO." + TABLE_FIELDS.replace(", ", ", IO.") + " from INTERNETORDER IO, DISTRIBUTIONPOINT DP, DEPARTMENT DE"
        + " where DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_ID and DE.DEPARTMENT_ID = DP.DEPARTMENT_ID and DE.CUSTOMER_ID = ? and IO.STATUS < 3"
        + " and (? <= 0 or (? = 'Y' and IO.DISTRIBUTIONPOINT_ID = ?) or (? = 'N' and DE.DEPARTMENT_ID = ?)) and (? is null or IO.ORDERDATE = ?)"
        + " order by IO.ORDERDATE, IO.INTERNETORDER_ID", rs -> {
          InternetOrder io = new InternetOrder();
          readDataIntoObject(rs, io, 1);
          return io;
        }, customerId, filterparameter, ispoint, filterparameter, ispoint, filterparameter, date, date);
  }

  @Override
  public void deleteObsoleteData(long customersDeleteGlobalArchivationSetting) throws ServerArchipelException {
    throw new UnsupportedOperationException("deleteObsoleteData is not written yet");
  }

  @Override
  public ArrayList<InternetOrder> getNotProcessedForDistrPoint(long pdistributionpointId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getNotProcessedForDistrPoint is not written yet");
  }

  @Override
  public void createLine(long orderId, InternetOrderLine orderLine) throws ServerArchipelException {
    throw new UnsupportedOperationException("createLine is not written yet");
  }

  @Override
  public void deleteNotProcessedForDistrPoint(long pdistributionpointId, long pcustomerId, long pdepartmentId, long Date) throws ServerArchipelException {
    throw new UnsupportedOperationException("deleteNotProcessedForDistrPoint is not written yet");
  }

  /**
   * Builds one array of the twelve LINE_COLUMNS values and appends the line id as the thirteenth.
   * That array serves both statements, because the insert lists INTERNETORDERLINE_ID after
   * LINE_COLUMNS and the update puts it in the where clause after the twelve set columns.
   */
  @Override
  public long createOrStoreLine(long orderId, InternetOrderLine line, boolean approveProcessed) throws ServerArchipelException {
    // approveProcessed: the line is new (the Linen Assistant passes whether it has no id yet); else it is stored
    Timestamp now = new Timestamp(System.currentTimeMillis());
    // A delivery variation of 0 or less is bound as null, any other as a Long. The system user and
    // the current time end the array, matching the last two columns of LINE_COLUMNS.
    Object[] values = { orderId, line.getProduct(), line.getSizeDefinition(), line.getFinishingMethod(),
        line.getDeliveryVariationID() > 0 ? (Object) (long) line.getDeliveryVariationID() : null, line.getQuantity(), line.getNormStockAmount(),
        line.getStandardDeliveryAmount(), line.getType(), line.isFixedAmount(), getSysUserID(), now };
    // An insert happens when approveProcessed is true or the line has no id yet (0 or below);
    // otherwise the row with the line's id is updated. On the insert path the new id from
    // getTableNextID is set on the line before the insert, so the object carries it whether or not
    // the caller uses the return value.
    if (approveProcessed || line.getID() <= 0) {
      line.setID(getTableNextID("INTERNETORDERLINE"));
      execute("insert into INTERNETORDERLINE (" + LINE_COLUMNS + ", INTERNETORDERLINE_ID) values (" + getParams(13) + ")", append(values, line.getID()));
    } else {
      execute("update INTERNETORDERLINE set " + LINE_COLUMNS.replace(",", " = ?,") + " = ? where INTERNETORDERLINE_ID = ?", append(values, line.getID()));
    }
    // The line's system user and timestamp are set to the values just written, so the object
    // matches its row.
    line.setSystemUserID(getSysUserID());
    line.setTimestamp(now);
    return line.getID();
  }

  /**
   * Twelve columns: the order id, three references, the delivery variation, three amounts, type,
   * fixed flag, system user and timestamp. The literal breaks after "QUANTITY," and the next part
   * starts with a space, so the comma replace in createOrStoreLine still produces "QUANTITY = ?,
   * NORMSTOCKAMOUNT".
   */
  private static final String LINE_COLUMNS = "INTERNETORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVERYVARIATIONS_ID, QUANTITY,"
      + " NORMSTOCKAMOUNT, STANDARDDELIVERYAMOUNT, TYPE, FIXEDAMOUNT, SYSTEMUSER_ID, TIMESTAMP";

  /**
   * Returns a copy one slot longer with last in the final slot and leaves values unchanged; a
   * 12-element array becomes 13 elements.
   */
  private static Object[] append(Object[] values, Object last) {
    Object[] all = java.util.Arrays.copyOf(values, values.length + 1);
    all[values.length] = last;
    return all;
  }

  /** The lines of the order (with LINE_COLUMNS after the id) that sql finds. */
  private static ArrayList<InternetOrderLine> lines(String sql, Object... params) throws ServerArchipelException {
    return rows(sql, rs -> {
      // Column 1 is INTERNETORDERLINE_ID and column 2, the order id, is not read; the reads from 3
      // on follow LINE_COLUMNS.
      InternetOrderLine line = new InternetOrderLine(rs.getLong(1));
      long id = optLong(rs, 3);
      line.setProduct(id > 0 ? new obvatia.bl.product.Product(id) : null);
      id = optLong(rs, 4);
      line.setSizeDefinition(id > 0 ? new obvatia.bl.product.SizeDefinition(id) : null);
      id = optLong(rs, 5);
      line.setFinishingMethod(id > 0 ? new obvatia.bl.product.FinishingMethod(id) : null);
      // The delivery variation id is narrowed from long to int.
      line.setDeliveryVariationID((int) optLong(rs, 6));
      line.setQuantity(rs.getInt(7));
      line.setNormStockAmount(rs.getInt(8));
      line.setStandardDeliveryAmount(rs.getInt(9));
      line.setType(rs.getInt(10));
      // FIXEDAMOUNT is true only for the exact string "Y"; null or any other value gives false.
      line.setFixedAmount("Y".equals(rs.getString(11)));
      line.setSystemUserID(rs.getLong(12));
      line.setTimestamp(rs.getTimestamp(13));
      return line;
    }, params);
  }

  /**
   * Replaces the order's lines with all rows of its id, lowest line id first.
   */
  @Override
  public void loadInternetOrderLineReferenceDetails(InternetOrder order) throws ServerArchipelException {
    order.setLines(lines("select INTERNETORDERLINE_ID, " + LINE_COLUMNS + " from INTERNETORDERLINE where INTERNETORDER_ID = ? order by INTERNETORDERLINE_ID",
        order.getID()));
  }

  @Override
  public ArrayList changeFinishingMethod(long customerId, long packingNoteId, long distributionPointId, long productIdOld, long productId, long departmentId) throws ServerArchipelException {
    throw new UnsupportedOperationException("changeFinishingMethod is not written yet");
  }

  @Override
  public int getNormStockAmountForLine(long customerId, long distributionPointId, long productId, long customerDepartmentID, int quantity, Date deliveryDate, int currentTaskStatus, int locationId, boolean onOrder) throws ServerArchipelException {
    throw new UnsupportedOperationException("getNormStockAmountForLine is not written yet");
  }

  @Override
  public int getNormStockAmountForLine(long customerId, long distributionPointId, long productId, long customerDepartmentID, int quantity, Date deliveryDate, int currentTaskStatus, int locationId, boolean onOrder,ProductListPerDistributionPoint productListPerDistributionPoint) throws ServerArchipelException {
    throw new UnsupportedOperationException("getNormStockAmountForLine is not written yet");
  }

  @Override
  public int getStandardAmountQuantityForLine(long customerId, Date deliveryDate, long distributionPointId, long productId, long deparmentId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getStandardAmountQuantityForLine is not written yet");
  }

  @Override
  public int getStandardAmountQuantityForLine(DistributionPoint distributionPoint, Date deliveryDate, ProductListPerDistributionPoint plpdp, boolean takeAmountPerDay) throws ServerArchipelException {
    throw new UnsupportedOperationException("getStandardAmountQuantityForLine is not written yet");
  }

  @Override
  public ArrayList<Department> getAllDepartmentsForInternetOrderDate(long customerId, long customerDepartmentId, Date deliveryDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllDepartmentsForInternetOrderDate is not written yet");
  }

  @Override
  public ArrayList getDetailCollection(Date deliverydate, Date untillDate, long customerId, long distributionpointId, long customerDepartmentId, boolean selectRelatedDVFromGuestBook, boolean filterProductInternetOrder, boolean orderLinesWithQuantity, long productId, boolean createIfNotExists) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDetailCollection is not written yet");
  }

  @Override
  public ArrayList getInternetOrders(long customerId, ArrayList params, long currentTaskStatus, long user_id, long Status, long productId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getInternetOrders is not written yet");
  }

  @Override
  public void deleteNotProcessedForCustomer(long customerId, long customerDepartmentId, long bulk, Date deliveryDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("deleteNotProcessedForCustomer is not written yet");
  }

  @Override
  public String deleteNotConfirmedForCustomer(long customerId, Date deliveryDate, boolean locationForScs, boolean locationForSCA, long theOnlyOneFromDep, long currentTaskStatus, Locale locale) throws ServerArchipelException {
    throw new UnsupportedOperationException("deleteNotConfirmedForCustomer is not written yet");
  }

  @Override
  public InternetOrder getInternetOrderForDistributionPoint(Date deliveryDate, long customerId, long distributioPointId, long departmentId, String customerKey, int quantity, boolean insertNew, long productId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getInternetOrderForDistributionPoint is not written yet");
  }

  @Override
  public void createInternetOrdersForWeb(long customer_id, long distributionPoint_id, Date deliveryDate, long customerDepartmentCriteria) throws ServerArchipelException {
    throw new UnsupportedOperationException("createInternetOrdersForWeb is not written yet");
  }

  @Override
  public void clearCountsForDepartment(long customerId, long distributionPointId, long departmentCriteria, Date deliveryDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("clearCountsForDepartment is not written yet");
  }

  @Override
  public void revokeConfirmation(long customerId, long distrPointId, long departmentCriteria, Date deliveryDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("revokeConfirmation is not written yet");
  }

  @Override
  public void revokeConfirmationPerInternetOrders(List<Long> selectedOrdersIds) throws ServerArchipelException {
    throw new UnsupportedOperationException("revokeConfirmationPerInternetOrders is not written yet");
  }

  @Override
  public void updateInternetOrdersForWeb(InternetOrder io) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateInternetOrdersForWeb is not written yet");
  }

  @Override
  public ArrayList<InternetOrder> getConfirmedOrders(long customerId, int department_id) throws ServerArchipelException {
    throw new UnsupportedOperationException("getConfirmedOrders is not written yet");
  }

  @Override
  public ArrayList<InternetOrder> getDetailCollection(Date selectedDate, long customerId, long distributionPointId, long selectedDepartment, boolean filterProductInternetOrder, boolean orderLinesQty, boolean fromScreen, long priceToScan, boolean createIfNotExists, long dvid) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDetailCollection is not written yet");
  }

  @Override
  public ArrayList<InternetOrder> getDetailCollection(Date fromDate, Date untillDate, long customerId, long distributionPointId, long productId, boolean filterAmountPerDay, boolean orderLinesWithQuantity, boolean fromScreen, long departmentId, boolean fillObjectId, long stockCountPriceToScan) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDetailCollection is not written yet");
  }

  @Override
  public ArrayList<InternetOrder> getDetailCollectionForReport(Date fromDate, Date untillDate, long customerId, long distributionPointId, long productId, boolean filterAmountPerDay, boolean orderLinesWithQuantity, boolean fromScreen, long departmentId, long stockCountPriceToScan) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDetailCollectionForReport is not written yet");
  }

  @Override
  public void getProcessedOrdersForCustomer(long customerId, LALogFile logFile) throws ServerArchipelException {
    throw new UnsupportedOperationException("getProcessedOrdersForCustomer is not written yet");
  }

  @Override
  public int returnStdAmount(long customer_id, Date deliveryDate, long distributionpoint_id, long product_id, int customerDepartment_id) throws ServerArchipelException {
    throw new UnsupportedOperationException("returnStdAmount is not written yet");
  }

  @Override
  public void processImportStockCountTransaction(UniqueItem liu, DistributionPoint mustBeSet, Date deliveryDate, String locationForSCSVPVR, String locationForSCA) throws ServerArchipelException {
    // the stock count of one unique item (garment-dispenser import): the point's order of the count date (today when
    // none is given; made with status 2 when it has none) counts one more of the item's product, size and finishing
    // method
    Date date = deliveryDate != null ? deliveryDate : new Date(System.currentTimeMillis());
    // The point's id goes in the first argument and the date in milliseconds in the second, the
    // form the query in getInternetOrder binds.
    InternetOrder io = getInternetOrder(mustBeSet.getID(), date.getTime());
    if (io == null) {
      io = new InternetOrder();
      io.setDistributionPoint(mustBeSet);
      io.setDate(date);
      io.setStatus(2);
      // create returns the new row's id, which is set on the order so the line lookup and store
      // below can reference it.
      io.setID(create(io));
    }
    // A missing size or finishing method becomes -1, the value the line query's coalesce gives a
    // null column, so lines without a size or method still match.
    long sizeID = liu.getSizeDefinition() != null ? liu.getSizeDefinition().getID() : -1;
    long fmID = liu.getFinishingMethod() != null ? liu.getFinishingMethod().getID() : -1;
    InternetOrderLine line = getInternetOrderLine(io.getID(), liu.getProduct().getID(), sizeID, fmID);
    if (line == null) {
      line = new InternetOrderLine();
      line.setProduct(liu.getProduct());
      line.setSizeDefinition(liu.getSizeDefinition());
      line.setFinishingMethod(liu.getFinishingMethod());
      // A new line gets type 1 and the scanned item's product, size and finishing method.
      line.setType(1);
    }
    // Adds one per scanned item: scanning the same product, size and finishing method three times
    // into one order raises that single line by 3.
    line.setQuantity(line.getQuantity() + 1);
    // Passing line.getID() <= 0 as approveProcessed makes a new line be inserted and a found one
    // be updated.
    createOrStoreLine(io.getID(), line, line.getID() <= 0);
  }

  /**
   * The second argument is converted from milliseconds to java.sql.Date before binding. The query
   * has no order by, so if several rows matched, the first one returned would be used.
   */
  @Override
  public InternetOrder getInternetOrder(long customer_id, long distrPointId) throws ServerArchipelException {
    // called with the consumption (distribution) point and the order date in milliseconds (the Linen Assistant's
    // count transactions): the order of that point and date (unique), or null
    ArrayList<InternetOrder> l = rows("select " + TABLE_FIELDS + " from INTERNETORDER where DISTRIBUTIONPOINT_ID = ? and ORDERDATE = ?", rs -> {
      InternetOrder io = new InternetOrder();
      readDataIntoObject(rs, io, 1);
      return io;
    }, customer_id, new Date(distrPointId));
    return l.isEmpty() ? null : l.get(0);
  }

  /**
   * The four arguments bind in order to INTERNETORDER_ID, PRODUCT_ID and the coalesced size and
   * finishing method, so -1 in the last two matches lines whose column is null. When several lines
   * match, the lowest line id is returned.
   */
  @Override
  public InternetOrderLine getInternetOrderLine(long customerId,long distributionPointId, long productId, long department_id) throws ServerArchipelException {
    // called with the order, product, size and finishing method: the order's line of that product, or null
    ArrayList<InternetOrderLine> l = lines("select INTERNETORDERLINE_ID, " + LINE_COLUMNS + " from INTERNETORDERLINE where INTERNETORDER_ID = ?"
        + " and PRODUCT_ID = ? and coalesce(SIZEDEFINITION_ID, -1) = ? and coalesce(FINISHINGMETHOD_ID, -1) = ? order by INTERNETORDERLINE_ID",
        customerId, distributionPointId, productId, department_id);
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public ArrayList<String> getCountedInternetOrderCustomersForLogOff(long userId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getCountedInternetOrderCustomersForLogOff is not written yet");
  }

  @Override
  public void generateInternetOrders(ArrayList<Date> selectedDates, long customerId, long distrPointId, long onlyOnStockOrder, long userFedOnOrder, long allActiveOrdersAtOnce, long onlyOnStockOrderDepartments, long useHeadquarterWarehouse, long createNonExistingOrders) throws ServerArchipelException {
    throw new UnsupportedOperationException("generateInternetOrders is not written yet");
  }

  @Override
  public void emailFutureDeliveryQty(long customerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("emailFutureDeliveryQty is not written yet");
  }

  @Override
  public void resetStockCountOrder(long orderId) throws ServerArchipelException {
    throw new UnsupportedOperationException("resetStockCountOrder is not written yet");
  }

  @Override
  public Time getOrderingDeadlineTimeForInternetOrder(long customerId, long distributionPointId, long departmentId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getOrderingDeadlineTimeForInternetOrder is not written yet");
  }

  @Override
  public void updateExtendedOrderDeadline(ArrayList orderIds, long extendedDeadlineId) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateExtendedOrderDeadline is not written yet");
  }

  @Override
  public void skipOrders(List<Long> orderIds) throws ServerArchipelException {
    throw new UnsupportedOperationException("skipOrders is not written yet");
  }

  @Override
  public long generateInternetOrder(long customerId, long distributionPointId, long departmentCriteria, Date deliveryDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("generateInternetOrder is not written yet");
  }

}
