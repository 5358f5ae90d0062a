/*
 * Record of one soil bag tag: its tag number, the SoilTicket it belongs to and an int status, each
 * a plain field.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * SoilBagTag.
 */
public class SoilBagTag extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * A long tag number kept apart from the record id passed to PersistentObject, and 0 until set.
   */
  private long soilBagTagNumber;
  private SoilTicket soilTicket;
  /**
   * The status values are not named in this class, and it starts at 0.
   */
  private int status;

  public SoilBagTag() {
    super();
  }

  public SoilBagTag(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public long getSoilBagTagNumber() {
    return soilBagTagNumber;
  }

  public void setSoilBagTagNumber(long soilBagTagNumber) {
    this.soilBagTagNumber = soilBagTagNumber;
  }

  public SoilTicket getSoilTicket() {
    return soilTicket;
  }

  public void setSoilTicket(SoilTicket soilTicket) {
    this.soilTicket = soilTicket;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

}
