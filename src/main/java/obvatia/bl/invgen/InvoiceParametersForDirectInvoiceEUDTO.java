/*
 * Carries the parameters of a direct invoice run on top of the global ones: the debtor's id, the
 * delivery notes to invoice, and whether one invoice covers all of them. Plain getters and
 * setters, with no checks.
 */
package obvatia.bl.invgen;

import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import java.io.Serializable;
import java.sql.Date;

/**
 * InvoiceParametersForDirectInvoiceEUDTO.
 */
public class InvoiceParametersForDirectInvoiceEUDTO extends InvoiceParametersForGlobalUseDTO {

  private static final long serialVersionUID = 1L;

  private long debtorID;
  /**
   * The setter keeps the caller's list itself, not a copy, and the getter hands back that same
   * list, so later changes show through.
   */
  private java.util.ArrayList<obvatia.bl.delivery.PackingNote> deliveryNotes;
  /**
   * Stays false until set.
   */
  private boolean oneInvoiceForAll;

  public long getDebtorID() {
    return debtorID;
  }

  public void setDebtorID(long debtorID) {
    this.debtorID = debtorID;
  }

  public java.util.ArrayList<obvatia.bl.delivery.PackingNote> getDeliveryNotes() {
    return deliveryNotes;
  }

  public void setDeliveryNotes(java.util.ArrayList<obvatia.bl.delivery.PackingNote> deliveryNotes) {
    this.deliveryNotes = deliveryNotes;
  }







  public boolean isOneInvoiceForAll() {
    return oneInvoiceForAll;
  }

  public void setOneInvoiceForAll(boolean oneInvoiceForAll) {
    this.oneInvoiceForAll = oneInvoiceForAll;
  }

}
