package obvatia.bl.scan;

/**
 * UniqueItemScanInfo of the delivery, scanning and plant part, written from its callers.
 */
public class UniqueItemScanInfo implements java.io.Serializable {

  private static final long serialVersionUID = 1L;

  private long id;
  /**
   * Says whether id names a pool item. It is false unless setPoolItem sets it.
   */
  private boolean poolItem;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public boolean isPoolItem() {
    return poolItem;
  }

  public void setPoolItem(boolean poolItem) {
    this.poolItem = poolItem;
  }
}
