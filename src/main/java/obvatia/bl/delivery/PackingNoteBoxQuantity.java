/*
 * Links one packing note line to one box and records how many of that line went into the box; the
 * three values are set and read through accessors that copy nothing and check nothing.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * PackingNoteBoxQuantity of the delivery, scanning and plant part, written from its callers.
 */
public class PackingNoteBoxQuantity extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Kept as a long; it is 0 until set, and negative values are stored as given.
   */
  private long deliveredQuantity;
  private PackingNoteBox packingNoteBox;
  private PackingNoteLine packingNoteLine;

  public PackingNoteBoxQuantity() {
  }

  public PackingNoteBoxQuantity(long id) {
    setID(id);
  }

  public long getDeliveredQuantity() {
    return deliveredQuantity;
  }

  public PackingNoteBox getPackingNoteBox() {
    return packingNoteBox;
  }

  public PackingNoteLine getPackingNoteLine() {
    return packingNoteLine;
  }

  public void setDeliveredQuantity(long deliveredQuantity) {
    this.deliveredQuantity = deliveredQuantity;
  }

  public void setPackingNoteBox(PackingNoteBox packingNoteBox) {
    this.packingNoteBox = packingNoteBox;
  }

  public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
    this.packingNoteLine = packingNoteLine;
  }
}
