package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDWearerInventoryCredit;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.Test;

/**
 * The transfer of a customer to another invoice business unit and the inactivation of the customers of a number
 * range change data in a definitive run only, after their checks.
 */
class TransferCustomerProceduresTest {

	private static BusinessUnit bu(long id) {
		BusinessUnit bu = new BusinessUnit(id);
		bu.setPlant(new Plant(1));
		return bu;
	}

	private static void customer(long id) throws Exception {
		CustomerTestData.customerWithPoint(id);
		ServerTestSupport.exec("merge into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, FACTORYDESCRIPTION, INVOICEFREQUENCYNUMBER) key (INVOICEFREQUENCY_ID) values (9800, 'Weekly', 1)");
		ServerTestSupport.exec("update CUSTOMER set INVOICEFREQUENCY_ID = 9800, DEFAULTINVOICEBUSINESSUNIT_ID = 1 where CUSTOMER_ID = ?", id);
		ServerTestSupport.exec("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, CUTOFFDATE)"
				+ " values (?, ?, 1, 1, 1, ?)", id, id, CustomerTestData.daysFromToday(0));
	}

	/** The invoice BU of the customer's activities and the customer's default invoice BU move to the new BU. */
	@Test
	void transfersTheCustomerToTheInvoiceBusinessUnitInADefinitiveRunOnly() throws Exception {
		customer(9802);
		ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPDIRAXAPTA', 1, ?, 'S', 'Y')",
				Files.createTempDirectory("axapta").toString());
		AppServer.getInstance().buildSystemSettingsList();

		for (boolean testRun : new boolean[] { true, false }) {
			boolean transferred = ServerTestSupport.remote(ICustomerMgr.class).transferCustomer(null, new Customer(9802), bu(1), bu(2), null, false,
					testRun);
			assertTrue(transferred);
			assertEquals(testRun ? 1 : 2, ServerTestSupport.number("select INVOICEBUSINESSUNIT_ID from CUSTOMERACTIVITIES where CUSTOMER_ID = 9802"));
		}
		assertEquals(2, ServerTestSupport.number("select DEFAULTINVOICEBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = 9802"));
	}

	/** A credit of a wearer's inventory, put in through its delegate and not credited yet, stops the transfer. */
	@Test
	void notCreditedWearerInventoryCreditStopsTheTransfer() throws Exception {
		customer(9803);
		ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (9803, 9803, 31)");
		ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (9803, 9803, 1)");
		ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (9803, 9803)");
		WearerInventoryCredit credit = new WearerInventoryCredit();
		credit.setAmount(12.5);
		credit.setQuantity(1);
		credit.setReturnDate(CustomerTestData.daysFromToday(-1));
		credit.setWearerInventory(new WearerInventory(9803));
		ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDWearerInventoryCredit.class).create(credit));
		// as the transfer's check reads them: the wearer number and the credit
		ArrayList<?> open = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDWearerInventoryCredit.class)
				.getNotCreditedWearerInventoryCredits(9803));
		assertEquals(31L, ((ArrayList<?>) open.get(0)).get(0));

		assertFalse(ServerTestSupport.remote(ICustomerMgr.class).transferCustomer(null, new Customer(9803), bu(1), bu(2), null, false, false));
		assertEquals(1, ServerTestSupport.number("select INVOICEBUSINESSUNIT_ID from CUSTOMERACTIVITIES where CUSTOMER_ID = 9803"));
	}

	/** Only the active customers of the range and of the session's business unit are set inactive. */
	@Test
	void inactivatesTheCustomersOfTheRangeInADefinitiveRunOnly() throws Exception {
		customer(9800);
		customer(9801);

		for (boolean testRun : new boolean[] { true, false }) {
			// the login's session is of business unit 1
			ServerTestSupport.remote(ICustomerMgr.class).inactivateCustomers(null, 9800, 9800, new SelectionCriteria(), testRun);
			assertEquals(testRun ? 1 : 0, ServerTestSupport.number("select count(*) from CUSTOMER where CUSTOMER_ID = 9800 and ACTIVE = 'Y'"));
		}
		assertEquals(1, ServerTestSupport.number("select count(*) from CUSTOMER where CUSTOMER_ID = 9801 and ACTIVE = 'Y'"));
	}
}
