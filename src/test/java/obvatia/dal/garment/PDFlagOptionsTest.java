package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** Flag options filled for the dialogs of a flag type: a repeated fill adds only the missing dialogs. */
class PDFlagOptionsTest {

	@Test
	void repeatedFillAddsMissingDialogsAndKeepsTheTransactionsWork() throws Exception {
		ServerTestSupport.exec("insert into DIALOGS (DIALOG_ID, CODE, RESIDENTIALITEMSCAN) values (107001, 'FLAGFILL1', 'Y'), (107002, 'FLAGFILL2', 'Y')");
		ServerTestSupport.exec("insert into FLAGOPTIONS (FLAG_ID, DIALOG_ID, SHOW) values (107000, 107001, 'Y')");

		ServerTestSupport.inTransaction(() -> {
			IPDFlagOptions pdFlagOptions = ServerTestSupport.bean(IPDFlagOptions.class);
			pdFlagOptions.fillTable(107003, (short) 4);
			pdFlagOptions.fillTable(107000, (short) 4);
			return null;
		});

		assertEquals(2, ServerTestSupport.number("select count(*) from FLAGOPTIONS where FLAG_ID = 107003"));
		assertEquals(2, ServerTestSupport.number("select count(*) from FLAGOPTIONS where FLAG_ID = 107000"));
		// the row there was keeps its options
		assertEquals(1, ServerTestSupport.number("select count(*) from FLAGOPTIONS where FLAG_ID = 107000 and DIALOG_ID = 107001 and SHOW = 'Y'"));
	}
}
