package obvatia.bl.delivery;

import java.sql.Date;

/**
 * VReloadTotals of the delivery, scanning and plant part, written from its callers.
 */
public class VReloadTotals {

  private Date day;
  private long delivered;
  private Date drivingDate;
  private String empName;
  private long empNumber;
  private String productCode;
  private long productID;
  private long routeDesc;
  private long routeNumber;
  private String sizeDefinitionCode;
  private long sizeDefinitionID;
  private long standardTruckLoad;
  private long stockRoomID;
  private long stockRoomLocationID;
  private long toBeDelivered;
  private String truckCode;
  private Object truckDesc;
  private long truckID;

  public Date getDay() {
    return day;
  }

  public long getDelivered() {
    return delivered;
  }

  public Date getDrivingDate() {
    return drivingDate;
  }

  public String getEmpName() {
    return empName;
  }

  public long getEmpNumber() {
    return empNumber;
  }

  public String getProductCode() {
    return productCode;
  }

  public long getProductID() {
    return productID;
  }

  public long getRouteDesc() {
    return routeDesc;
  }

  public long getRouteNumber() {
    return routeNumber;
  }

  public String getSizeDefinitionCode() {
    return sizeDefinitionCode;
  }

  public long getSizeDefinitionID() {
    return sizeDefinitionID;
  }

  public long getStandardTruckLoad() {
    return standardTruckLoad;
  }

  public long getStockRoomID() {
    return stockRoomID;
  }

  public long getStockRoomLocationID() {
    return stockRoomLocationID;
  }

  public long getToBeDelivered() {
    return toBeDelivered;
  }

  public String getTruckCode() {
    return truckCode;
  }

  public Object getTruckDesc() {
    return truckDesc;
  }

  public long getTruckID() {
    return truckID;
  }
}
