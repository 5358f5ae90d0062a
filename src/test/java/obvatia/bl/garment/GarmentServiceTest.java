package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** The totals of a sales order that the sales order invoice lines add up. */
class GarmentServiceTest {

	/** 10 kg at the given delivery term's 2.00 per kg, not at the 0.50 per kg of the order's own term. */
	@Test
	void transportCostsAtTheGivenDeliveryTerm() throws Exception {
		ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, DELIVERYTERMS) values (97301, 97301, 97301)");
		ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, QUANTITYORDERED, UNITWEIGHT) values (97301, 97301, 5, 2)");
		ServerTestSupport.exec("insert into DELIVERYTERMPRICE (DELIVERYTERMS, STARTDATE, MINWEIGHT, UNITPRICE) values (97301, date '2000-01-01', 0, 0.5)");
		ServerTestSupport.exec("insert into DELIVERYTERMPRICE (DELIVERYTERMS, STARTDATE, MINWEIGHT, UNITPRICE) values (97302, date '2000-01-01', 0, 2)");
		GarmentService service = ServerTestSupport.bean(GarmentService.class);

		assertEquals(5.0, ServerTestSupport.inTransaction(() -> service.getSalesOrderTransportCosts(97301, -1L)), 0.001);
		assertEquals(20.0, ServerTestSupport.inTransaction(() -> service.getSalesOrderTransportCosts(97301, 97302)), 0.001);
	}

	/** The emblem discount of one line of an order with two lines is that line's own. */
	@Test
	void emblemDiscountOfOneLine() throws Exception {
		ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER) values (97303, 97303)");
		for (int line = 0; line < 2; line++) {
			ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, QUANTITYORDERED) values (?, 97303, 1)", 97303 + line);
			ServerTestSupport.exec("insert into WORKORDERLINEEMBLEM (WORKORDERLINEEMBLEM_ID, WORKORDERLINE_ID, QUANTITY, DISCOUNTAMOUNT) values (?, ?, 1, ?)",
					97303 + line, 97303 + line, 1.5 + line);
		}
		GarmentService service = ServerTestSupport.bean(GarmentService.class);

		assertEquals(4.0, ServerTestSupport.inTransaction(() -> service.getSalesOrderLinesEmblemTotalDiscount(97303, -1L)), 0.001);
		assertEquals(2.5, ServerTestSupport.inTransaction(() -> service.getSalesOrderLinesEmblemTotalDiscount(97303, 97304)), 0.001);
	}
}
