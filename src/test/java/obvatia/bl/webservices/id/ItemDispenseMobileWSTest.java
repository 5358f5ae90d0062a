package obvatia.bl.webservices.id;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.dto.id.ItemDispenseConfigurationDTO;

import org.junit.jupiter.api.Test;

/** MW5: the Item Dispense app receives the configuration of its plant, with the password of its settings screen. */
class ItemDispenseMobileWSTest {

	@Test
	void configurationCarriesTheSettingsPassword() throws Exception {
		List<ItemDispenseConfigurationDTO> config = ServerTestSupport.inPlantSession(
				() -> ServerTestSupport.bean(IItemDispenseMobileWS.class).getConfigurationList(new Plant(1)));
		assertEquals("SETTINGSPASSWORDIDA", config.get(0).getName());
		assertEquals("1234", config.get(0).getValue());
		assertEquals("IDASOILEDFLAGREQUIRED", config.get(1).getName());
	}
}
