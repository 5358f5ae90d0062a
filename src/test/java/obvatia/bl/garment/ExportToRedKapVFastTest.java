package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.product.Supplier;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * From the client: purchase orders for Red Kap (supplier file layout 1) go to IMPORD.TXT in the fixed-width VFast layout: order
 * number, quantity, supplier product code and the two halves of the supplier size code.
 */
class ExportToRedKapVFastTest {

	@Test
	void writesOneFixedWidthLinePerOpenPurchaseOrderLine() throws Exception {
		File dir = Files.createTempDirectory("redkap").toFile();
		// The value "0" is stored as a whole-number setting (type I), since it matches the digit
		// pattern in GarmentTestData.setting.
		GarmentTestData.setting("EXPORTCHARSET", "0");
		ServerTestSupport.exec("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER) values (9001, 4711)");
		ServerTestSupport.exec("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, QUANTITYORDERED, QUANTITYCANCELLED, "
				+ "SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE) values (9001, 9001, 12, 0, 'SP200', '42/L')");
		// fully cancelled: not sent
		ServerTestSupport.exec("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, QUANTITYORDERED, QUANTITYCANCELLED, "
				+ "SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE) values (9002, 9001, 5, 5, 'SP300', '40/M')");

		ArrayList<PurchaseOrderHeader> pos = new ArrayList<>();
		PurchaseOrderHeader po = new PurchaseOrderHeader(9001);
		Supplier redKap = new Supplier(9001);
		// File layout 1 is what marks this supplier as Red Kap; only its id and layout are set
		// here.
		redKap.setFileLayout(1);
		po.setSupplier(redKap);
		pos.add(po);
		ServerTestSupport.remote(IGarmentMgr.class).exportOrdersToRedKapVFast(null, pos, dir.getPath());

		List<String> lines = Files.readAllLines(new File(dir, "IMPORD.TXT").toPath());
		assertEquals(1, lines.size());
		// Order number 4711 is padded to 6 characters and quantity 12 to 7, followed by SP200 and
		// the halves 42 and L of the size code '42/L'.
		assertEquals("  4711     12SP200  42 L  ", lines.get(0));
	}
}
