package obvatia.bl.applicationaccess;

import obvatia.bl.IGenericManager;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration manager as the desktop client calls it through the remote bridge:
 * workstations and their day counters, unique-ID ranges, form print configurations, the SFTP connection test and the
 * browser licence key.
 */
public interface IConfigurationMgr extends IGenericManager {

	/**
	 * Filtered by the selection criteria; declared as List, whereas the unique-ID call below
	 * declares ArrayList.
	 */
	List<Workstation> getAllWorkstations(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * A new or changed range can be checked against these with checkOverlapMinMaxRanges.
	 */
	ArrayList<UniqueIdConfiguration> getAllUniqueIdConfigurations(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The unique-ID ranges of the business unit and ID type that overlap minValue..maxValue,
	 * other than the range id itself (0 for a new range).
	 */
	ArrayList checkOverlapMinMaxRanges(long id, long bu_id, String minValue, String maxValue, int type) throws ServerArchipelException;

	/**
	 * The workstation's day counter, with the day total of scans of the transaction type in the
	 * session's plant.
	 */
	CountInfo getCountInfo(long workStationID, int type) throws ServerArchipelException;

	/**
	 * The form print configuration of workstation wsID for the given dialog code.
	 */
	FormPrintConfiguration getFormPrintConfigurationForWorkStation(long wsID, String dialogCode) throws ServerArchipelException;

	/** Connects to the SFTP server with the given account; a failure is thrown with its reason. */
	void testSftpConnection(String host, int port, String sftpUsername, String sftpPassword) throws ServerArchipelException;

	/**
	 * The browser licence key; unlike most calls here it declares no ServerArchipelException.
	 */
	String getJxBrowserLicenseKey();

	/** The Google API key that the client uses for maps. */
	String getClientGoogleApiKey();

	/**
	 * Copies the system settings of one plant to another; path settings can be left out.
	 */
	void insertSystemSettings(Plant sourcePlant, Plant destinationPlant, boolean excludePathSettings) throws ServerArchipelException;
}
