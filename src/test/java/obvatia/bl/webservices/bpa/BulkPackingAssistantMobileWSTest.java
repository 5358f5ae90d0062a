package obvatia.bl.webservices.bpa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.dto.bpa.request.BPADeliveryDayRequestDTO;
import obvatia.dto.bpa.request.RestMobileDeviceInfoDTO;
import obvatia.dto.bpa.response.BPADeliveryDayDTO;

import org.junit.jupiter.api.Test;

/** MW3: the Bulk Packing Assistant lists the coming delivery days of its plant with their count of route controls. */
class BulkPackingAssistantMobileWSTest {

	@Test
	void deliveryDaysWithOpenNotesOnRouteControls() throws Exception {
		String insert = "insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, ROUTECONTROL_ID, PROCESSBUSINESSUNIT_ID, DELIVERYDATE)"
				+ " values (?, ?, 1, ?, 1, DATE '2999-01-04')";
		ServerTestSupport.exec(insert, 9401, 9401, 9411);
		ServerTestSupport.exec(insert, 9402, 9402, 9411);
		ServerTestSupport.exec(insert, 9403, 9403, 9412);
		BPADeliveryDayRequestDTO request = new BPADeliveryDayRequestDTO();
		request.setRestMobileDeviceInfoDTO(new RestMobileDeviceInfoDTO());
		request.getRestMobileDeviceInfoDTO().setPlantCode("P1");
		List<BPADeliveryDayDTO> days = ServerTestSupport.remote(IBulkPackingAssistantMgr.class).getDeliveryDaysForBPA(request).getDeliveryDayList();
		BPADeliveryDayDTO last = days.get(days.size() - 1);
		assertEquals(java.sql.Date.valueOf("2999-01-04").getTime(), last.getDeliveryDate());
		assertEquals(2, last.getNumberOfRouteControls());
	}
}
