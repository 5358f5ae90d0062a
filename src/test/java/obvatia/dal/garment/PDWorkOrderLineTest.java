package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrderLine;

import org.junit.jupiter.api.Test;

/**
 * The sales lines that the invoice runs bill (sales orders from delivery notes, sales and
 * credit notes per route): shipped lines of the customer's orders not invoiced yet, with the
 * customer's invoice business unit.
 */
class PDWorkOrderLineTest {

	@Test
	void linesToInvoiceForSalesOrderAndNotes() throws Exception {
		ServerTestSupport.inTransaction(() -> {
			// The lines must carry the customer's default invoice business unit 2, not the order's
			// own unit 1.
			ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, DEFAULTINVOICEBUSINESSUNIT_ID) values (7301, 2)");
			// order 7301 delivered on note 7301; note 7302 (origin 6) on route 5; 7303 a credit note already invoiced
			ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, CUSTOMER_ID, BUSINESSUNIT_ID, ORIGIN, ROUTE_ID, INVOICEHEADER_ID) values "
					+ "(7301, 7301, 1, 1, null, null), (7302, 7301, 1, 6, 5, null), (7303, 7301, 1, 7, 5, 99)");
			// 7301 has 2 of 3 filled and is taken, while 7302 has nothing filled and is left out.
			// 7303 sits on note 7302, and 7304 on the invoiced credit note 7303.
			ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, QUANTITYORDERED, QUANTITYFILLED, QUANTITYRETURNED) values "
					+ "(7301, 7301, 3, 2, 0), (7302, 7301, 1, 0, 0), (7303, 7302, 1, 1, 0), (7304, 7303, 0, 0, 1)");
			ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, SALESNOTE_ID) values (7301, 7301)");
			IPDWorkOrderLine pd = ServerTestSupport.bean(IPDWorkOrderLine.class);
			Customer customer = new Customer(7301);

			List<WorkOrderLine> sales = pd.getLinesToInvoiceForSalesOrder(null, customer, new ArrayList<>(List.of(7301L)), false, null);
			assertEquals(1, sales.size());
			assertEquals(7301, sales.get(0).getID());
			assertEquals(2, sales.get(0).getWorkOrder().getInvoiceBusinessUnit().getID());

			// Only notes of route 5 count, and 7303 is already on invoice 99, so the line of note
			// 7302 is the only one.
			List<WorkOrderLine> notes = pd.getLinesToInvoiceForSalesCreditNotes(null, customer, 5, false, true);
			assertEquals(1, notes.size());
			assertEquals(7303, notes.get(0).getID());
			// The line has no emblems, so an empty list comes back, not null.
			assertEquals(0, notes.get(0).getAllEmblems().size());
			// The seven-argument form with -1 also finds exactly one line.
			assertEquals(1, pd.getLinesToInvoiceForSalesOrder(null, customer, -1, false, null, null, null).size());
			return null;
		});
	}
}
