/*
 * Checks that the remote product manager's fillAuxiliaryStatus rewrites the AUXILIARYSTATUS of
 * packing-note lines from the status of their packing note, in both directions.
 */
package obvatia.bl.product;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.util.ProxyCallbackProgressListener;

class ProductProcessorTest {

	/**
	 * Before products are converted, the auxiliary status marks the lines still open: lines of
	 * packing notes with status PN 10/20 get 1, other lines 0.
	 */
	@Test
	void fillsTheAuxiliaryStatusOfOpenPackingNoteLines() throws Exception {
		exec("insert into PACKINGNOTE (PACKINGNOTE_ID, STATUS_ID) values (9411, 1)");
		exec("insert into PACKINGNOTE (PACKINGNOTE_ID, STATUS_ID) values (9412, 3)");
		exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, AUXILIARYSTATUS) values (9411, 9411, 0)");
		exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, AUXILIARYSTATUS) values (9412, 9412, 1)");

		// fillAuxiliaryStatus is called with null for its only argument.
		ServerTestSupport.remote(IProductMgr.class).fillAuxiliaryStatus(null);

		assertEquals(1, number("select AUXILIARYSTATUS from PACKINGNOTELINE where PACKINGNOTELINE_ID = 9411"));
		assertEquals(0, number("select AUXILIARYSTATUS from PACKINGNOTELINE where PACKINGNOTELINE_ID = 9412"));
	}
}
