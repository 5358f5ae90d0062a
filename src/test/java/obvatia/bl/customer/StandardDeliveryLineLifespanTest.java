package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.PDStandardDeliveryLine;
import obvatia.exceptions.LifeSpanException;

import org.junit.jupiter.api.Test;

/**
 * The lifespan rule the web-service and renewal jobs rest on: a standard delivery line may not
 * overlap another line of the same product line at the same point; a change stored as history
 * ends the old line on the day of the change and starts the new one there.
 */
class StandardDeliveryLineLifespanTest {

	@Test
	void overlappingLinesAreRefusedAndChangesKeepHistory() throws Exception {
		CustomerTestData.customerWithPoint(9700);
		ServerTestSupport.exec("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE)"
				+ " values (9700, 9700, 9700, ?)", CustomerTestData.daysFromToday(-30));

		ServerTestSupport.inTransaction(() -> {
			IPDStandardDeliveryLine pd = ServerTestSupport.bean(PDStandardDeliveryLine.class);
			StandardDeliveryLine overlapping = new StandardDeliveryLine();
			overlapping.setProductListPerCustomerID(9700);
			overlapping.setProductListPerDistrPoint(new ProductListPerDistributionPoint(9700));
			// Starting 10 days back falls inside the open span of the same product list and point,
			// which checkLifespan has to refuse.
			overlapping.setDateActive(CustomerTestData.daysFromToday(-10));
			assertThrows(LifeSpanException.class, () -> pd.checkLifespan(overlapping));

			StandardDeliveryLine changed = new StandardDeliveryLine(9700);
			pd.load(changed);
			changed.setFixedRentQuantity(8);
			// The last argument stores the change as history, which the two counts below check.
			pd.storeStandardDeliveryLine(changed, CustomerTestData.daysFromToday(0), true);
			return null;
		});

		assertEquals(1, ServerTestSupport.number("select count(*) from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = 9700 and DATEINACTIVE = ?",
				CustomerTestData.daysFromToday(0)));
		// The new line is found through the customer list, not by id, because the row with id 9700
		// is the old one, now ended today.
		assertEquals(1, ServerTestSupport.number("select count(*) from STANDARDDELIVERYLINE where PRODUCTLISTPERCUSTOMER_ID = 9700 and DATEACTIVE = ?"
				+ " and FIXEDRENTQUANTITY = 8 and DATEINACTIVE is null", CustomerTestData.daysFromToday(0)));
	}
}
