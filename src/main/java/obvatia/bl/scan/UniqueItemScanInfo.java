package obvatia.bl.scan;

/**
 * UniqueItemScanInfo of the delivery, scanning and plant part, written from its callers.
 */
public class UniqueItemScanInfo {

  private long id;
  private boolean poolItem;

  public long getId() {
    return id;
  }

  public boolean isPoolItem() {
    return poolItem;
  }
}
