/*
 * Checks the Item Dispense configuration list of plant 1 and the web user's synchronisation before
 * and after the ITEMDISPENSE module is granted. The licence check is run again after every test,
 * so the grant made in one test is followed by a fresh check before the next.
 */
package obvatia.bl.webservices.id;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.ModuleLicenceTest;
import obvatia.dto.id.ItemDispenseConfigurationDTO;
import obvatia.dto.id.ItemDispenseSyncronizeRequestDTO;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.util.ABSCripto;
import obvatia.util.ABSEncryptionFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Item Dispense app receives the configuration of its plant, with the password of its settings screen. */
class ItemDispenseMobileWSTest {

	@AfterEach
	void licenceRefusedAgain() {
		// Replaces whatever ModuleLicenceTest.grant set up with the server's own licence check.
		ServerMgr.getInstance().checkLicense();
	}

	@Test
	void configurationCarriesTheSettingsPassword() throws Exception {
		// Plant 1 is the test plant; only its ID is given.
		List<ItemDispenseConfigurationDTO> config = ServerTestSupport.remote(IItemDispenseMobileWS.class).getConfigurationList(new Plant(1));
		// The test relies on the order: the settings password comes first, with value 1234, and
		// IDASOILEDFLAGREQUIRED comes second.
		assertEquals("SETTINGSPASSWORDIDA", config.get(0).getName());
		assertEquals("1234", config.get(0).getValue());
		assertEquals("IDASOILEDFLAGREQUIRED", config.get(1).getName());
	}

	/**
	 * The web user's synchronisation is refused (WU008) while the licence grants its plant (P1) no ITEMDISPENSE module; with a
	 * licence that grants it, the user gets the wearers employed at the distribution points of its customer.
	 */
	@Test
	void synchronisationWithTheItemDispenseModule() throws Exception {
		IItemDispenseMobileWS itemDispense = ServerTestSupport.remote(IItemDispenseMobileWS.class);
		// The password is stored encrypted with the CURRENT scheme, with the user ID 9871 as
		// second argument, and the scheme name is stored in PASSWORDENCRYPTION.
		ServerTestSupport.exec("insert into WEBUSER (WEBUSER_ID, LOGINNAME, ENCRYPTEDPASSWORD, PASSWORDENCRYPTION, ACTIVE, READONLY, PLANT_ID, LANGUAGE_ID,"
				+ " ITEMDISPENSEINUSE, ITEMDISPENSESIZERULE, ITEMDISPENSEOVERISSUERULE) values (9871, 'IDA9871', ?, ?, 1, 0, 1, 1, 1, 'EXACT', 'NONE')",
				new ABSEncryptionFactory().getABSEncryption(ABSEncryptionFactory.CURRENT).encrypt("ida-secret", 9871), ABSEncryptionFactory.CURRENT);
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ACTIVE) values (9871, 9871, 'Dispense', 1, 'Y')");
		ServerTestSupport.exec("insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, WEBUSER_ID, CUSTOMER_ID) values (9871, 9871, 9871)");
		ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9871, 9871, 1)");
		ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (9871, 9871, 1, 1)");
		// The wearer belongs to customer 9871 and is employed at distribution point 9871, whose
		// department belongs to that customer, which is linked to the user through
		// WEBUSERCUSTOMER.
		ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME) values (9871, 9871, 71, 'Ida Wearer')");
		ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (9871, 9871, 1, 9871)");
		ItemDispenseSyncronizeRequestDTO request = new ItemDispenseSyncronizeRequestDTO();
		request.setWebUserLoginName("IDA9871");
		// The request carries the password as returned by ABSCripto.encryptPassword, not as plain
		// text.
		request.setWebUserPassword(ABSCripto.encryptPassword("ida-secret"));

		// Without the module the same request is answered with WU008.
		assertEquals("WU008", itemDispense.synchronizeData(request).getErrorCode());
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("ITEMDISPENSE", null));
		ItemDispenseWebUserDTO answer = itemDispense.synchronizeData(request);
		assertEquals("OK", answer.getErrorCode());
		// After the grant, the first wearer employment returned is the one inserted above.
		assertEquals(9871, answer.getWearerEmploymentList().get(0).getId());
	}
}
