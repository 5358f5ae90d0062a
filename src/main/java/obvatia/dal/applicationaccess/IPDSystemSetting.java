/*
 * Declares SystemSetting persistence on IPersistenceDelegate: a filtered collection lookup,
 * copying and inserting settings between plants, a per-plant settings map keyed by string and a
 * list of distinct plants.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IPDSystemSetting extends IPersistenceDelegate<SystemSetting> {
	ArrayList<SystemSetting> getSystemSettingCollection(long plantID, String settingsCode, String applicationFileCode, boolean settingsForViewEditSystemWindow) throws ServerArchipelException;
	/**
	 * The safeCopy flag is passed alongside the source and destination plant ids;
	 * insertSystemSettings takes a matching safeInsert flag.
	 */
	void copySystemSettings(long sourcePlantId, long destinationPlantId, boolean safeCopy) throws ServerArchipelException;
	void insertSystemSettings(long systemSettingsId, long sourcePlantId, boolean safeInsert) throws ServerArchipelException;
	Map<String, SystemSettingMin> getSystemSettingListForPlant(Plant plant) throws ServerArchipelException;
	List<Plant> getDistinctPlantList()  throws ServerArchipelException;
}
