/*
 * Creates a washing process with one description through the washing-process bean and checks that
 * the description row exists. It then removes the process by the id that create returned and
 * checks that neither the main row nor any description row is left. Each bean call runs in its own
 * transaction.
 */
package obvatia.dal.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.product.WashingProcess;

/**
 * A washing process is stored with its descriptions, and removing it removes them with the row.
 */
class PDWashingProcessTest {

	@Test
	void removeDeletesTheRowAndItsDescriptions() throws Exception {
		WashingProcess wp = new WashingProcess();
		wp.setCode("WPT1");
		wp.setAllDescriptions(new ArrayList<>(List.of(new DescriptionObject('I', new Language(1), "Hot wash"))));
		// The id that create returns is the key both tables are queried by afterwards, for the
		// description count and for the checks after removal.
		long id = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(PDWashingProcess.class).create(wp));
		assertEquals(1, ServerTestSupport.number("select count(*) from WASHINGPROCESS_DESC where WASHINGPROCESS_ID = ?", id));

		ServerTestSupport.inTransaction(() -> { ServerTestSupport.bean(PDWashingProcess.class).remove(id); return null; });

		assertEquals(0, ServerTestSupport.number("select count(*) from WASHINGPROCESS where WASHINGPROCESS_ID = ?", id));
		assertEquals(0, ServerTestSupport.number("select count(*) from WASHINGPROCESS_DESC where WASHINGPROCESS_ID = ?", id));
	}
}
