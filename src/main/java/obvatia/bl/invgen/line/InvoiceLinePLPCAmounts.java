package obvatia.bl.invgen.line;

import obvatia.bl.delivery.PackingNote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/** Delivered quantities of one customer product line and the delivery notes they come from. */
public class InvoiceLinePLPCAmounts implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Final and handed out by the getter, so callers fill it in place; the values are Object, and
   * readers cast them per key.
   */
  private final EnumMap<InvoiceLineAmountsEnum, Object> calculatedAmountsPerPLPC = new EnumMap<>(InvoiceLineAmountsEnum.class);
  /**
   * Starts empty rather than null; the setter may replace it, with null as well.
   */
  private List<PackingNote> deliveryNotesBM6 = new ArrayList<>();

  public EnumMap<InvoiceLineAmountsEnum, Object> getCalculatedAmountsPerPLPC() {
    return calculatedAmountsPerPLPC;
  }

  /** The notes that delivered the line (their status is set when a BM6 line is invoiced). */
  public List<PackingNote> getDeliveryNotesBM6() {
    return deliveryNotesBM6;
  }

  public void setDeliveryNotesBM6(List<PackingNote> deliveryNotesBM6) {
    this.deliveryNotesBM6 = deliveryNotesBM6;
  }
}
