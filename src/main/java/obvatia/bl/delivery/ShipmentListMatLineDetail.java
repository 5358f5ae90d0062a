/*
 * Wraps a single UniqueItemLink with a getter and setter, beside the identity from
 * PersistentObject and the IPOChild marker. No parent reference is stored in this class.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemLink;

/**
 * ShipmentListMatLineDetail of the delivery, scanning and plant part, written from its callers.
 */
public class ShipmentListMatLineDetail extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  private UniqueItemLink uniqueItemLink;

  public ShipmentListMatLineDetail() {
  }

  public ShipmentListMatLineDetail(long id) {
    setID(id);
  }

  public UniqueItemLink getUniqueItemLink() {
    return uniqueItemLink;
  }

  public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
    this.uniqueItemLink = uniqueItemLink;
  }
}
