package obvatia.bl.invgen.cust;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Last step of a direct (EU) invoice that is not stored, as in the turnover forecast: the amounts
 * of the invoice lines summed per turnover group (and business unit).
 */
@Service
@Scope("prototype")
public class FinalizeDirectInvoiceEU implements MethodObject {

  /**
   * The customer generator of the run, in a holder: a field typed as the generator (a
   * GenericManager) would be injected by the DependencyInjector, which cannot choose among them.
   */
  private final java.util.concurrent.atomic.AtomicReference<AbstractCustomerInvoiceGenerator<?>> cig =
      new java.util.concurrent.atomic.AtomicReference<>();

  public void setCig(AbstractCustomerInvoiceGenerator<?> cig) {
    this.cig.set(cig);
  }

  public AbstractCustomerInvoiceGenerator<?> getCig() {
    return cig.get();
  }

  /**
   * Adds the invoice's line amounts to the map, keyed "turnovergroupID||businessUnitID": a line's
   * amounts per customer turnover group and business unit when it has them (the turnover group
   * processing splits the line so), else its whole amount under its own turnover group; lines
   * without either are left out.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void updateHashMapTurnoverGroups(HashMap amountPerTG, InvoiceHeader ih) {
    if (ih == null || ih.getInvoiceLines() == null) {
      return;
    }
    for (Object o : ih.getInvoiceLines()) {
      InvoiceLine l = (InvoiceLine) o;
      // A line split per customer turnover group and business unit adds only its split amounts,
      // never its own amount as well. Adding both would count the line twice.
      if (l.getAmountPerCustomerTurnoverGroupAndBU() != null) {
        for (Map.Entry<String, Double> e : l.getAmountPerCustomerTurnoverGroupAndBU().entrySet()) {
          // A null split amount adds 0, but its key is still put in the map.
          add(amountPerTG, e.getKey(), e.getValue() == null ? 0 : e.getValue().doubleValue());
        }
        continue;
      }
      if (l.getTurnoverGroup() == null) {
        continue;
      }
      // The business unit falls back from the line's processing unit to the header's invoicing
      // unit, then to 0. For example, turnover group 12 with no unit gives the key "12||0".
      long bu = l.getProcessingBusinessUnit() != null ? l.getProcessingBusinessUnit().getID()
          : ih.getInvoiceBusinessUnit() != null ? ih.getInvoiceBusinessUnit().getID() : 0L;
      add(amountPerTG, l.getTurnoverGroup().getID() + "||" + bu, l.getAmount());
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void add(HashMap amountPerTG, String key, double amount) {
    // The map must hold only Double values under these keys, since existing values are cast and
    // summed.
    Double before = (Double) amountPerTG.get(key);
    amountPerTG.put(key, Double.valueOf((before == null ? 0 : before.doubleValue()) + amount));
  }
}
