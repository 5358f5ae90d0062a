package obvatia.bl.webservices.pa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dto.ra.ConfigurationDTO;

import org.junit.jupiter.api.Test;

/** MW2: the configuration that the Packing Assistant downloads at login (modules and the FINALIZEDNWITHOUTLINES setting). */
class PAMobileExportConfigurationTest {

	@Test
	void exportsModulesAndSettingOfThePlant() throws Exception {
		List<ConfigurationDTO> config = ServerTestSupport.inTransaction(() -> {
			Plant plant = AppServer.getCurrentSession().getCurrentBusinessUnit() != null
					? AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant() : new Plant(1);
			plant.setCode("P1");
			return ServerTestSupport.bean(PAMobileExportConfiguration.class).exportConfigurationInfo(plant);
		});
		assertEquals(3, config.size());
		assertEquals("UNIQUEBUNDLES", config.get(0).getName());
		assertEquals("FINALIZEDNWITHOUTLINES", config.get(2).getName());
		assertEquals("0", config.get(2).getValue());
	}
}
