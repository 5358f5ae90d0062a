package obvatia.util;

import static obvatia.ServerTestSupport.bean;
import static obvatia.ServerTestSupport.inTransaction;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The report exports of the invoice runs, as the company of the database has them made. */
class SendReportsFromServerTest {

	/** RRA exports the child of a consolidated invoice whose bill-to customer has no consolidated layout. */
	@Test
	void rraExportsChildInvoiceWithoutConsolidatedLayout() throws Exception {
		Path exportDir = Files.createTempDirectory("childinvoices");
		String file = inTransaction(() -> {
			SendReportsFromServer sendReports = bean(SendReportsFromServer.class);
			sendReports.initialize(exportDir.toString(), 0);
			// the company of the database (DATABASESETTINGS.CODE, read at the server start)
			Field company = SendReportsFromServer.class.getDeclaredField("companyShortName");
			company.setAccessible(true);
			company.set(sendReports, "RRA");
			InvoiceHeader child = new InvoiceHeader(108030);
			child.setInvoiceNumber(108030);
			child.setDebtor(new Debtor(108031));
			child.setCustomer(new Customer(108031));
			return sendReports.exportConsolidatedInvoiceChild(child, 1, "EN");
		});
		assertNotNull(file);
	}
}
