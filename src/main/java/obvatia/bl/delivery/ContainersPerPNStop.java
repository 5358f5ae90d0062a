/*
 * Holds a persistent, serializable record whose only own field is a packing note reference, null
 * until setPackingNote runs; the ID comes through the one-argument constructor.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * Written from its callers (delivery part).
 */
public class ContainersPerPNStop extends PersistentObject implements java.io.Serializable {

  private static final long serialVersionUID = 1L;

  private PackingNote packingNote;

  public ContainersPerPNStop() {
  }

  public ContainersPerPNStop(long id) {
    setID(id);
  }

  public void setPackingNote(PackingNote packingNote) {
    this.packingNote = packingNote;
  }


  public PackingNote getPackingNote() {
    return packingNote;
  }
}
