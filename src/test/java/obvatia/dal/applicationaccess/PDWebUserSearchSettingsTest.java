/*
 * Checks that getCollection of the web-user search-settings delegate returns only the rows that
 * match every condition of a SelectionCriteria. Of two rows for one web user, only the one on the
 * orders page is returned.
 */
package obvatia.dal.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.WebUserSearchSettings;
import obvatia.util.SelectionCriteria;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The saved search values of web users, selected by criteria. */
class PDWebUserSearchSettingsTest {

	@Test
	void collectionHoldsTheRowsOfTheCriteria() throws Exception {
		ServerTestSupport.exec("insert into WEBUSER (WEBUSER_ID, LOGINNAME) values (110010, 'searchuser')");
		ServerTestSupport.exec("insert into WEBUSERSEARCHSETTINGS (WEBUSERSEARCHSETTINGS_ID, WEBUSER_ID, PAGE, PROPERTY, VALUE) values (110010, 110010, 'orders', 'status', 'open')");
		ServerTestSupport.exec("insert into WEBUSERSEARCHSETTINGS (WEBUSERSEARCHSETTINGS_ID, WEBUSER_ID, PAGE, PROPERTY, VALUE) values (110011, 110010, 'invoices', 'status', 'paid')");
		SelectionCriteria sc = new SelectionCriteria();
		// The id is given as a Long, and the two conditions are joined by AND, so the same user's
		// row on the invoices page is left out.
		sc.addCondition("WEBUSER_ID", SelectionCriteria.EQUAL, Long.valueOf(110010), SelectionCriteria.AND);
		sc.addCondition("PAGE", SelectionCriteria.EQUAL, "orders", SelectionCriteria.AND);

		List<WebUserSearchSettings> found = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDWebUserSearchSettings.class).getCollection(sc));

		assertEquals(1, found.size());
		assertEquals("open", found.get(0).getValue());
	}
}
