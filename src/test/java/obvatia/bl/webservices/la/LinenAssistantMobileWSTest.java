/*
 * Seeds department 9501 with occupancy 0. It then sends one occupancy transaction of 75 for that
 * department from a device identified by uuid, app code and version, through the remote
 * ILinenAssistantMgr. The test passes only if the call answers OK, OCCUPANCY reads 75 and exactly
 * one APPPERMOBILEDEVICE row matches the uuid and app code.
 */
package obvatia.bl.webservices.la;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.la.LAOccupancyLevelsTransactionDTO;

import org.junit.jupiter.api.Test;

/** The Linen Assistant uploads an occupancy-level transaction; the department takes the level and the device is recorded. */
class LinenAssistantMobileWSTest {

	@Test
	void occupancyLevelTransactionUpdatesTheDepartment() throws Exception {
		ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, OCCUPANCY) values (9501, 1, 9501, 0)");
		LAOccupancyLevelsTransactionDTO transaction = new LAOccupancyLevelsTransactionDTO();
		transaction.setDepartmentID(9501);
		transaction.setOccupationLevel(75);
		DTOMobileDeviceInfo device = new DTOMobileDeviceInfo();
		device.setUuid("LA-9501");
		device.setAppCode("LA");
		device.setAppVersion("1.0");
		// List.of gives an immutable list, so it is copied into an ArrayList and the manager
		// receives a modifiable list.
		String code = ServerTestSupport.remote(ILinenAssistantMgr.class)
				.processOccupationLevelsTransactions(device, new java.util.ArrayList<>(List.of(transaction))).getErrorCode();
		assertEquals("OK", code);
		assertEquals(75, ServerTestSupport.number("select OCCUPANCY from DEPARTMENT where DEPARTMENT_ID = 9501"));
		// The count must be exactly 1, not at least 1, so the device is recorded once for this
		// uuid and app code.
		assertEquals(1, ServerTestSupport.number("select count(*) from APPPERMOBILEDEVICE where DEVICEUID = 'LA-9501' and APPLICATIONCODE = 'LA'"));
	}
}
