package obvatia.bl.invgen;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/** Invoice data of the plant that several processes read. */
@Service
@Scope("prototype")
public class InvoiceUtilityBean implements MethodObject {

  private IPDInvoiceLineType pdInvoiceLineType;

  /** The default turnover group of each invoice line type (by type number). */
  public Map<Integer, TurnoverGroup> retrieveTurnoverGroupPerInvoiceLineType() throws ServerArchipelException {
    HashMap<Integer, TurnoverGroup> map = new HashMap<>();
    // Types without a turnover group get no entry, so a missing key means no default group. If two
    // types share a number, the one read later wins.
    for (Object o : pdInvoiceLineType.getCollection(null)) {
      InvoiceLineType ilt = (InvoiceLineType) o;
      if (ilt.getTurnoverGroup() != null) {
        map.put(ilt.getType(), ilt.getTurnoverGroup());
      }
    }
    return map;
  }
}
