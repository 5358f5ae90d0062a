package obvatia.bl.pwb;

import static obvatia.ServerTestSupport.exec;

/** Rows for the ORS and residential (PWB) tests, written straight into the started server's database. */
public final class PwbTestData {

	private PwbTestData() {
	}

	/** A resident client of a customer with a residential item (status, stay) assigned to a product. */
	public static void residentWithItem(long customerID, long clientID, long itemID, String idCode, long productID, long statusID)
			throws Exception {
		// merge lets several items share one customer, client or product. The customer number
		// equals the id.
		exec("merge into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) key (CUSTOMER_ID) values (?, ?, 'Care home')", customerID, customerID);
		exec("merge into PRODUCT (PRODUCT_ID, CODE) key (PRODUCT_ID) values (?, ?)", productID, "P" + productID);
		exec("merge into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME) key (CLIENT_ID) values (?, ?, ?, 'Resident')", clientID, clientID,
				customerID);
		exec("merge into CLIENTRESIDENT (CLIENT_ID) key (CLIENT_ID) values (?)", clientID);
		// The item always gets stay 4 and business unit 0. Tests that need the session's unit
		// update it afterwards.
		exec("insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, CLIENT_ID, STATUS_ID, STAY_ID, PRIMARYID, BUSINESSUNIT_ID)"
				+ " values (?, ?, ?, 4, ?, 0)", itemID, clientID, statusID, idCode);
		// The product link starts at 0 washes.
		exec("insert into UNIQUERESIDENTIALITEMPRODUCT (UNIQUERESIDENTIALITEM_ID, PRODUCT_ID, NUMBEROFWASHES) values (?, ?, 0)", itemID, productID);
	}
}
