/*
 * Tests the order form printing of CustomerMgr end to end. Each test seeds customer, route, route
 * control, stop and weighing category rows with direct SQL, calls the manager through its remote
 * proxy, then reads the files the server wrote. The first test checks the print file and the
 * per-stop XML export, and the second checks how long texts go onto a second line.
 */
package obvatia.bl.customer;

import static obvatia.ServerTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.bl.session.AppServer;
import obvatia.util.ABSFolders;

import org.junit.jupiter.api.Test;

/**
 * Printing the order forms, as the client starts it (CustomerMgr through RemoteBridge, a session on WS1 of plant P1, whose
 * language the forms are printed in): the order forms of a route control print a page per stop whose
 * customer has weighing categories, as one text print file (print jobs folder, then PRINTBATCHPATH) and
 * as one XML file per stop in EXPDIRXMLORDERFORM.
 */
class PrintOrderFormTest {

	/**
	 * One stop whose customer has a weighing category must give one print file and one XML file,
	 * both naming the category code.
	 */
	@Test
	void printsTheOrderFormsOfTheRouteControl() throws Exception {
		CustomerTestData.customerWithPoint(9750);
		exec("insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY) values (9750, 'Main street 1', '1000', 'Town')");
		exec("update CUSTOMER set VISITADDRESS_ID = 9750, LEGACYCUSTOMERNUMBER = 'L9750' where CUSTOMER_ID = 9750");
		exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DESCRIPTION) values (9750, 1, 50, 'Van 50')");
		exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE) values (9750, 1, 9750, ?)", CustomerTestData.daysFromToday(0));
		exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER, STATUS) values (9750, 9750, 9750, 1, 1)");
		exec("insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE) values (9750, 'WC50')");
		exec("insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID) values (9750, 9750, 9750)");
		// The XML export writes into the directory named by EXPDIRXMLORDERFORM for plant 1, so a
		// fresh temporary directory lets the test count exactly the files of this run. The
		// settings list is rebuilt after the insert so the server sees the new row.
		File xmlDir = Files.createTempDirectory("orderform").toFile();
		exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPDIRXMLORDERFORM', 1, ?, 'S', 'Y')", xmlDir.getPath());
		AppServer.getInstance().buildSystemSettingsList();
		// the plant's print jobs folder of the install
		File printJobs = new File(ABSFolders.getInstance().getPrintJobsFolder("P1"));
		// listFiles below returns null, not an empty array, for a folder that does not exist, so
		// the folder is created first.
		printJobs.mkdirs();

		// Only the ids, route number and driving date are set on the objects handed to the
		// manager.
		Route route = new Route(9750);
		route.setRouteNumber(50);
		RouteControl rc = new RouteControl(9750);
		rc.setRoute(route);
		rc.setDrivingDate(CustomerTestData.daysFromToday(0));
		ArrayList<RouteControl> routeControls = new ArrayList<>(List.of(rc));
		ICustomerMgr customerMgr = ServerTestSupport.remote(ICustomerMgr.class);
		// Printing and XML export are two separate calls on the same route control list, and only
		// the second takes a printer name.
		customerMgr.printOrderFormReportsForRouteControls(routeControls);
		customerMgr.exportOrderFormReportsToXML(routeControls, "Printer 1");

		// Only names starting with OrderForm and ending in .TXT are counted, so other files in the
		// shared print jobs folder do not disturb the count.
		File[] texts = printJobs.listFiles((d, n) -> n.startsWith("OrderForm") && n.endsWith(".TXT"));
		assertEquals(1, texts.length);
		String text = Files.readString(texts[0].toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
		assertTrue(text.contains("Customer 9750") && text.contains("WC50"));
		File[] xmls = xmlDir.listFiles((d, n) -> n.endsWith(".XML"));
		assertEquals(1, xmls.length);
		assertTrue(Files.readString(xmls[0].toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).contains("WC50"));
	}

	/** A product text or an instruction line longer than the 33 characters of its column goes on with a second line. */
	@Test
	void printsTheRestOfALongProductTextAndInstructionOnASecondLine() throws Exception {
		CustomerTestData.customerWithPoint(117100);
		exec("insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY) values (117100, 'Main street 2', '1000', 'Town')");
		exec("update CUSTOMER set VISITADDRESS_ID = 117100 where CUSTOMER_ID = 117100");
		// The description alone is 34 characters, one more than the 33-character column holds, so
		// part of it must go to a second line.
		exec("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, CODE, DESCRIPTION) values (117100, 1, 'P117100', 'Long sleeved work jacket navy blue')");
		exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (117100, 117100, 117100)");
		exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER) values (117100, 1, 171)");
		// The instruction is 54 characters. Cut at 33, its first line ends with "Ring the bell at
		// the back door an" and "d wait for the porter" goes to the second line, which is what the
		// last assert checks.
		exec("insert into ROUTESTOP (ROUTESTOP_ID, CUSTOMER_ID, ROUTE_ID, STOPNUMBER, ROUTLISTINSTRUCTIONS) values (117100, 117100, 117100, 1, ?)",
				"Ring the bell at the back door and wait for the porter");
		exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE) values (117100, 1, 117100, ?)", CustomerTestData.daysFromToday(0));
		exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, ROUTESTOP_ID, STOPNUMBER, STATUS) values (117100, 117100, 117100, 117100, 1, 1)");
		exec("insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE) values (117100, 'WC171')");
		exec("insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID) values (117100, 117100, 117100)");
		new File(ABSFolders.getInstance().getPrintJobsFolder("P1")).mkdirs();

		Route route = new Route(117100);
		route.setRouteNumber(171);
		RouteControl rc = new RouteControl(117100);
		rc.setRoute(route);
		rc.setDrivingDate(CustomerTestData.daysFromToday(0));
		ServerTestSupport.remote(ICustomerMgr.class).printOrderFormReportsForRouteControls(new ArrayList<>(List.of(rc)));

		// The file name is fixed and ends in the session's workstation, WS1, so this test reads it
		// directly instead of listing the folder.
		String text = Files.readString(new File(ABSFolders.getInstance().getPrintJobsFolder("P1"), "OrderForm_WS1.TXT").toPath(),
				java.nio.charset.StandardCharsets.ISO_8859_1);
		// The whole text is passed as the failure message so a failing run shows how the lines
		// were cut.
		assertTrue(text.contains("P117100 Long sleeved work jacket") && text.contains("navy blue"), text);
		assertTrue(text.contains("Ring the bell at the back door an") && text.contains("d wait for the porter"), text);
	}
}
