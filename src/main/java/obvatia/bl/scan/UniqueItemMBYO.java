package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.garment.WearerInventory;

/**
 * A buy-out line of a garment (merchandise buy-out, MBYO): the garment of a wearer inventory that the customer keeps
 * instead of returning it, charged from its end date on, until the invoice line that billed it is set.
 */
public class UniqueItemMBYO extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Null until the invoice line that billed this buy-out is set. The class comment ties the
   * charging to this field.
   */
  private InvoiceLineProduct invoiceLine;
  /**
   * The plain ID of the unique item, not a loaded object. It stays 0 until setUniqueItemID runs.
   */
  private long uniqueItemID;
  private WearerInventory wearerInventory;
  private Date startDate;
  private Date endDate;

  public UniqueItemMBYO() {
  }

  /**
   * Only the ID is set. The invoice line, inventory and dates stay null until their setters run.
   */
  public UniqueItemMBYO(long id) {
    setID(id);
  }

  public void setInvoiceLine(InvoiceLineProduct invoiceLine) {
    this.invoiceLine = invoiceLine;
  }

  public InvoiceLineProduct getInvoiceLine() {
    return invoiceLine;
  }

  public long getUniqueItemID() {
    return uniqueItemID;
  }

  public void setUniqueItemID(long uniqueItemID) {
    this.uniqueItemID = uniqueItemID;
  }

  public WearerInventory getWearerInventory() {
    return wearerInventory;
  }

  public void setWearerInventory(WearerInventory wearerInventory) {
    this.wearerInventory = wearerInventory;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }
}
