/*
 * Describes one container on a packing note: the container and its type, the weighing category,
 * gross and tare weight with a count of weight decimals, its sequence on the note, and a flag that
 * is read after storing. The note is held only by its numeric id, not by reference, and the class
 * is marked as an IPOChild. All members are plain accessors with no derived values or checks.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.WeighingCategory;

/**
 * PackingNoteContainer of the delivery, scanning and plant part, written from its callers.
 */
public class PackingNoteContainer extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  /**
   * Gross and tare weight are stored separately; nothing here subtracts one from the other.
   */
  private double grossWeight;
  private Container container;
  /**
   * Defaults to false; this object only stores the flag and never acts on it.
   */
  private boolean createContainerScanAfterStore;
  /**
   * Holds only the parent note's id, which is 0 until set.
   */
  private long packingNoteID;
  /**
   * A short, so values beyond 32767 cannot be stored.
   */
  private short sequenceNumber;
  private WeighingCategory weighingCategory;
  private short weightDecimals;
  private ContainerType containerType;
  private double tareWeight;

  public PackingNoteContainer() {
  }

  public PackingNoteContainer(long id) {
    setID(id);
  }

  public Container getContainer() {
    return container;
  }

  public void setContainer(Container container) {
    this.container = container;
  }

  public void setCreateContainerScanAfterStore(boolean createContainerScanAfterStore) {
    this.createContainerScanAfterStore = createContainerScanAfterStore;
  }

  public void setPackingNoteID(long packingNoteID) {
    this.packingNoteID = packingNoteID;
  }

  public void setSequenceNumber(short sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }

  public void setWeighingCategory(WeighingCategory weighingCategory) {
    this.weighingCategory = weighingCategory;
  }

  public void setWeightDecimals(short weightDecimals) {
    this.weightDecimals = weightDecimals;
  }

  public void setContainerType(ContainerType containerType) {
    this.containerType = containerType;
  }

  public void setTareWeight(double tareWeight) {
    this.tareWeight = tareWeight;
  }

  public boolean isCreateContainerScanAfterStore() {
    return createContainerScanAfterStore;
  }

  public long getPackingNoteID() {
    return packingNoteID;
  }

  public short getSequenceNumber() {
    return sequenceNumber;
  }

  public WeighingCategory getWeighingCategory() {
    return weighingCategory;
  }

  public short getWeightDecimals() {
    return weightDecimals;
  }

  public ContainerType getContainerType() {
    return containerType;
  }

  public double getTareWeight() {
    return tareWeight;
  }

  public double getGrossWeight() {
    return grossWeight;
  }

  public void setGrossWeight(double grossWeight) {
    this.grossWeight = grossWeight;
  }
}
