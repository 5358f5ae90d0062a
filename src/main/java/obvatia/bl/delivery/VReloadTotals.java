/*
 * Carries one flat row of reload totals as plain fields with one-line getters and setters, naming
 * related records by id, code and description rather than by reference. It extends nothing and is
 * not Serializable, so it has no inherited id, and Java serialization of an instance throws
 * NotSerializableException. The to-be-delivered and delivered counts sit side by side with no
 * difference field. A shortfall, such as 40 to be delivered minus 35 delivered giving 5, is worked
 * out by the caller.
 */
package obvatia.bl.delivery;

import java.sql.Date;

/**
 * One product and size of the packing notes of a route control with the route, its truck (stock room
 * location and standard load) and driver, and the quantities to be delivered and delivered: a row of
 * the truck reload totals (IPDTruckReload.getSelectedRouteControl).
 */
public class VReloadTotals {
  /**
   * day is a String while drivingDate is a java.sql.Date. The two are stored independently, and
   * nothing keeps the day text consistent with the date.
   */
  private String day;
  private long delivered;
  /**
   * Mutable and shared by reference through the accessor pair; null until set.
   */
  private Date drivingDate;
  private String empName;
  private long empNumber;
  private String productCode;
  /**
   * Ids are plain longs defaulting to zero, so an unset id reads as zero rather than null and
   * cannot be told apart from a stored zero.
   */
  private long productID;
  private String routeDesc;
  private long routeNumber;
  private String sizeDefinitionCode;
  private long sizeDefinitionID;
  /**
   * Stored beside the delivery counts with no check against them, so a row can show more to be
   * delivered than the standard truck load.
   */
  private long standardTruckLoad;
  private long stockRoomID;
  private long stockRoomLocationID;
  /**
   * Counts are longs with no lower bound, so negative values are kept as given.
   */
  private long toBeDelivered;
  private String truckCode;
  private String truckDesc;
  private long truckID;

  public String getDay() { return day; }
  public void setDay(String day) { this.day = day; }
  public long getDelivered() { return delivered; }
  public void setDelivered(long delivered) { this.delivered = delivered; }
  public Date getDrivingDate() { return drivingDate; }
  public void setDrivingDate(Date drivingDate) { this.drivingDate = drivingDate; }
  public String getEmpName() { return empName; }
  public void setEmpName(String empName) { this.empName = empName; }
  public long getEmpNumber() { return empNumber; }
  public void setEmpNumber(long empNumber) { this.empNumber = empNumber; }
  public String getProductCode() { return productCode; }
  public void setProductCode(String productCode) { this.productCode = productCode; }
  public long getProductID() { return productID; }
  public void setProductID(long productID) { this.productID = productID; }
  public String getRouteDesc() { return routeDesc; }
  public void setRouteDesc(String routeDesc) { this.routeDesc = routeDesc; }
  public long getRouteNumber() { return routeNumber; }
  public void setRouteNumber(long routeNumber) { this.routeNumber = routeNumber; }
  public String getSizeDefinitionCode() { return sizeDefinitionCode; }
  public void setSizeDefinitionCode(String sizeDefinitionCode) { this.sizeDefinitionCode = sizeDefinitionCode; }
  public long getSizeDefinitionID() { return sizeDefinitionID; }
  public void setSizeDefinitionID(long sizeDefinitionID) { this.sizeDefinitionID = sizeDefinitionID; }
  public long getStandardTruckLoad() { return standardTruckLoad; }
  public void setStandardTruckLoad(long standardTruckLoad) { this.standardTruckLoad = standardTruckLoad; }
  public long getStockRoomID() { return stockRoomID; }
  public void setStockRoomID(long stockRoomID) { this.stockRoomID = stockRoomID; }
  public long getStockRoomLocationID() { return stockRoomLocationID; }
  public void setStockRoomLocationID(long stockRoomLocationID) { this.stockRoomLocationID = stockRoomLocationID; }
  public long getToBeDelivered() { return toBeDelivered; }
  public void setToBeDelivered(long toBeDelivered) { this.toBeDelivered = toBeDelivered; }
  public String getTruckCode() { return truckCode; }
  public void setTruckCode(String truckCode) { this.truckCode = truckCode; }
  public String getTruckDesc() { return truckDesc; }
  public void setTruckDesc(String truckDesc) { this.truckDesc = truckDesc; }
  public long getTruckID() { return truckID; }
  public void setTruckID(long truckID) { this.truckID = truckID; }
}
