package obvatia.dal.mobile;

import java.util.List;
import obvatia.bl.mobile.MAATemplateAttribute;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the attributes that the mobile-app access templates switch.
 */
public interface IPDMAATemplateAttribute extends IPersistenceDelegate<MAATemplateAttribute> {

  /**
   * The attributes of the Route Assistant app: those without a module and those whose module is in
   * modulesForCurrentPlant (the licensed modules of the current plant), in their sequence.
   */
  public List<MAATemplateAttribute> getAllRAMobileAppAccessAttributes(List<String> modulesForCurrentPlant) throws ServerArchipelException;

}
