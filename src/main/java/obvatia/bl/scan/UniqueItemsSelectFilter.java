package obvatia.bl.scan;

import java.io.Serializable;

/**
 * The selection of unique items that the client makes for putting or removing flags on many items
 * at once (FlagsProcessor). The client fills the public fields.
 */
public class UniqueItemsSelectFilter implements Serializable {

  /**
   * A new filter selects all pool items (type 1), with filterType 0 and both per-wearer limits 0,
   * which means no limit.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The pool items selected (without personalizedGarments): 1 all pool items, 2 those related to a customer, 3 those
   * of a distribution point.
   */
  public int poolItemsType = 1;

  /** Garments personalised for a wearer (non-pool items) instead of pool items. */
  public boolean personalizedGarments;

  /** The kind of selection; 3 selects per wearer inventory (the per-wearer limits below apply). */
  public int filterType;

  /** Flag a wearer inventory only when it has more than this number of items (0: no limit). */
  public int flagFilterItemsPerWearer;

  /** Leave at most this number of items of a wearer inventory unflagged (0: no limit). */
  public int flagFilterItemsUnFlagged;
}
