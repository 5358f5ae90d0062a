/*
 * A PersistentObjectDesc subclass for a sales journal group, with a code and an active flag behind
 * plain getters and setters.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

/**
 * SalesJournalGroup.
 */
public class SalesJournalGroup extends PersistentObjectDesc {

  private static final long serialVersionUID = 1L;

  private String code;
  /**
   * Starts false, so a new group stays inactive until setActive(true) is called.
   */
  private boolean active;

  public SalesJournalGroup() {
    super();
  }

  public SalesJournalGroup(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }



}
