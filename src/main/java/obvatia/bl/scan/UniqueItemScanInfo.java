package obvatia.bl.scan;

/**
 * GENERATED-DRAFT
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
