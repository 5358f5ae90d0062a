/*
 * Ties one unique item to one production-process buffer, with an entry and an exit timestamp, all
 * set and read through plain accessors that do no checks.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * A unique item while it waits in a production-process buffer (UNIQUEITEMBUFFERINFO): when it entered and left the buffer.
 */
public class UniqueItemBufferInfo extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private UniqueItem uniqueItem;
  private ProductionProcessBuffer productionProcessBuffer;
  private Timestamp entryTimestamp;
  /**
   * Stays null until it is set; nothing here compares it with entryTimestamp or requires it to
   * come later.
   */
  private Timestamp exitTimestamp;

  public UniqueItemBufferInfo() {
  }

  /**
   * Sets only the ID through the inherited setter; the item, the buffer and both timestamps stay
   * null.
   */
  public UniqueItemBufferInfo(long id) {
    setID(id);
  }

  public UniqueItem getUniqueItem() {
    return uniqueItem;
  }

  public void setUniqueItem(UniqueItem uniqueItem) {
    this.uniqueItem = uniqueItem;
  }

  public ProductionProcessBuffer getProductionProcessBuffer() {
    return productionProcessBuffer;
  }

  public void setProductionProcessBuffer(ProductionProcessBuffer productionProcessBuffer) {
    this.productionProcessBuffer = productionProcessBuffer;
  }

  public Timestamp getEntryTimestamp() {
    return entryTimestamp;
  }

  public void setEntryTimestamp(Timestamp entryTimestamp) {
    this.entryTimestamp = entryTimestamp;
  }

  public Timestamp getExitTimestamp() {
    return exitTimestamp;
  }

  public void setExitTimestamp(Timestamp exitTimestamp) {
    this.exitTimestamp = exitTimestamp;
  }
}
