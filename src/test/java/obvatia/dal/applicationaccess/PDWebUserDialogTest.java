/*
 * Seeds a web user, an active and an inactive menu group, a licensed and an unlicensed dialog, and
 * three menu links, then loads the menu of user 9851 through IPDWebUserDialog inside a
 * transaction. Only groups 9851 and 9852 are examined, so menu rows already in the shared database
 * do not change the counts.
 */
package obvatia.dal.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.WebMenuGroup;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The web-portal menu (WebPortalMgr.getWebMenuDialogs): a web user gets the active
 * groups with their active, licensed dialogs in sequence order; an inactive group is left out.
 */
class PDWebUserDialogTest {

	@Test
	void menuHoldsActiveGroupsWithTheirOpenDialogs() throws Exception {
		ServerTestSupport.exec("insert into WEBUSER (WEBUSER_ID, LOGINNAME) values (9851, 'menuuser')");
		ServerTestSupport.exec("insert into WEBMENUGROUP (WEBMENUGROUP_ID, SEQUENCENUMBER, FACTORYDESCRIPTION, ACTIVE) values (9851, 1, 'Orders', 'Y')");
		ServerTestSupport.exec("insert into WEBMENUGROUP (WEBMENUGROUP_ID, SEQUENCENUMBER, FACTORYDESCRIPTION, ACTIVE) values (9852, 2, 'Old', 'N')");
		ServerTestSupport.exec("insert into DIALOGS (DIALOG_ID, CODE, ACTIVE, LICENSED) values (9851, 'WEBORDERS', 'Y', 'Y')");
		ServerTestSupport.exec("insert into DIALOGS (DIALOG_ID, CODE, ACTIVE, LICENSED) values (9852, 'WEBUNLICENSED', 'Y', 'N')");
		ServerTestSupport.exec("insert into WEBMENUDIALOG (WEBMENUDIALOG_ID, SEQUENCENUMBER, WEBMENUGROUP_ID, DIALOG_ID) values (9851, 1, 9851, 9851)");
		ServerTestSupport.exec("insert into WEBMENUDIALOG (WEBMENUDIALOG_ID, SEQUENCENUMBER, WEBMENUGROUP_ID, DIALOG_ID) values (9852, 2, 9851, 9852)");
		// Dialog 9851 is also linked to inactive group 9852, so that group would show up with an
		// active, licensed dialog if inactive groups were not left out.
		ServerTestSupport.exec("insert into WEBMENUDIALOG (WEBMENUDIALOG_ID, SEQUENCENUMBER, WEBMENUGROUP_ID, DIALOG_ID) values (9853, 1, 9852, 9851)");

		List<WebMenuGroup> menu = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDWebUserDialog.class).getWebMenuDialogs(9851));

		// Expected result: only group 9851 remains, holding only WEBORDERS. WEBUNLICENSED drops
		// out as unlicensed, and group 9852 drops out as inactive.
		List<WebMenuGroup> mine = menu.stream().filter(g -> g.getID() >= 9851 && g.getID() <= 9852).toList();
		assertEquals(1, mine.size());
		assertEquals(1, mine.get(0).getAllMenuDialogs().size());
		assertEquals("WEBORDERS", mine.get(0).getAllMenuDialogs().get(0).getDialog().getCode());
	}
}
