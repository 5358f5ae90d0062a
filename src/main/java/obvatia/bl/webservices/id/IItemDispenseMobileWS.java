/*
 * Declares the three Item Dispense calls that ItemDispenseMgr implements and forwards: a data
 * synchronization from a request DTO, and a plant's configuration list and settings password.
 */
package obvatia.bl.webservices.id;

import java.util.List;
import obvatia.bl.plant.Plant;
import obvatia.dto.id.ItemDispenseConfigurationDTO;
import obvatia.dto.id.ItemDispenseSyncronizeRequestDTO;
import obvatia.dto.id.ItemDispenseWebUserDTO;

/**
 * Remote interface of the Item Dispense app: wearers, assignments, configuration.
 */
public interface IItemDispenseMobileWS {

	ItemDispenseWebUserDTO synchronizeData(ItemDispenseSyncronizeRequestDTO itemDispenseDownloadDTO) throws Exception;

	List<ItemDispenseConfigurationDTO> getConfigurationList(Plant plant);

	String getSettingsPasswordIDA(Plant plant);
}
