/*
 * Sets up card customers with charge schedules and open invoices, runs the card-transaction
 * process through the shared run helper, and counts CREDITCARDTRANSACTION rows per invoice. The
 * helper builds a new plant process on each call and calls doProcess inside a plant session and a
 * plant-process transaction. Each test therefore seeds its own rows first and then calls it once.
 */
package obvatia.bl.applicationaccess;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.PlantProcessTransaction;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * For a customer charged daily, the run creates one pending card transaction (origin 8, retry
 * trace = its id) for its open invoice, none for an invoice already taken, and deletes the duplicate
 * pending transactions of a document.
 */
class ProcessCreateCreditCardTransactionsTest {

	/**
	 * Calls doProcess directly with the plant process rather than through a runner. Both tests use
	 * the same process id, 9871.
	 */
	private static void run() throws Exception {
		PlantProcess plantProcess = new PlantProcess(9871);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(9871);
		process.setCode("CREATECREDITCARDTRANS");
		process.setLogFileName("CreateCreditCardTransactions");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));
		ServerTestSupport.inPlantSession(() -> {
			ServerTestSupport.bean(PlantProcessTransaction.class)
					.run(() -> ServerTestSupport.bean(ProcessCreateCreditCardTransactions.class).doProcess(plantProcess));
			return null;
		});
	}

	@Test
	void createsPendingTransactionsAndDeletesDuplicates() throws Exception {
		exec("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (9871, 'BU987', 1)");
		// PAYMENTTYPE 2 is the value the fixed-pay-date test below also gives its card customer,
		// 9875. The charge schedule of TYPE 2 links to this customer.
		exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, PAYMENTTYPE) values (9871, 9871, 'Card customer', 9871, 2)");
		exec("insert into CREDITCARDCHARGESCHEDULE (CREDITCARDCHARGESCHEDULE_ID, TYPE, CUSTOMER_LINK_ID) values (9871, 2, 9871)");
		// Two open invoices of 50 for the same bill-to customer, both dated today, with the
		// invoice number equal to the id.
		for (int id = 9871; id <= 9872; id++) {
			exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, BILLTOCUSTOMER_LINK_ID, PAYTHISAMOUNT)"
					+ " values (?, ?, current_date, 1, 9871, 50)", id, id);
		}
		// Both seeded transactions point at invoice 9872 with status 0. That invoice therefore
		// already has a pending transaction twice over, and this pair is the duplicate the run
		// must reduce.
		for (int id = 9871; id <= 9872; id++) {
			exec("insert into CREDITCARDTRANSACTION (CREDITCARDTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, INVOICEHEADER_ID, STATUS) values (?, 9871, 9872, 0)", id);
		}

		run();

		// Invoice 9871 had no transaction before the run. Exactly one new pending row is expected,
		// with origin 8 and a retry trace equal to its own id as text.
		assertEquals(1, number("select count(*) from CREDITCARDTRANSACTION where INVOICEHEADER_ID = 9871 and STATUS = 0 and ORIGIN = 8"
				+ " and BILLTOCUSTOMER_LINK_ID = 9871 and RETRYTRACE = to_char(CREDITCARDTRANSACTION_ID)"));
		// Invoice 9872 has two rows before the run and one after: no new one is created and one
		// duplicate is deleted.
		assertEquals(1, number("select count(*) from CREDITCARDTRANSACTION where INVOICEHEADER_ID = 9872"));
	}

	/** Fixed pay dates (schedule type 6): a card customer is charged on the plant's card pay date, an ACH customer without ACH dates not. */
	@Test
	void fixedPayDatesDecideTheType6Customers() throws Exception {
		exec("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (9875, 'BU9875', 1)");
		// The fixed pay date is today, has payment type '0' and belongs to plant 1, so today is a
		// card pay date for the plant.
		exec("insert into CREDITCARDFIXEDPAYDATES (CREDITCARDFIXEDPAYDATES_ID, PLANT_ID, PAYMENTDATE, PAYMENTTYPE) values (9875, 1, current_date, '0')");
		// Customer 9875 gets PAYMENTTYPE 2 and 9876 gets 12. Both get a schedule of type 6 and one
		// open invoice, all keyed by the same id.
		for (int id = 9875; id <= 9876; id++) {
			exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, PAYMENTTYPE) values (?, ?, 'Fixed days', 9875, ?)",
					id, id, id == 9875 ? 2 : 12);
			exec("insert into CREDITCARDCHARGESCHEDULE (CREDITCARDCHARGESCHEDULE_ID, TYPE, CUSTOMER_LINK_ID) values (?, 6, ?)", id, id);
			exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, BILLTOCUSTOMER_LINK_ID, PAYTHISAMOUNT)"
					+ " values (?, ?, current_date, 1, ?, 50)", id, id, id);
		}
		run();
		// 9875 is charged on today's fixed date. 9876 has no ACH dates, so no transaction is
		// created for it.
		assertEquals(1, number("select count(*) from CREDITCARDTRANSACTION where INVOICEHEADER_ID = 9875"));
		assertEquals(0, number("select count(*) from CREDITCARDTRANSACTION where INVOICEHEADER_ID = 9876"));
	}
}
