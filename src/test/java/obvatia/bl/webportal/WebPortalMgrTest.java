package obvatia.bl.webportal;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static obvatia.ServerTestSupport.remote;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.util.ABSEncryptionFactory;
import obvatia.util.SelectionCriteria;

class WebPortalMgrTest {

	/**
	 * A portal login with a wrong password counts the failure (committed although the login
	 * fails); past the retries only a solved captcha lets the user in, and the right password resets
	 * the count. The user then gets its active customers and the departments it is given. Called as the
	 * web tier calls the manager.
	 */
	@Test
	void portalLoginWithRetriesThenCustomersAndDepartments() throws Exception {
		// The hash uses the same encryption name the row stores in PASSWORDENCRYPTION, so the
		// login can check "Secret-42" against it.
		String hash = new ABSEncryptionFactory().getABSEncryption("PBKDF2SHA512").encrypt("Secret-42", 9960);
		exec("insert into WEBUSER (WEBUSER_ID, LOGINNAME, ENCRYPTEDPASSWORD, PASSWORDENCRYPTION, ACTIVE, FAILEDLOGINS) values (9960, 'portal', ?, 'PBKDF2SHA512', 1, 0)",
				hash);
		exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9961, 9961, 'Portal customer', 'Y')");
		// This customer is linked to the user but inactive ('N'), so it must drop out of the
		// customer list asked for below.
		exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9962, 9962, 'Old customer', 'N')");
		exec("insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, WEBUSER_ID, CUSTOMER_ID) values (9961, 9960, 9961)");
		exec("insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, WEBUSER_ID, CUSTOMER_ID) values (9962, 9960, 9962)");
		exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (9961, 9961, 1, 1)");
		exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (9962, 9961, 2, 1)");
		// Only department 9962 is given to the user, although department 9961 of the same customer
		// is active too.
		exec("insert into WEBUSERDEPARTMENT (WEBUSERCUSTOMER_ID, DEPARTMENT_ID) values (9961, 9962)");
		IWebPortalMgr mgr = remote(IWebPortalMgr.class);

		// A wrong password fails the login, yet FAILEDLOGINS must read 1 afterwards: the count
		// stays written although the call ends in an exception.
		assertThrows(ExhaustedResultSetException.class, () -> mgr.getWEBUserByLoginInfo("portal", "wrong", 1, false));
		assertEquals(1, number("select FAILEDLOGINS from WEBUSER where WEBUSER_ID = 9960"));
		// After this single failure, even the right password is refused until a captcha is solved.
		ExhaustedResultSetException blocked = assertThrows(ExhaustedResultSetException.class,
				() -> mgr.getWEBUserByLoginInfo("portal", "Secret-42", 1, false));
		assertEquals("MAXRETRIESREACHED", blocked.getMessage());
		// The last argument true stands for a solved captcha; the login then succeeds and
		// FAILEDLOGINS goes back to 0.
		WEBUser user = mgr.getWEBUserByLoginInfo("portal", "Secret-42", 1, true);
		assertEquals(9960, user.getID());
		assertEquals(0, number("select FAILEDLOGINS from WEBUSER where WEBUSER_ID = 9960"));

		// With true, the inactive customer 9962 is left out, so only 9961 comes back.
		List<Customer> customers = mgr.getAllCustomersForWEBPortalUser(9960, true);
		assertEquals(1, customers.size());
		assertEquals(9961, customers.get(0).getID());
		List<Department> departments = mgr.getAllDepartmentsPerWEBCustomer(9960, 9961);
		assertEquals(1, departments.size());
		assertEquals(9962, departments.get(0).getID());
	}

	/** The consignment notes the portal lists for a customer are that customer's. */
	@Test
	void consignmentNotesOfTheCustomer() throws Exception {
		exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (9971, 9971, 'Noted customer', 'Y', 1)");
		exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (9972, 9972, 'Other customer', 'Y', 1)");
		// Both notes are dated today, so only the customer tells them apart.
		exec("insert into CONSIGNMENTNOTE (CONSIGNMENTNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYDATE) values (9971, 9971, 9971, CURRENT_DATE)");
		exec("insert into CONSIGNMENTNOTE (CONSIGNMENTNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYDATE) values (9972, 9972, 9972, CURRENT_DATE)");

		List<ConsignmentNote> notes = remote(IWebPortalMgr.class).getConsignmentNotesForWeb(new SelectionCriteria(), 9971);

		assertEquals(1, notes.size());
		assertEquals(9971, notes.get(0).getID());
	}

	/** A password reset for an address that is only a part of the user's stored address is refused; no token is made. */
	@Test
	void passwordResetForAPartOfTheStoredAddressIsRefused() throws Exception {
		exec("insert into WEBUSER (WEBUSER_ID, LOGINNAME, EMAILADDRESS, ACTIVE, FAILEDLOGINS) values (95100, 'reset95100', 'anna.berg@example.com', 1, 0)");

		assertEquals(1, remote(IWebPortalMgr.class).generateResetPasswordMail("reset95100", "berg@example.com", "http://portal/reset", "tok95100"));
		assertEquals(0, number("select count(*) from WEBUSERRESETPASSWORD where WEBUSERRESETPASSWORD_ID = 95100"));
	}
}
