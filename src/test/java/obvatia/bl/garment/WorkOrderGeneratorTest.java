/*
 * Builds a customer, a wearer employment and one inventory line that holds fewer pieces than its
 * maximum. It then runs work-order generation twice through the remote manager. The first run must
 * order the missing quantity, with one emblem row for each template line. The second run must
 * order nothing, because the first run's order is now outstanding.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import obvatia.ServerTestSupport;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dto.garment.DTOWoGeneration;
import obvatia.dto.garment.DTOWoReplacement;
import obvatia.util.ABSDateUtils;

import org.junit.jupiter.api.Test;

/**
 * From the client: generating the work orders of a wearer orders what its inventory line lacks (maximum 3,
 * 1 in circulation: 2), with no requested date needed on a date of the employment's department, and the line's emblem
 * template's two lines as the ordered line's emblems (quantity per garment times 2); a second run finds them outstanding
 * and orders nothing.
 */
class WorkOrderGeneratorTest {

	/**
	 * Loads reason code 2, builds the replacement parameters, generates work orders for wearer
	 * 9101, and returns how many work orders were made. The test calls it twice and compares the
	 * counts.
	 */
	private static int generate() throws Exception {
		// loadInfo reads the reason code's fields from the database, so it runs inside a
		// transaction.
		ReasonCode reason = ServerTestSupport.inTransaction(() -> {
			ReasonCode r = new ReasonCode(2);
			ServerTestSupport.bean(IPDReasonCode.class).loadInfo(r);
			return r;
		});
		// The replacement window runs from the current time up to the latest date ABSDateUtils
		// allows.
		DTOWoReplacement dto = new DTOWoReplacement("REF", new Date(System.currentTimeMillis()), ABSDateUtils.getABSMaxDate(), reason, 0, false, false);
		dto.setStockroomID(-1);
		return ServerTestSupport.remote(IGarmentMgr.class).generateWorkOrders(null, new Wearer(9101), -1, dto, new DTOWoGeneration())
				.getWorkOrderList().size();
	}

	@Test
	void ordersWhatTheInventoryLacks() throws Exception {
		// The rows form a chain: customer, wearer, department, distribution point, then
		// employment. Generation reaches the inventory line through this chain.
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ACTIVE) values (9101, 9101, 'Wo Gen', 1, 'Y')");
		ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME) values (9101, 9101, 9101, 'Wo Gen')");
		ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9101, 9101, 1)");
		ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (9101, 9101, 1)");
		ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (9101, 9101, 1, 9101)");
		// The emblem template has two lines, for chest (1 per garment) and sleeve (2 per garment).
		ServerTestSupport.exec("insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CODE, CUSTOMER_ID, RENTEMBLEM) values (94810, 'WOGEN', 9101, 'N')");
		ServerTestSupport.exec("insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, EMBLEMTEMPLATE_ID, EMBLEMTYPE, PLACEMENT, QTYPERGARMENT, EMBROIDERYLETTERING) "
				+ "values (94810, 94810, 1, 'Chest', 1, 'N'), (94811, 94810, 1, 'Sleeve', 2, 'N')");
		// With a maximum of 3 and 1 in circulation, the line lacks 2 pieces. The active window
		// covers the current time, and the line names emblem template 94810.
		ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "MAXINVENTORY, CIRCINVENTORY, DATEACTIVE, DATEINACTIVE, PERSONALIZEDGARMENT, EMBLEMTEMPLATE_ID) values (9101, 9101, 9101, 9101, 9101, 3, 1, DATE '2020-01-01', DATE '2999-01-01', 'Y', 94810)");
		// The product list entry for the customer has a default supplier.
		ServerTestSupport.exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DEFAULTSUPPLIER_ID) "
				+ "values (9101, 9101, 9101, 9101, 9101, DATE '2020-01-01', 9101)");

		assertEquals(1, generate());
		// 3 − 1 = 2 pieces are ordered for product 9101.
		assertEquals(2, ServerTestSupport.number("select sum(WOL.QUANTITYORDERED) from WORKORDERLINE WOL, WORKORDER WO where WO.WORKORDER_ID = WOL.WORKORDER_ID "
				+ "and WO.WEAREREMPLOYMENT_LINK_ID = 9101 and WOL.PRODUCT_ID = 9101"));
		String emblems = "select count(*) from WORKORDERLINEEMBLEM E, WORKORDERLINE WOL, WORKORDER WO where WO.WORKORDER_ID = WOL.WORKORDER_ID "
				+ "and WOL.WORKORDERLINE_ID = E.WORKORDERLINE_ID and WO.WEAREREMPLOYMENT_LINK_ID = 9101 and WOL.EMBLEMTEMPLATE_ID = 94810";
		assertEquals(2, ServerTestSupport.number(emblems));
		// The count is 2 only if both emblem rows carry their placement and quantity: chest is 1
		// per garment × 2 = 2, and sleeve is 2 per garment × 2 = 4.
		assertEquals(2, ServerTestSupport.number(emblems + " and (E.EMBLEMTEMPLATELINE_ID = 94810 and E.QTYREQUESTED = 2 and E.PLACEMENT = 'Chest' "
				+ "or E.EMBLEMTEMPLATELINE_ID = 94811 and E.QTYREQUESTED = 4 and E.PLACEMENT = 'Sleeve')"));
		// The same data run again returns zero work orders.
		assertEquals(0, generate());
	}
}
