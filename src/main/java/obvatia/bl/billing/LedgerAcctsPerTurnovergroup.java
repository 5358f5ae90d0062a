/*
 * Persistent record with no fields of its own; both constructors pass straight to PersistentObject
 * and no defaults are set.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * LedgerAcctsPerTurnovergroup.
 */
public class LedgerAcctsPerTurnovergroup extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public LedgerAcctsPerTurnovergroup() {
    super();
  }

  public LedgerAcctsPerTurnovergroup(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
