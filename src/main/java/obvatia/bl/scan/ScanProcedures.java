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
 * GENERATED-DRAFT
 */
public class ScanProcedures {

  public void addUI(UniqueItem uniqueItemPool) {
    // TODO-GEN
  }

  public RouteControl createRouteControl(Route bagTagRoute, Date nextDeliveryDate) {
    // TODO-GEN
    return null;
  }

  public void determineResidualValue(UniqueItemNonPool uniqueItem, Date date) {
    // TODO-GEN
  }

  public ArrayList<FlagOptions> getShowFlagsPerDialog(int value) {
    // TODO-GEN
    return null;
  }

  public void initialize(PlantProcess plantProcess) {
    // TODO-GEN
  }

  public void processInScan(UniqueItem ui, Object object, boolean flag, Object object3, Timestamp timestamp, boolean flag5, Object object6, Object object7, double amount) {
    // TODO-GEN
  }

  public long createGarmentSalesHistory(UniqueItemNonPool uniqueItemNonPool, Customer customer, Department department, DistributionPoint distributionPoint, WearerEmployment wearerEmployment, Product product, SizeDefinition sizeDefinition, QualityGrade qualityGrade, boolean flag, int value, double amount, StockRoom stockRoom, WorkOrderLine workOrderLine, int value13, ReasonCode reasonCode) {
    // TODO-GEN
    return 0;
  }

  public void processOutScanOnDeliveryNote(long id, Object object, boolean flag, long id3, Object object4, boolean flag5, long id6, boolean flag7, Timestamp timestamp, Date date, DistributionPoint distributionPoint, FinishingMethod finishingMethod, int value) {
    // TODO-GEN
  }

  public UniqueItem getUniqueItemForInScan(long id, String idCode, Object object, Object object3, boolean flag, Date date, int value, int value7) {
    // TODO-GEN
    return null;
  }

  public UniqueItem getUniqueItemForPoolOutScan(long id, String idCode, Date date) {
    // TODO-GEN
    return null;
  }
}
