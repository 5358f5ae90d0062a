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

	/** The invoice runs ask by their invoice business unit, which needs not be the one that processed the status quo. */
	@Test
	void theLastStatusQuoOfAnInvoiceBusinessUnit() throws Exception {
		ServerTestSupport.exec("insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, YEAR, WEEK, STATUSQUODATE, STATUSQUOTYPE, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID)"
				+ " values (118001, 2026, 33, ?, 7, 1, 118002)", Date.valueOf("2026-08-14"));
		StatusQuoHeader last = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDStatusQuoHeader.class)
				.getLastSQForSQType(7, 118002L, Date.valueOf("2026-08-10"), Date.valueOf("2026-08-16"), null));
		assertEquals(118001L, last == null ? -1 : last.getID());
	}
}
