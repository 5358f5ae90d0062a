/*
 * Builds the configuration list sent for one plant: two entries give whether the plant has the
 * unique bundles and load optimizer modules as "true" or "false", and a third gives the integer
 * setting FINALIZEDNWITHOUTLINES as a decimal string. The module entries pass 1 as the third
 * constructor argument and the setting entry passes 0.
 */
package obvatia.bl.webservices.pa;

import obvatia.bl.ABSModules;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dto.ra.ConfigurationDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
public class PAMobileExportConfiguration {

    /**
     * Entries are always added in the same order: unique bundles, load optimizer, then the
     * setting, so the list always has three elements.
     */
    public List<ConfigurationDTO> exportConfigurationInfo(Plant plant) {
        List<ConfigurationDTO> configurationList = new ArrayList<>();
        ConfigurationDTO configDTO = null;
        configDTO = new ConfigurationDTO(ABSModules.UNIQUEBUNDLES.name(),
                Boolean.toString(AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.UNIQUEBUNDLES)), 1);
        configurationList.add(configDTO);
        configDTO = new ConfigurationDTO(ABSModules.LOADOPTIMIZER.name(),
                Boolean.toString(AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.LOADOPTIMIZER)), 1);
        configurationList.add(configDTO);
        // If the setting cannot be read, the entry is still exported, with the value "0".
        configDTO = new ConfigurationDTO("FINALIZEDNWITHOUTLINES",
                Integer.toString(getIntSettingValueForPlant(plant, "FINALIZEDNWITHOUTLINES")), 0);
        configurationList.add(configDTO);
        return configurationList;
    }

    /**
     * Reads an integer system setting for the plant, falling back to 0 when it cannot be read.
     */
    private int getIntSettingValueForPlant(Plant plant, String systemSetting) {
        try {
           return AppServer.getInstance().getIntSettingValue(plant, systemSetting);
        } catch (ServerArchipelException e) {
            // A failed read and a stored value of 0 give the same result, so callers cannot tell
            // them apart.
            return 0;
        }
    }
}
