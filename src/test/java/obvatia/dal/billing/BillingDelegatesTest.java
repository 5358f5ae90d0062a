package obvatia.dal.billing;

import static obvatia.ServerTestSupport.bean;
import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.inTransaction;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.Test;

/** Reads and writes of the billing delegates: a row is found by its whole key and a store binds its placeholders. */
class BillingDelegatesTest {

	@Test
	void weeklyChargeIsBilledAlreadyOnlyOnTheSameCustomersInvoices() throws Exception {
		Date today = new Date(System.currentTimeMillis());
		exec("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE) values (97000, 'SC97000')");
		exec("insert into INVOICEHEADER (INVOICEHEADER_ID, DELTOCUSTOMER_LINK_ID) values (97000, 97000), (97001, 97001), (97002, 97001)");
		exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, SPECIALCHARGE_ID, TRANSACTIONDATE) values (97000, 97001, 97000, ?)", today);
		IPDInvoiceLine pd = bean(IPDInvoiceLine.class);
		assertEquals(false, inTransaction(() -> pd.isWeeklySpecialChargeAlreadyBilled(97000, "SC97000", today, today)));
		assertEquals(true, inTransaction(() -> pd.isWeeklySpecialChargeAlreadyBilled(97002, "SC97000", today, today)));
	}
}
