/*
 * Describes one line subtype as a PersistentObjectDesc: a numeric subtype code and a turnover
 * group, with plain accessors. fillDefaultValues sets nothing, so the code starts at 0.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

/**
 * InvoiceLineSubType.
 */
public class InvoiceLineSubType extends PersistentObjectDesc {

  private static final long serialVersionUID = 1L;

  private long subtype;

  public InvoiceLineSubType() {
    super();
  }

  public InvoiceLineSubType(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public long getSubtype() {
    return subtype;
  }

  public void setSubtype(long subtype) {
    this.subtype = subtype;
  }


  /**
   * Null until set; nothing in this class falls back to the turnover group of an InvoiceLineType.
   */
  private TurnoverGroup turnoverGroup;

  public TurnoverGroup getTurnoverGroup() {
    return turnoverGroup;
  }



  public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
    this.turnoverGroup = turnoverGroup;
  }
}
