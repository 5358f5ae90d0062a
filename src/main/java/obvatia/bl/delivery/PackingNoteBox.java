/*
 * Holds one box of a packing note as a serializable persistent object: a back reference to its
 * note, its number and its weight, each set and read through plain accessors with no checks.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * A box (collo) of a delivery note (PACKINGNOTEBOX) with its number and weight.
 */
public class PackingNoteBox extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private PackingNote packingNote;
  private double weight;
  private int boxNumber;

  public PackingNoteBox() {
  }

  /**
   * Sets only the inherited id; note, number and weight stay null, 0 and 0.0 until set.
   */
  public PackingNoteBox(long id) {
    setID(id);
  }

  public void setBoxNumber(int boxNumber) {
    this.boxNumber = boxNumber;
  }

  public int getBoxNumber() {
    return boxNumber;
  }

  public PackingNote getPackingNote() {
    return packingNote;
  }

  public void setPackingNote(PackingNote packingNote) {
    this.packingNote = packingNote;
  }

  public double getWeight() {
    return weight;
  }

  public void setWeight(double weight) {
    this.weight = weight;
  }
}
