package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.StatusQuoHeader;

import java.sql.Date;

import org.junit.jupiter.api.Test;

/** A status quo header is found again by its type, as the invoice runs look up the last status quo. */
class PDStatusQuoHeaderTest {

	@Test
	void createdHeaderIsTheLastOfItsType() throws Exception {
		StatusQuoHeader sq = new StatusQuoHeader();
		sq.setYear(2026);
		sq.setWeek(23);
		sq.setStatusQuoDate(Date.valueOf("2026-06-05"));
		sq.setStatusQuoType(7);
		long id = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDStatusQuoHeader.class).create(sq));

		StatusQuoHeader last = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDStatusQuoHeader.class)
				.getLastSQForSQType(7, -1L, Date.valueOf("2026-06-01"), Date.valueOf("2026-06-07"), null));
		assertEquals(id, last.getID());
		assertEquals(23, last.getWeek());
	}
}
