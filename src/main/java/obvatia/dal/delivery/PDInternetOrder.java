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

  private static final String COLUMNS = "DISTRIBUTIONPOINT_ID, ORDERDATE, STATUS, WEBUSER_ID, SYSTEMUSER_ID, TIMESTAMP";

  public PDInternetOrder() {
    ID_TABLE = "INTERNETORDER";
    TABLE_FIELDS = "INTERNETORDER_ID, " + COLUMNS;
    CREATE = "insert into INTERNETORDER (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
    STORE = "update INTERNETORDER set " + COLUMNS.replace(",", " = ?,") + " = ? where INTERNETORDER_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from INTERNETORDER where INTERNETORDER_ID = ?";
    REMOVE = "delete from INTERNETORDER where INTERNETORDER_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INTERNETORDER where INTERNETORDER_ID = ? for update";
  }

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

  @Override
  public ArrayList<InternetOrder> getCollection(Date deliverydate, long customerId, long customerDepartmentId, long distrpointId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getCollection is not written yet");
  }

  @Override
  public ArrayList<InternetOrder> getCollection(Date deliverydate, long customerId, long customerDepartmentId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getCollection is not written yet");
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

  @Override
  public ArrayList<InternetOrder> getNotProcessedForCustomer(long pcustomerId, long pdistNotProcessedId, boolean onlyUnsent) throws ServerArchipelException {
    throw new UnsupportedOperationException("getNotProcessedForCustomer is not written yet");
  }

  @Override
  public ArrayList<InternetOrder> getNotProcessedForCustomer(long customerId, long filterparameter, boolean ispoint, Date date) throws ServerArchipelException {
    throw new UnsupportedOperationException("getNotProcessedForCustomer is not written yet");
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

  @Override
  public long createOrStoreLine(long orderId, InternetOrderLine line, boolean approveProcessed) throws ServerArchipelException {
    throw new UnsupportedOperationException("createOrStoreLine is not written yet");
  }

  @Override
  public void loadInternetOrderLineReferenceDetails(InternetOrder order) throws ServerArchipelException {
    throw new UnsupportedOperationException("loadInternetOrderLineReferenceDetails is not written yet");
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
    throw new UnsupportedOperationException("processImportStockCountTransaction is not written yet");
  }

  @Override
  public InternetOrder getInternetOrder(long customer_id, long distrPointId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getInternetOrder is not written yet");
  }

  @Override
  public InternetOrderLine getInternetOrderLine(long customerId,long distributionPointId, long productId, long department_id) throws ServerArchipelException {
    throw new UnsupportedOperationException("getInternetOrderLine is not written yet");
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
