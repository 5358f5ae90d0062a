/*
 * Saves six settings lines for plant 1 through the product-settings bean in one transaction, then
 * counts the stored rows with SQL. The check is that a line stays when any one of five settings is
 * set on it, and is dropped when none is.
 */
package obvatia.dal.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;

/** Saving the settings of a plant's products keeps each line that holds a setting and drops the empty ones. */
class PDPlantProductSettingsTest {

	@Test
	void aLineWithOnlyAPackingOrFlagSettingIsKept() throws Exception {
		ArrayList<PlantProductSettings> lines = new ArrayList<>();
		// Product ids 116201 to 116206 give six lines. Indexes 0 to 4 each get exactly one setting
		// below, and index 5 gets none.
		for (long id = 116201; id <= 116206; id++) {
			PlantProductSettings pps = new PlantProductSettings();
			pps.setPlant(new Plant(1));
			pps.setProduct(new Product(id));
			lines.add(pps);
		}
		lines.get(0).setPackingGroup(3);
		lines.get(1).setPackingProductType(2);
		lines.get(2).setCleanRoomBatchPairScan(true);
		lines.get(3).setAllowRouteAssistantAdd(true);
		lines.get(4).setFixedStockroom(true);
		ServerTestSupport.inTransaction(() -> {
			ServerTestSupport.bean(PDPlantProductSettings.class).saveAllPlantProductSettings(lines);
			return null;
		});
		assertEquals(5L, ServerTestSupport.number("select count(*) from PLANTPRODUCTSETTINGS where PLANT_ID = 1 and PRODUCT_ID between 116201 and 116205"));
		// the line without any setting is dropped
		assertEquals(0L, ServerTestSupport.number("select count(*) from PLANTPRODUCTSETTINGS where PRODUCT_ID = 116206"));
	}
}
