package obvatia.bl.session;

import obvatia.bl.ABSModules;
import obvatia.exceptions.ServerArchipelException;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

/**
 * What the application server offers in common with the other servers of the product: its name
 * and port, the system users, and the licensed modules per plant.
 */
public interface IAppServerCommon {

	String getApplicationServerName();

	int getApplicationServerPort();

	ConcurrentMap<Long, String> getAllSysUsersInfo() throws ServerArchipelException;

	Map<String, Map<String, String>> retrieveModuleLists();

	boolean hasModule(ABSModules module);

	/**
	 * plantCode is a plant's code, whereas the other checks of this interface take no plant.
	 */
	boolean hasModuleForPlant(String plantCode, ABSModules module);

	boolean hasOneOfModules(ABSModules... modules);

	/**
	 * Gives an int rather than a boolean, and unlike the other module checks it can throw
	 * ServerArchipelException.
	 */
	int isExpiredModule(String plantCode, ABSModules module) throws ServerArchipelException;

	String getModuleValue(ABSModules module);

	String getModuleValueForPlant(String plantCode, ABSModules module);
}
