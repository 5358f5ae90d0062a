package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * From the client: the LeanLift product file holds one fixed-width line per size of each active
 * product whose passive stock is recorded and that takes volume: legacy code, description, volume
 * units and legacy size code; a product without volume is left out.
 */
class LeanLiftProceduresTest {

	@Test
	void writesOneLinePerSizeOfTheLiftProducts() throws Exception {
		File dir = Files.createTempDirectory("leanlift").toFile();
		GarmentTestData.setting("EXPDIRLEANLIFT", dir.getPath());
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, RECORDPASSIVESTOCK, VOLUMEUNITS, LEGACYPRODUCTCODE) "
				+ "values (9021, 'LL-JACKET', 'Y', 'Y', 4, 'LJ1')");
		// With VOLUMEUNITS 0 this product takes no volume and is left out, even though it has a
		// size.
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, RECORDPASSIVESTOCK, VOLUMEUNITS, LEGACYPRODUCTCODE) "
				+ "values (9022, 'LL-FLAT', 'Y', 'Y', 0, 'LF1')");
		ServerTestSupport.exec("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (9021, 1, 'Lift jacket')");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, LEGACYSIZECODE) values (9021, 'XL', 'X1')");
		ServerTestSupport.exec("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID) values (9021, 9021)");
		ServerTestSupport.exec("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID) values (9022, 9021)");

		ServerTestSupport.remote(IGarmentMgr.class).exportProductsToLeanLift(false);

		List<String> lines = Files.readAllLines(new File(dir, "LEANLIFT.EXP").toPath());
		// The legacy code is padded to 6 characters and the description to 30; volume 4 is written
		// as 004, followed by size code X1 and a space.
		assertTrue(lines.contains("LJ1   Lift jacket                   004X1 "), lines.toString());
		assertTrue(lines.stream().noneMatch(l -> l.startsWith("LF1")), lines.toString());
	}
}
