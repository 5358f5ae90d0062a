package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;

/**
 * The loss period of an invoice frequency that a unique-item loss falls in; its end date dates the loss credit
 * of a pool (loss-for-pool method 1).
 */
public class UniqueItemLossPeriod implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Set only by the constructor, since there is no setter. It is null when the caller passes null.
   */
  private Date periodEndDate;

  public UniqueItemLossPeriod(Date periodEndDate) {
    this.periodEndDate = periodEndDate;
  }

  public Date getPeriodEndDate() {
    return periodEndDate;
  }
}
