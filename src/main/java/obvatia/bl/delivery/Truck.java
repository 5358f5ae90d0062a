/*
 * Names one truck by a code and links it to a StockRoomLocation, both through unchecked accessors.
 * TruckReload holds a Truck reference, while VReloadTotals refers to trucks only by id, code and
 * description.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoomLocation;

/**
 * Truck of the delivery, scanning and plant part, written from its callers.
 */
public class Truck extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  private StockRoomLocation stockRoomLocation;

  public Truck() {
  }

  public Truck(long id) {
    setID(id);
  }

  public String getCode() {
    return code;
  }

  public StockRoomLocation getStockRoomLocation() {
    return stockRoomLocation;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
    this.stockRoomLocation = stockRoomLocation;
  }
}
