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
}
