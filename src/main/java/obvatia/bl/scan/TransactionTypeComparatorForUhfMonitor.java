package obvatia.bl.scan;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders transaction types for the UHF monitor: by code (numerically when both codes are numbers),
 * then by ID, so the monitor always lists the workstations in the same order.
 */
public class TransactionTypeComparatorForUhfMonitor implements Comparator<TransactionType>, Serializable {

  /**
   * Serializable so that sorted collections built with this comparator can be serialized too.
   */
  private static final long serialVersionUID = 1L;

  @Override
  public int compare(TransactionType t1, TransactionType t2) {
    // A null code counts as empty, and surrounding blanks are ignored.
    String c1 = t1.getCode() == null ? "" : t1.getCode().trim();
    String c2 = t2.getCode() == null ? "" : t2.getCode().trim();
    int result;
    // Only when both sides are all digits: "9" sorts before "10", and "007" ties with "7".
    if (c1.matches("\\d+") && c2.matches("\\d+"))
      result = Long.compare(Long.parseLong(c1), Long.parseLong(c2));
    else
      result = c1.compareTo(c2);
    // Equal codes fall back to the ID.
    return result != 0 ? result : Long.compare(t1.getID(), t2.getID());
  }
}
