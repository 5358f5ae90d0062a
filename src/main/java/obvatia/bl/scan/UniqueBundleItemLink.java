/*
 * Pairs one bundle with one unique item and records when the bundle scan happened; the accessors
 * only store and return these three values, with no checks.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * UniqueBundleItemLink of the delivery, scanning and plant part, written from its callers.
 */
public class UniqueBundleItemLink extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * A Timestamp rather than a date, so it keeps the time of the scan as well as the day.
   */
  private Timestamp bundleScanDate;
  private UniqueBundle uniqueBundle;
  private UniqueItem uniqueItem;

  public UniqueBundleItemLink() {
  }

  public UniqueBundleItemLink(long id) {
    setID(id);
  }

  public Timestamp getBundleScanDate() {
    return bundleScanDate;
  }

  public UniqueBundle getUniqueBundle() {
    return uniqueBundle;
  }

  public UniqueItem getUniqueItem() {
    return uniqueItem;
  }

  public void setBundleScanDate(Timestamp bundleScanDate) {
    this.bundleScanDate = bundleScanDate;
  }

  public void setUniqueBundle(UniqueBundle uniqueBundle) {
    this.uniqueBundle = uniqueBundle;
  }

  public void setUniqueItem(UniqueItem uniqueItem) {
    this.uniqueItem = uniqueItem;
  }
}
