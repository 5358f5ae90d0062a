/*
 * Records one entry of a sort box: a sequence number, a timestamp, the scanned unique item and a
 * user ID. Unlike its neighbours it keeps its own ID field instead of extending PersistentObject,
 * and its four data fields have setters only.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;

/**
 * BundleSortBoxContents of the delivery, scanning and plant part, written from its callers.
 */
public class BundleSortBoxContents {

  private int sequencenumber;
  private Timestamp timestamp;
  private UniqueItemPool uniqueitem;
  private long systemUserID;

  /**
   * Reads 0 until set by the second constructor or by setID.
   */
  private long iD;
  public BundleSortBoxContents() {
  }

  public BundleSortBoxContents(long id) {
    this.iD = id;
  }

  public void setSequencenumber(int sequencenumber) {
    this.sequencenumber = sequencenumber;
  }

  public void setTimestamp(Timestamp timestamp) {
    this.timestamp = timestamp;
  }

  public void setUniqueitem(UniqueItemPool uniqueitem) {
    this.uniqueitem = uniqueitem;
  }

  public void setSystemUserID(long systemUserID) {
    this.systemUserID = systemUserID;
  }

  public long getID() {
    return iD;
  }

  public void setID(long iD) {
    this.iD = iD;
  }
}
