package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;

/**
 * GENERATED-DRAFT
 */
public class AutomaticFlag extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String event;
  private Flag flag;
  private int flagType;
  private long plantID;
  private boolean deletable;
  private boolean selectable;
  private boolean transferable;

  public AutomaticFlag() {
  }

  public AutomaticFlag(long id) {
    setID(id);
  }

  public String getEvent() {
    return event;
  }

  public String getEvent(int automaticFlagType) {
    // TODO-GEN
    return null;
  }

  public Flag getFlag() {
    return flag;
  }

  public int getFlagType() {
    return flagType;
  }

  public long getPlantID() {
    return plantID;
  }

  public boolean isDeletable() {
    return deletable;
  }

  public boolean isSelectable() {
    return selectable;
  }

  public boolean isTransferable() {
    return transferable;
  }

  public void setDeletable(boolean deletable) {
    this.deletable = deletable;
  }

  public void setEvent(String event) {
    this.event = event;
  }

  public void setFlag(Flag flag) {
    this.flag = flag;
  }

  public void setFlagType(int flagType) {
    this.flagType = flagType;
  }

  public void setPlantID(long plantID) {
    this.plantID = plantID;
  }

  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
  }

  public void setTransferable(boolean transferable) {
    this.transferable = transferable;
  }
}
