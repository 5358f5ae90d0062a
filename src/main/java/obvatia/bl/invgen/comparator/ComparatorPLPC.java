package obvatia.bl.invgen.comparator;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Fixed processing order of customer product lines in invoicing: by product, then size, then
 * finishing method (by id), so invoice lines and delivery notes come out in the same order each run.
 */
public class ComparatorPLPC implements Comparator<Object>, Serializable {

  private static final long serialVersionUID = 1L;

  @Override
  public int compare(Object o1, Object o2) {
    ProductListPerCustomer a = (ProductListPerCustomer) o1;
    ProductListPerCustomer b = (ProductListPerCustomer) o2;
    int c = Long.compare(id(a.getProduct()), id(b.getProduct()));
    if (c == 0) {
      c = Long.compare(id(a.getSizeDefinition()), id(b.getSizeDefinition()));
    }
    if (c == 0) {
      c = Long.compare(id(a.getFinishingMethod()), id(b.getFinishingMethod()));
    }
    // The line's own id breaks the last tie, so two distinct lines never compare equal and a sort
    // gives the same order every run.
    return c != 0 ? c : Long.compare(a.getID(), b.getID());
  }

  private static long id(Object po) {
    // A missing product, size or finishing method sorts as id 0.
    return po == null ? 0L : ((PersistentObject) po).getID();
  }
}
