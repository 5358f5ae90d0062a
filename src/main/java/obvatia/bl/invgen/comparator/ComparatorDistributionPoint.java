package obvatia.bl.invgen.comparator;

import obvatia.bl.customer.DistributionPoint;

import java.io.Serializable;
import java.util.Comparator;

/** Order of distribution points (lockers are charged per point): by id, the order they were made in. */
public class ComparatorDistributionPoint implements Comparator<Object>, Serializable {

  private static final long serialVersionUID = 1L;

  @Override
  public int compare(Object o1, Object o2) {
    DistributionPoint a = (DistributionPoint) o1;
    DistributionPoint b = (DistributionPoint) o2;
    // Long.compare rather than subtraction, so very large ids cannot overflow the sign. Any other
    // object type fails with ClassCastException.
    return Long.compare(a.getID(), b.getID());
  }
}
