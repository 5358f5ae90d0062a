/*
 * A persisted charge record for non-garments under MBYO. It holds a quantity, a charge-after date,
 * an invoice line and the IDs of a product list per customer and a rental quantity adjustment. The
 * two linked records are held as long IDs, not as objects, so they are 0 until set and must be
 * loaded separately. Every field has a plain getter and setter with no checks.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;

/**
 * NonGarmentMBYO of the delivery, scanning and plant part, written from its callers.
 */
public class NonGarmentMBYO extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * A java.sql.Date, which keeps the date without a time of day for storage.
   */
  private Date chargeAfterDate;
  private InvoiceLineProduct invoiceLine;
  private long plpcID;
  private int quantity;
  /**
   * 0 until set.
   */
  private long rentalQtyAdjustmentID;
  /**
   * Read through isMBYOProtection and written through setMBYOProtection, following the bean
   * pattern for booleans.
   */
  private boolean mBYOProtection;

  public NonGarmentMBYO() {
  }

  public NonGarmentMBYO(long id) {
    setID(id);
  }

  public Date getChargeAfterDate() {
    return chargeAfterDate;
  }

  public InvoiceLineProduct getInvoiceLine() {
    return invoiceLine;
  }

  public long getPlpcID() {
    return plpcID;
  }

  public int getQuantity() {
    return quantity;
  }

  public long getRentalQtyAdjustmentID() {
    return rentalQtyAdjustmentID;
  }

  public boolean isMBYOProtection() {
    return mBYOProtection;
  }

  public void setChargeAfterDate(Date chargeAfterDate) {
    this.chargeAfterDate = chargeAfterDate;
  }

  public void setInvoiceLine(InvoiceLineProduct invoiceLine) {
    this.invoiceLine = invoiceLine;
  }

  public void setMBYOProtection(boolean mBYOProtection) {
    this.mBYOProtection = mBYOProtection;
  }

  public void setPlpcID(long plpcID) {
    this.plpcID = plpcID;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public void setRentalQtyAdjustmentID(long rentalQtyAdjustmentID) {
    this.rentalQtyAdjustmentID = rentalQtyAdjustmentID;
  }
}
