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
 * GENERATED-DRAFT
 */
public interface IPDPackingNoteLine extends IPersistenceDelegate<PackingNoteLine> {

  public PackingNoteLine getPackingNoteLineForCustomerOneTimeProduct(long routeControlBulkPackingID) throws ServerArchipelException;

  public ArrayList<Long> createRelatedLoan(Date date, long id, long id2, long id3, long id4, long id5) throws ServerArchipelException;

  public ArrayList createUnrelatedLoan(long id, long id1, Product product, SizeDefinition sizeDefinition) throws ServerArchipelException;

  public void updatePackingNoteLineQuantitiesForBPA(long iD, int value, int deliveredAmount) throws ServerArchipelException;

  public List<PackingNoteLine> getPackingNoteLinesForSalesOrderDiscount(ArrayList<Long> workOrders, Object object, Object object2, List<Long> deliveryNotesIDs) throws ServerArchipelException;

  public void setLinesToInvoicedForSalesOrder(ArrayList<DTOGarmentSalesHistory> gshForSalesOrderLinesInvoiced, InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
