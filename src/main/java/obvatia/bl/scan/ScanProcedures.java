package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * ScanProcedures of the delivery, scanning and plant part, written from its callers.
 */
@org.springframework.stereotype.Service
@org.springframework.context.annotation.Scope("prototype")
public class ScanProcedures extends obvatia.bl.GenericService {

  private obvatia.dal.scan.IPDScan pdScan;

  public void addUI(UniqueItem uniqueItemPool) {
    throw new UnsupportedOperationException("ScanProcedures.addUI is not written yet");
  }

  public RouteControl createRouteControl(Route bagTagRoute, Date nextDeliveryDate) {
    throw new UnsupportedOperationException("ScanProcedures.createRouteControl is not written yet");
  }

  public void determineResidualValue(UniqueItemNonPool uniqueItem, Date date) {
    throw new UnsupportedOperationException("ScanProcedures.determineResidualValue is not written yet");
  }

  public ArrayList<FlagOptions> getShowFlagsPerDialog(int value) {
    throw new UnsupportedOperationException("ScanProcedures.getShowFlagsPerDialog is not written yet");
  }

  public void initialize(PlantProcess plantProcess) {
    throw new UnsupportedOperationException("ScanProcedures.initialize is not written yet");
  }

  public void processInScan(UniqueItem ui, Object object, boolean flag, Object object3, Timestamp timestamp, boolean flag5, Object object6, Object object7, double amount) {
    throw new UnsupportedOperationException("ScanProcedures.processInScan is not written yet");
  }

  public long createGarmentSalesHistory(UniqueItemNonPool uniqueItemNonPool, Customer customer, Department department, DistributionPoint distributionPoint, WearerEmployment wearerEmployment, Product product, SizeDefinition sizeDefinition, QualityGrade qualityGrade, boolean flag, int value, double amount, StockRoom stockRoom, WorkOrderLine workOrderLine, int value13, ReasonCode reasonCode) {
    throw new UnsupportedOperationException("ScanProcedures.createGarmentSalesHistory is not written yet");
  }

  public void processOutScanOnDeliveryNote(long id, Object object, boolean flag, long id3, Object object4, boolean flag5, long id6, boolean flag7, Timestamp timestamp, Date date, DistributionPoint distributionPoint, FinishingMethod finishingMethod, int value) {
    throw new UnsupportedOperationException("ScanProcedures.processOutScanOnDeliveryNote is not written yet");
  }

  public UniqueItem getUniqueItemForInScan(long businessUnitID, String idCode, Object object, Object object3, boolean flag, java.util.Date date, int value, int value7) {
    throw new UnsupportedOperationException("ScanProcedures.getUniqueItemForInScan is not written yet");
  }

  public UniqueItem getUniqueItemForPoolOutScan(long businessUnitID, String idCode, java.util.Date date) {
    throw new UnsupportedOperationException("ScanProcedures.getUniqueItemForPoolOutScan is not written yet");
  }

  /** The unique item currently known under the ID code, as scanned at the session's business unit. */
  public UniqueItem getCurrentUniqueItem(String idCode) throws obvatia.exceptions.ServerArchipelException {
    throw new UnsupportedOperationException("ScanProcedures.getCurrentUniqueItem is not written yet");
  }

  /**
   * The residual value of the item by its actual weeks in use (from its first issue until
   * referenceDate, today when null): [0] the value (replacementPrice times the percentage, rounded to
   * 2 decimals when round), [1] the percentage of the scheme's definition for that age, [2] the weeks.
   */
  public java.util.ArrayList<Double> calculateResidualValueActualWeeksInUse(obvatia.bl.customer.ResidualValueScheme rvs, UniqueItem ui,
      double replacementPrice, java.util.Date referenceDate, boolean round) {
    java.util.Date to = referenceDate == null ? new java.util.Date() : referenceDate;
    java.util.Date from = ui.getUniqueItemFixedInfo() == null ? null : ui.getUniqueItemFixedInfo().getFirstIssueDate();
    int weeks = from == null ? 0 : (int) Math.max(0, (to.getTime() - from.getTime()) / (7L * 24 * 60 * 60 * 1000));
    obvatia.bl.customer.ResValSchemeDefinition def = rvs == null ? null : rvs.getProperDefinition(weeks);
    double percentage = def == null ? (weeks == 0 ? 100.0 : 0.0) : def.getCalculatedValue(weeks);
    double value = replacementPrice * percentage / 100.0;
    if (round)
      value = Math.round(value * 100.0) / 100.0;
    java.util.ArrayList<Double> values = new java.util.ArrayList<>();
    values.add(value);
    values.add(percentage);
    values.add((double) weeks);
    return values;
  }

  /** True when the wearer employment has no issue history yet (this is its first issue). */
  public boolean isFirstIssuePerEmployment(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException {
    Object n = pdScan.selectOneColumnGeneric("select count(*) from ISSUEHISTORY where WEAREREMPLOYMENT_ID = " + wearerEmploymentID);
    return n == null || ((Number) n).longValue() == 0;
  }

  /**
   * Sets whether the issue is charged as an exchange: 1 (to charge) when the employment already had an
   * issue of this product, 0 otherwise.
   */
  public void setIssueHistoryExchangeChargeStatus(IssueHistory issueHistory, long productID, obvatia.bl.garment.WearerEmployment wearerEmployment)
      throws obvatia.exceptions.ServerArchipelException {
    Object n = pdScan.selectOneColumnGeneric("select count(*) from ISSUEHISTORY where WEAREREMPLOYMENT_ID = " + wearerEmployment.getID()
        + " and PRODUCT_ID = " + productID);
    issueHistory.setExchangeChargeStatus((byte) (n != null && ((Number) n).longValue() > 0 ? 1 : 0));
  }
}
