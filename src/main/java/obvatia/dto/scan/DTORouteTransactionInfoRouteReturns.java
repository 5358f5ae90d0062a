/*
 * Holds five numbers through plain accessors: the generic values numberValue2 and numberValue3, a
 * route control id, a route transaction id and a unique item id. Unlike most classes here it does
 * not implement Serializable, so Java serialization of an instance throws
 * NotSerializableException.
 */
package obvatia.dto.scan;

/**
 * Written from its callers (delivery part).
 */
public class DTORouteTransactionInfoRouteReturns {

  /**
   * numberValue2 is a long and numberValue3 an int, so a value above 2147483647 fits only the
   * first.
   */
  private long numberValue2;
  private int numberValue3;
  private long routeControlId;
  private long routeTransactionId;
  private long uniqueItemId;

  public long getNumberValue2() {
    return numberValue2;
  }

  public int getNumberValue3() {
    return numberValue3;
  }

  public long getRouteControlId() {
    return routeControlId;
  }

  public long getRouteTransactionId() {
    return routeTransactionId;
  }

  public long getUniqueItemId() {
    return uniqueItemId;
  }

  public void setNumberValue2(long numberValue2) {
    this.numberValue2 = numberValue2;
  }

  public void setNumberValue3(int numberValue3) {
    this.numberValue3 = numberValue3;
  }

  public void setRouteControlId(long routeControlId) {
    this.routeControlId = routeControlId;
  }

  public void setRouteTransactionId(long routeTransactionId) {
    this.routeTransactionId = routeTransactionId;
  }

  public void setUniqueItemId(long uniqueItemId) {
    this.uniqueItemId = uniqueItemId;
  }
}
