/*
 * Seeds a product, size, finishing method, expiration code, OR-pack settings and one workstation
 * label queue row by plain SQL. In a single transaction it reads through IPDProductORPack and then
 * updates the queue through IPDOrLabelsPerWorkstation. The results go into an Object array, since
 * a lambda cannot assign locals, and are checked after the transaction.
 */
package obvatia.dal.ors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.pwb.PwbTestData;
import obvatia.dto.ors.DTOLabelsExecutor;

/**
 * What printing OR labels reads and leaves: the labels queued on a workstation with their
 * codes, the product's assembly layout and sterile days, and the queue after printing.
 */
class PDProductORPackTest {

	@Test
	void queuedLabelsOfTheWorkstationAndTheProductsPackSettings() throws Exception {
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (7801, 'OR-SET')");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (7802, 'STD')");
		ServerTestSupport.exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (7803, 'WRAP')");
		// E30 carries 30 expiration days; the pack row below points to it, so
		// getDaySterileForProduct gives 30.
		ServerTestSupport.exec("insert into EXPIRATIONCODE (EXPIRATIONCODE_ID, CODE, EXPIRATIONDAYS) values (7804, 'E30', 30)");
		ServerTestSupport.exec("insert into PRODUCTORPACK (PRODUCT_ID, ASSEMBLYLABELLAYOUT_ID, EXPIRATIONCODE_ID, STERILE) values (7801, 7805, 7804, 1)");
		// Workstation 7806 has 3 labels queued for this product, size and finishing method.
		ServerTestSupport.exec("insert into ORLABELSPERWORKSTATION (WORKSTATION_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITY)"
				+ " values (7806, 7801, 7802, 7803, 3)");
		Object[] read = new Object[4];
		ServerTestSupport.inTransaction(() -> {
			IPDProductORPack pd = ServerTestSupport.bean(IPDProductORPack.class);
			read[0] = pd.getDTOLabelsExecutorsForPrintLabels(7806);
			read[1] = pd.getAssemblyLabelLayoutIDFromProductORPack(7801);
			read[2] = pd.getDaySterileForProduct(7801);
			// Product 7899 has no PRODUCTORPACK row.
			read[3] = pd.getAssemblyLabelLayoutIDFromProductORPack(7899);
			// After this call the row's QUANTITY reads 1 where it was 3.
			ServerTestSupport.bean(IPDOrLabelsPerWorkstation.class).updateForPrintLabels(1, 7806, 7801, 7802, 7803);
			return null;
		});
		// The cast is unchecked because read is an Object array.
		@SuppressWarnings("unchecked")
		List<DTOLabelsExecutor> labels = (List<DTOLabelsExecutor>) read[0];
		assertEquals(1, labels.size());
		assertEquals("STD", labels.get(0).getSizeCode());
		assertEquals("WRAP", labels.get(0).getFmCode());
		assertEquals(3, labels.get(0).getQuantity());
		// The array holds boxed values, so the expected ids are long literals: Long equals Long.
		// An int 7805 would box to Integer and not be equal. The sterile days compare with the int
		// 30, so they come back as an int.
		assertEquals(7805L, read[1]);
		assertEquals(30, read[2]);
		// a product without OR-pack settings has no assembly layout
		assertEquals(-1L, read[3]);
		// The queue row is still there after printing, now with quantity 1.
		assertEquals(1L, ServerTestSupport.number("select QUANTITY from ORLABELSPERWORKSTATION where WORKSTATION_ID = 7806"));
	}
}
