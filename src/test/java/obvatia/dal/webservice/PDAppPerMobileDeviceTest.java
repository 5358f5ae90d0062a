/*
 * Registers one mobile app install through the persistence delegate, then checks that the lookup
 * by device UID and app code finds it and that loadInfo fills a row by its ID.
 */
package obvatia.dal.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.webservice.AppPerMobileDevice;

/** A mobile app registers its device once; the device UID and app code find the row again. */
class PDAppPerMobileDeviceTest {

	@Test
	void deviceIsFoundByUidAndAppCode() throws Exception {
		ServerTestSupport.inTransaction(() -> {
			IPDAppPerMobileDevice pd = ServerTestSupport.bean(IPDAppPerMobileDevice.class);
			// The lookup returns -1 when no row matches, so the UID must not exist before the
			// insert.
			assertEquals(-1L, pd.getIdForDeviceUUIDAndAppCode("uid-70", "LA"));
			AppPerMobileDevice d = new AppPerMobileDevice();
			d.setDeviceUID("uid-70");
			d.setApplicationCode("LA");
			d.setApplicationVersion("3.1");
			d.setWebUser(new WEBUser(12));
			d.setLastDateSeen(Date.valueOf("2026-12-01"));
			long id = pd.create(d);
			assertEquals(id, pd.getIdForDeviceUUIDAndAppCode("uid-70", "LA"));
			// The same device UID with another app code gives -1, because the lookup needs both to
			// match.
			assertEquals(-1L, pd.getIdForDeviceUUIDAndAppCode("uid-70", "PA"));

			AppPerMobileDevice loaded = new AppPerMobileDevice(id);
			pd.loadInfo(loaded);
			assertEquals("3.1", loaded.getApplicationVersion());
			assertEquals(12, loaded.getWebUser().getID());
			return null;
		});
	}
}
