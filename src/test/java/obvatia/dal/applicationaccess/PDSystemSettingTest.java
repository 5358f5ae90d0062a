/*
 * Inserts one SYSTEMSETTING row for plant 96500 and copies plant 96500's settings to plant 96501
 * through IPDSystemSetting inside a transaction. It then checks that plant 96501 has a committed
 * row with value X.
 */
package obvatia.dal.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** Copying a plant's settings to another plant (ConfigurationMgr.insertSystemSettings). */
class PDSystemSettingTest {

	@Test
	void copiesTheSourcePlantSettings() throws Exception {
		ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE) values ('G2SET96500', 96500, 'General', 'X')");

		ServerTestSupport.inTransaction(() -> {
			// Plant 96500 is the source and 96501 the target.
			ServerTestSupport.bean(IPDSystemSetting.class).insertSystemSettings(96500, 96501, false);
			return null;
		});

		assertEquals(1, ServerTestSupport.number("select count(*) from SYSTEMSETTING where PLANT_ID = 96501 and VALUE = 'X'"));
	}
}
