package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of PackingNoteLine.
 */
public interface IPDPackingNoteLine extends IPersistenceDelegate<PackingNoteLine> {

  /** The line of the one-time product of the customer on the bulk-packing stop (ROUTECONTROLBULKPACKSTOP). */
  public PackingNoteLine getPackingNoteLineForCustomerOneTimeProduct(long routeControlBulkPackingID) throws ServerArchipelException;

  /**
   * For a loan related to the customer's rent: the quantity of the product, size and finishing method
   * delivered on loan notes (origin 5) to the distribution point up to deliveryDate, the last
   * adjustment reason of those lines and the last note number; null when nothing was delivered.
   */
  public ArrayList<Long> createRelatedLoan(Date deliveryDate, long distributionPointID, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

  /**
   * For a loan not related to rent: the quantity of the product and size delivered on the note of the
   * invoice, and the id of that line; null when the note has no such line.
   */
  public ArrayList createUnrelatedLoan(long packingNoteID, long invoiceHeaderID, Product product, SizeDefinition sizeDefinition) throws ServerArchipelException;

  /**
   * Sets the to-be-delivered and delivered amounts of the line for bulk packing, the same BPA flow
   * as getPackingNoteLineForBPA. Both amounts are passed as absolute values, not as increments.
   * The caller supplies the totals the line should end up with.
   */
  public void updatePackingNoteLineQuantitiesForBPA(long packingNoteLineID, int toBeDeliveredAmount, int deliveredAmount) throws ServerArchipelException;

  /**
   * The lines of the sales orders' delivery notes (SALESNOTE_ID one of workOrders) that the sales-order
   * discount applies to; limited to deliveryNotesIDs when given, from fromDate and up to toDate when given.
   */
  public List<PackingNoteLine> getPackingNoteLinesForSalesOrderDiscount(ArrayList<Long> workOrders, Date fromDate, Date toDate, List<Long> deliveryNotesIDs) throws ServerArchipelException;

  /** Links the lines of the invoiced sales-order garments (their PACKINGNOTELINE_ID in GARMENTSALESHISTORY) to the invoice. */
  public void setLinesToInvoicedForSalesOrder(ArrayList<DTOGarmentSalesHistory> gshForSalesOrderLinesInvoiced, InvoiceHeader invoiceHeader) throws ServerArchipelException;

  /** Loads the lines of each delivery note into it (for invoicing). */
  public void fillLinesToInvoice(ArrayList deliveryNotes) throws ServerArchipelException;


  /** The id of the line of the product, size and finishing method on the packing note; 0 when there is none. */
  public long getPackingNoteLine(long packingNoteID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

  /** The line of the product, size and finishing method on the packing note (bulk packing); null when there is none. */
  public PackingNoteLine getPackingNoteLineForBPA(long packingNoteID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

  /** The line on the stop's packing note for the product, size and finishing method of the bulk-packing line (ROUTECONTROLBULKPACKSTOP). */
  public PackingNoteLine getPackingNoteLineForCustomerLogoMatScan(long routeControlBulkPackStopID) throws ServerArchipelException;

  /** The theoretical weight of what the packing note delivers (delivered amount times the product-size or product weight). */
  public double getPackingNoteTotalWeight(long packingNoteID) throws ServerArchipelException;

  /** The sum of the to-be-delivered amounts of the lines of the packing note. */
  public int getSumOfToBeDeliveredAmountForPackingNoteID(long packingNoteID) throws ServerArchipelException;

  /** True when the line delivers customer-owned goods (a delivered COG quantity). */
  public boolean isPNLForCog(long packingNoteLineID) throws ServerArchipelException;

  /** True when no line of the packing note has a delivered amount. */
  public boolean isPackingNoteEmpty(long packingNoteID) throws ServerArchipelException;

  /**
   * Sets (or, with addToCurrent, adds) quantity to the delivered amount of the line, or to its delivered
   * COG quantity when updateDeliveredAmount is false.
   */
  public void updateDeliveredQty(boolean updateDeliveredAmount, int quantity, long packingNoteLineID, boolean addToCurrent) throws ServerArchipelException;

}
