/*
 * Seeds three sales history lines of one customer: one open before the invoice date, one already
 * invoiced, and one after the date. It reads the lines to invoice and then stamps them with a new
 * invoice. A single query then reads each line's invoice id.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.GarmentTestData;

import org.junit.jupiter.api.Test;

/**
 * The sales invoices take the customer's sold garments not yet invoiced up to the invoice date,
 * and stamp them with the invoice; a garment already invoiced keeps its invoice.
 */
class PDGarmentSalesHistoryTest {

	@Test
	void invoicesOnlyTheLinesNotYetInvoiced() throws Exception {
		// 8951 is sold on Jan 5 and not invoiced, so it is the only line expected to invoice.
		ServerTestSupport.exec("insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, CUSTOMER_LINK_ID, SALESDATE, QUANTITY) values (8951, 8951, DATE '2026-01-05', 1)");
		// 8952 already carries invoice 5.
		ServerTestSupport.exec("insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, CUSTOMER_LINK_ID, SALESDATE, QUANTITY, INVOICEHEADER_ID) "
				+ "values (8952, 8951, DATE '2026-01-06', 1, 5)");
		// 8953 is dated Mar 1, after the Jan 31 invoice date, so it is not picked.
		ServerTestSupport.exec("insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, CUSTOMER_LINK_ID, SALESDATE, QUANTITY) values (8953, 8951, DATE '2026-03-01', 1)");

		List<GarmentSalesHistory> toInvoice = new ArrayList<>();
		ServerTestSupport.inTransaction(() -> {
			IPDGarmentSalesHistory pd = ServerTestSupport.bean(IPDGarmentSalesHistory.class);
			// The first argument is null, and the invoice date is Jan 31.
			toInvoice.addAll(pd.getLinesToInvoice(null, new Customer(8951), Date.valueOf("2026-01-31")));
			List<GarmentSalesHistory> all = new ArrayList<>(toInvoice);
			// 8952 is added on purpose to the list being stamped, to show it keeps invoice 5.
			all.add(new GarmentSalesHistory(8952));
			pd.setLinesToInvoiced(all, new InvoiceHeader(8959));
			return null;
		});

		assertEquals(1, toInvoice.size());
		// The trace reads 8951 with the new invoice 8959, 8952 with its old 5, and 8953 with
		// nothing after the colon, that is, no invoice.
		assertEquals("8951:8959 8952:5 8953:", GarmentTestData.string("select listagg(GARMENTSALESHISTORY_ID || ':' || INVOICEHEADER_ID, ' ') "
				+ "within group (order by GARMENTSALESHISTORY_ID) from GARMENTSALESHISTORY where CUSTOMER_LINK_ID = 8951"));
	}
}
