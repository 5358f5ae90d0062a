/*
 * Checks two steps of stock reservation: choosing the purchase stockroom among candidates, and
 * reserving a work order line. The second test follows the reservation from
 * WORKORDERLINERESERVATION through STOCKRESERVATIONPERGRADE to STOCKDEFINITIONPERITEM. This shows
 * that a customer-owned order lands on the customer-owned stock of its customer.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The stockroom to purchase into is the order's processing stockroom when it is among the candidates; a
 * line is reserved on the stock definition of its order's ownership.
 */
class ReserveProductSizeGradeOnStockTest {

	@Test
	void processingStockroomAmongTheCandidatesWinsOverPriority() throws Exception {
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID, PRIORITY) values (99001, 'RP1', 99001, 2)");
		// The two stockrooms share their managing unit and differ only in priority, so the result
		// shows that the processing stockroom 99001, not the priority, decides.
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID, PRIORITY) values (99002, 'RP2', 99001, 1)");
		ArrayList<StockRoom> candidates = new ArrayList<>(List.of(new StockRoom(99001), new StockRoom(99002)));
		StockRoom sr = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(ReserveProductSizeGradeOnStock.class)
				.getPurchaseStockroomForReservation(candidates, false, 99001, true, 99001));
		assertEquals(99001, sr.getID());
	}

	/** A line of a customer-owned order is reserved on the customer-owned stock of the order's customer. */
	@Test
	void customerOwnedOrderIsReservedOnItsCustomersStock() throws Exception {
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE) values (99011, 'RP11')");
		WorkOrder wo = new WorkOrder(99011);
		wo.setProcessingStockRoom(new StockRoom(99011));
		wo.setCustomerOwned(true);
		wo.setCustomer(new Customer(99011));
		WorkOrderLine wol = new WorkOrderLine(99011);
		wol.setProduct(new Product(99011));
		wol.setSizeDefinition(new SizeDefinition(99011));
		// The line asks for 3 pieces of grade 1 and is reserved under an order that is customer
		// owned and has customer 99011.
		wol.setRequestedGrade(new QualityGrade(1));
		wol.setQuantityOrdered(3);
		ServerTestSupport.inTransaction(() -> {
			ServerTestSupport.bean(ReserveProductSizeGradeOnStock.class).makeWorkOrderLineReservation(wol, wo, false);
			return null;
		});

		// The join checks that the line's reservation sits on a stock definition that is customer
		// owned and belongs to customer 99011.
		assertEquals(99011, ServerTestSupport.number("select SDI.CUSTOMER_ID from WORKORDERLINERESERVATION WOLR, STOCKRESERVATIONPERGRADE SRG, "
				+ "STOCKDEFINITIONPERITEM SDI where WOLR.WORKORDERLINE_ID = 99011 and SRG.STOCKRESERVATIONPERGRADE_ID = WOLR.STOCKRESERVATIONPERGRADE_ID "
				+ "and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SDI.CUSTOMEROWNED = 'Y'"));
	}
}
