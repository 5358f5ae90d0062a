/*
 * Exports a purchase order with one open line and one fully received line through the remote
 * garment manager, then reads the export file back. The export directory and charset come from
 * settings that are set first. The fixed-width record is checked column slice by column slice.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.product.Supplier;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * From the client: the open lines of a purchase order are appended to SHUTTLE_PO.EXP, one
 * fixed-width record each: supplier, order number, product code and description, size code and
 * quantity ordered.
 */
class ExportKardexShuttleTest {

	@Test
	void writesOneRecordPerOpenLine() throws Exception {
		// A fresh temporary directory ensures SHUTTLE_PO.EXP holds only this test's record, even
		// though the export appends.
		File dir = Files.createTempDirectory("kardex").toFile();
		GarmentTestData.setting("EXPDIRSTOCKHANDLING", dir.getPath());
		GarmentTestData.setting("EXPORTCHARSET", "0");
		ServerTestSupport.exec("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME, CURRENCY_ID, SUPPLIERTYPE, ACTIVE) values (9041, 941, 'Shuttle', 1, 0, 'Y')");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9041, 'KX1')");
		ServerTestSupport.exec("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (9041, 1, 'Kardex coat')");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9041, 'M')");
		ServerTestSupport.exec("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, SUPPLIER_ID) values (9041, 12345678, 9041)");
		// 5 ordered and 1 received leaves this line open.
		ServerTestSupport.exec("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITYORDERED, "
				+ "QUANTITYRECEIVED, QUANTITYCANCELLED) values (9041, 9041, 9041, 9041, 5, 1, 0)");
		// received in full: not sent
		ServerTestSupport.exec("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITYORDERED, "
				+ "QUANTITYRECEIVED, QUANTITYCANCELLED) values (9042, 9041, 9041, 9041, 2, 2, 0)");
		PurchaseOrderHeader po = new PurchaseOrderHeader(9041);
		po.setPurchaseOrderNumber(12345678);
		po.setSupplier(new Supplier(9041));

		ServerTestSupport.remote(IGarmentMgr.class).exportPurchaseOrderToKardexShuttle(po);

		List<String> lines = Files.readAllLines(new File(dir, "SHUTTLE_PO.EXP").toPath());
		assertEquals(1, lines.size());
		// Columns 0 to 28 hold supplier number 941 left-aligned in six characters, nine spaces,
		// the last six digits of order number 12345678, a J, and product code KX1 right-aligned in
		// six.
		assertEquals("941   " + "         " + "345678" + "J" + "   KX1", lines.get(0).substring(0, 28));
		// Columns 28 to 58 hold the description, padded to thirty characters.
		assertEquals("Kardex coat", lines.get(0).substring(28, 58).trim());
		// Columns 58 to 68 hold size code M and the ordered quantity 5, not the open quantity 4.
		assertEquals("  MN5     ", lines.get(0).substring(58, 68));
	}
}
