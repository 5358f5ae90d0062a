package obvatia.bl.webservices.id;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.dal.AbsTransactional;
import obvatia.dto.id.ItemDispenseConfigurationDTO;
import obvatia.dto.id.ItemDispenseSyncronizeRequestDTO;
import obvatia.dto.id.ItemDispenseWebUserDTO;

import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The start of the Item Dispense app's calls: ItemDispenseMobileWS, which reads the session when it is made, is made
 * inside the call. It is the bean that RemoteBridge finds for IItemDispenseMobileWS.
 */
@Service
@Primary
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class ItemDispenseMgr extends GenericManager implements IItemDispenseMobileWS {

	@Override
	@AbsTransactional(doCommit = true)
	public ItemDispenseWebUserDTO synchronizeData(ItemDispenseSyncronizeRequestDTO itemDispenseDownloadDTO) throws Exception {
		// The bean is fetched inside the call, not injected, so it reads the session of this call.
		return Main.getBean(ItemDispenseMobileWS.class).synchronizeData(itemDispenseDownloadDTO);
	}

	@Override
	public List<ItemDispenseConfigurationDTO> getConfigurationList(Plant plant) {
		return Main.getBean(ItemDispenseMobileWS.class).getConfigurationList(plant);
	}

	@Override
	public String getSettingsPasswordIDA(Plant plant) {
		return Main.getBean(ItemDispenseMobileWS.class).getSettingsPasswordIDA(plant);
	}
}
