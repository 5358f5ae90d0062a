package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;

/**
 * A flag that the server puts on items automatically when an event happens (AUTOMATICFLAG), per plant
 * or for all plants (no plant).
 */
public class AutomaticFlag extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Set on its own. Nothing here keeps event equal to getEvent(flagType).
   */
  private String event;
  private Flag flag;
  /**
   * A bare int type with no check against the range 1..NUMBER_OF_TYPES.
   */
  private int flagType;
  /**
   * Starts at -1 rather than null. The setter accepts null, so callers can see either value.
   */
  private Long plantID = -1L;
  /**
   * The three flags are independent and start false.
   */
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

  /**
   * The events of the automatic flags, by type (= AUTOMATICFLAG_ID, 1..42). The rows of AUTOMATICFLAG
   * carry these names in EVENT; types 4, 7, 12 and 16 prohibit delivery, 33 to 40 are the lost-and-found
   * events, 22 and 30 the rewash and repair of residential items, 31 the temporary assignment of a
   * pool item.
   */
  private static final String[] EVENTS = { null,
      "Quit wearer", "Quit Wearer Inventory", "Item returned to stock", "Item to be repaired", "Item repaired",
      "Item to be replaced", "Item rejected", "Item replaced", "Item modified", "Item not in circulation",
      "Item back in circulation", "Item blocked", "Item unblocked", "Item rewash", "Item stain",
      "Item damaged", "Item size change", "Item emblem change", "Item name change", "Item to be ragged",
      "Item ragged", "Residential item rewash", "Residential item returned", "Item transferred", "Item moved to other customer",
      "Item back to original customer", "Item missing at delivery", "Item extra at delivery", "Item not scanned", "Residential item repair",
      "Pool item temporarily assigned", "Pool item assignment ended", "Lost in plant", "Lost at customer", "Lost on route",
      "Lost in transit", "Found in plant", "Found at customer", "Found on route", "Found in transit",
      "Item lost reported by wearer", "Item lost confirmed" };

  /** The number of automatic flag types. */
  public static final int NUMBER_OF_TYPES = EVENTS.length - 1;

  /** The event of an automatic flag type; an unknown type has none. */
  public static String getEvent(int automaticFlagType) {
    // Index 0 of EVENTS is null so that a type maps straight to its index. Anything below 1 or
    // from EVENTS.length up returns null, so getEvent(3) is "Item returned to stock" and
    // getEvent(43) is null. With 43 entries, NUMBER_OF_TYPES is 42.
    return automaticFlagType >= 1 && automaticFlagType < EVENTS.length ? EVENTS[automaticFlagType] : null;
  }

  public Flag getFlag() {
    return flag;
  }

  public int getFlagType() {
    return flagType;
  }

  public Long getPlantID() {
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

  public void setPlantID(Long plantID) {
    this.plantID = plantID;
  }

  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
  }

  public void setTransferable(boolean transferable) {
    this.transferable = transferable;
  }
}
