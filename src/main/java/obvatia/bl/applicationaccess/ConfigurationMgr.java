/*
 * Business-logic layer for configuration data: system settings, workstations, serial ports and
 * devices, unique-ID ranges, form printing, printers per workstation, PLC and UHF reader setup,
 * peak-user statistics and application servers. Most methods forward to one of the injected
 * data-access objects. Single-object getters build an empty object holding only the key, let the
 * data-access object load into it, and return that same instance. Writing methods are annotated to
 * commit, while the rest run under the class-level annotation. A few calls read shared server
 * state from the AppServer and ServerMgr singletons, and system-setting updates also refresh the
 * in-memory list that AppServer keeps.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.cache.CacheManager;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDComportConfiguration;
import obvatia.dal.applicationaccess.IPDFormPrintConfiguration;
import obvatia.dal.applicationaccess.IPDPeakUsers;
import obvatia.dal.applicationaccess.IPDPrinterPerWorkstation;
import obvatia.dal.applicationaccess.IPDSerialDevice;
import obvatia.dal.applicationaccess.IPDSettingGroup;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.applicationaccess.IPDWorkstationPLCConfig;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.uhf.IPDUhfReaderConfiguration;
import obvatia.dal.uhf.IPDWorkstationUHFReader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.ftp.AbsSftpException;
import obvatia.ftp.SftpUtils;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * This class is responsible to provide the logic for Application Access objects
 * 
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ConfigurationMgr extends GenericManager implements IConfigurationMgr {

	/**
	 * Data-access objects, one per kind of configuration record, that the methods delegate to;
	 * being transient, they are left out when the manager is serialized.
	 */
	private transient IPDSystemSetting pdSystemSetting;
	private transient IPDSettingGroup pdSettingGroup;
	private transient IPDWorkstation pdWorkstation;
	private transient IPDComportConfiguration pdComportConfiguration;
	private transient IPDSerialDevice pdSerialDevice;
	private transient IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	private transient IPDPeakUsers pdPeakUsers;
	private transient IPDLanguage pdLanguage;
	private transient IPDApplicationServer pdApplicationServer;
	private transient IPDFormPrintConfiguration pdFormPrintConfiguration;
	private transient IPDPrinterPerWorkstation pdPrinterPerWorkstation;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDScan pdScan;
	private transient IPDWorkstationPLCConfig pdWorkstationPLCConfig;
	private transient IPDWorkstationUHFReader pdWorkstationUHFReader;
	private transient IPDUhfReaderConfiguration pdUHFReaderConfiguration;
	
	@SuppressWarnings("rawtypes")
	public ArrayList getAllSettingGroups() throws ServerArchipelException {
		return pdSettingGroup.getSettingCollection();
	}

	/**
	 * Builds a lookup key from the plant ID and the setting name, lets the data-access object fill
	 * that same object, and returns it typed as PersistentObject.
	 */
	public PersistentObject getSystemSetting(long plantID, String settingName) throws ServerArchipelException {
		SystemSetting ss = new SystemSetting();
		ss.setPlant(new Plant(plantID));
		ss.setName(settingName);
		pdSystemSetting.load(ss);
		return ss;
	}

	@AbsTransactional(doCommit = true)
	public void updateSystemSetting(PersistentObject po) throws ServerArchipelException {
		pdSystemSetting.store((SystemSetting) po);
		AppServer.getInstance().updateSystemSettingsList((SystemSetting) po);
	}

	public ArrayList<SystemSetting> getAllSystemSettings(long plantID, String groupName, String name,
			boolean shouldExcludeCurrentPlant) throws ServerArchipelException {
		// shouldExcludeCurrentPlant and the group and name filters are passed through unchanged;
		// the data-access query decides how they combine.
		return pdSystemSetting.getSystemSettingCollection(plantID, groupName, name, shouldExcludeCurrentPlant);
	}

	public PersistentObject getWorkstation(long id) throws ServerArchipelException {
		// Same key-then-load pattern as getSystemSetting: the Workstation is created with only its
		// ID and returned once load has filled it.
		Workstation ws = new Workstation(id);
		pdWorkstation.load(ws);
		return ws;
	}

	@AbsTransactional(doCommit = true)
	public long addWorkstation(Workstation obj) throws ServerArchipelException {
		return pdWorkstation.create(obj);
	}

	@AbsTransactional(doCommit = true)
	public void updateWorkstation(Workstation obj) throws ServerArchipelException {
		pdWorkstation.store(obj);
	}

	@AbsTransactional(doCommit = true)
	public void deleteWorkstation(long id) throws ServerArchipelException {
		pdWorkstation.remove(id);
	}

	@Override
	public List<Workstation> getAllWorkstations(SelectionCriteria sc) throws ServerArchipelException {
		// Turns on object caching for the current transaction before the list is read.
		// getAllSerialDevices and getAllUniqueIdConfigurations do the same; the other collection
		// getters in this class read without it.
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdWorkstation.getCollection(sc);
	}

	public String getCompanyShortName() throws ServerArchipelException {
		// Read from the AppServer singleton rather than from a data-access object, as
		// getCompanyCodeAndLanguage is.
		return AppServer.getInstance().getCompanyShortName();
	}

	public long getGarmentDispenserLicenses(String plantCode) throws ServerArchipelException {
		// The licence count for a plant code comes from the ServerMgr singleton, not from the
		// database access objects.
		return ServerMgr.getInstance().getGarmentDispenserLicenses(plantCode);
	}

	public PersistentObject getComportConfiguration(long id) throws ServerArchipelException {
		ComportConfiguration cc = new ComportConfiguration(id);
		pdComportConfiguration.load(cc);
		return cc;
	}

	@AbsTransactional(doCommit = true)
	public long addComportConfiguration(ComportConfiguration obj) throws ServerArchipelException {
		return pdComportConfiguration.create(obj);
	}

	@AbsTransactional(doCommit = true)
	public void updateComportConfiguration(ComportConfiguration obj) throws ServerArchipelException {
		pdComportConfiguration.store(obj);
	}

	@AbsTransactional(doCommit = true)
	public void deleteComportConfiguration(long id) throws ServerArchipelException {
		pdComportConfiguration.remove(id);
	}

	@SuppressWarnings("rawtypes")
	public ArrayList getAllComportConfigurations(SelectionCriteria sc) throws ServerArchipelException {
		return pdComportConfiguration.getCollection(sc);
	}

	public PersistentObject getSerialDevice(long id) throws ServerArchipelException {
		SerialDevice sd = new SerialDevice(id);
		pdSerialDevice.load(sd);
		return sd;
	}

	@AbsTransactional(doCommit = true)
	public long addSerialDevice(SerialDevice obj) throws ServerArchipelException {
		return pdSerialDevice.create(obj);
	}

	@AbsTransactional(doCommit = true)
	public void updateSerialDevice(SerialDevice obj) throws ServerArchipelException {
		pdSerialDevice.store(obj);
	}

	@AbsTransactional(doCommit = true)
	public void deleteSerialDevice(long id) throws ServerArchipelException {
		pdSerialDevice.remove(id);
	}

	@SuppressWarnings("rawtypes")
	public ArrayList getAllSerialDevices(SelectionCriteria sc) throws ServerArchipelException {
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdSerialDevice.getCollection(sc);
	}

	public String getCompanyCodeAndLanguage() throws ServerArchipelException {
		return AppServer.getInstance().getCompanyCodeAndLanguage();
	}

	public Workstation getWorkstation(String code) throws ServerArchipelException {
		// Shorthand for the two-argument lookup with searchSettingsByComputerName set to false.
		return getWorkstation(code, false);
	}

	public Workstation getWorkstation(String code, boolean searchSettingsByComputerName) throws ServerArchipelException {
		// The flag is forwarded as it is, and the data-access result is cast to Workstation.
		return (Workstation) pdWorkstation.getWorkstation(code, searchSettingsByComputerName);
	}

	@SuppressWarnings("rawtypes")
	public ArrayList getSignalsComponentsPerCurrentWS() throws ServerArchipelException {
		// With no session this returns null rather than an empty list, so callers must check for
		// null; with a session it uses that session's workstation ID.
		return getSession() != null ? getSignalsComponentsPerWS(getSession().getWorkstationID()) : null;
	}

	@SuppressWarnings("rawtypes")
	public ArrayList getSignalsComponentsPerWS(long workstationID) throws ServerArchipelException {
		return pdWorkstation.getSignalsComponentsPerWS(workstationID);
	}

	public PersistentObject getUniqueIdConfiguration(long id) throws ServerArchipelException {
		UniqueIdConfiguration cc = new UniqueIdConfiguration(id);
		pdUniqueIdConfiguration.load(cc);
		return cc;
	}

	@AbsTransactional(doCommit = true)
	public long addUniqueIdConfiguration(UniqueIdConfiguration obj) throws ServerArchipelException {
		return pdUniqueIdConfiguration.create(obj);
	}

	@AbsTransactional(doCommit = true)
	public void updateUniqueIdConfiguration(UniqueIdConfiguration obj) throws ServerArchipelException {
		pdUniqueIdConfiguration.store(obj);
	}

	@AbsTransactional(doCommit = true)
	public void deleteUniqueIdConfiguration(long id) throws ServerArchipelException {
		pdUniqueIdConfiguration.remove(id);
	}

	@Override
	public ArrayList<UniqueIdConfiguration> getAllUniqueIdConfigurations(SelectionCriteria sc)
			throws ServerArchipelException {
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdUniqueIdConfiguration.getCollection(sc);
	}

	/**
	 * Both overlap checks pass the range bounds as strings. This one also narrows by business unit
	 * and returns the query's list, while existsRangesOverlapForType returns only a yes or no for
	 * the type.
	 */
	public ArrayList checkOverlapMinMaxRanges(long id, long bu_id, String minValue, String maxValue, int type)
			throws ServerArchipelException {
		return pdUniqueIdConfiguration.checkOverlapMinMaxRanges(id, bu_id, minValue, maxValue, type);
	}

	public boolean existsRangesOverlapForType(long id, String minValue, String maxValue, int type)
			throws ServerArchipelException {
		return pdUniqueIdConfiguration.existsRangesOverlapForType(id, minValue, maxValue, type);
	}

	
	public ArrayList<Integer> getAllDistinctIDLengths(long plant_id, int type) throws ServerArchipelException {
		return pdUniqueIdConfiguration.getAllDistinctIDLengths(plant_id, type);
	}

	public ArrayList getAllApplicationServers() throws ServerArchipelException {
		// Comes from ServerMgr, whereas getAllApplicationServer reads the application server
		// records through pdApplicationServer.
		return ServerMgr.getInstance().getAllApplicationServers();
	}
	
	public CountInfo getCountInfoForResidentials(long workStationID, int type) throws ServerArchipelException
	{
		return pdWorkstation.getCountInfo(workStationID);
	}

	public CountInfo getCountInfo(long workStationID, int type) throws ServerArchipelException {
		CountInfo countInfo = pdWorkstation.getCountInfo(workStationID);
		// The workstation's counts are loaded first, then the day total is replaced with the scan
		// total for the requested type and a customer ID of 0L; getDayTotalPerCustomer calls the
		// same query with a real customer ID.
		countInfo.setDayTotal(pdScan.getDayTotal(type, 0L));
		return countInfo;
	}

	@AbsTransactional(doCommit = true)
	public void updateCountInfo(CountInfo countInfo) throws ServerArchipelException {
		pdWorkstation.updateCountInfo(countInfo);
	}

	public ArrayList getPeakUsers(String serverName, int serverPort, long ldateFrom) throws ServerArchipelException {
		// The start date arrives as a long and is converted by ABSDateUtils before the query, as
		// in getHistoryPeakUsers.
		return pdPeakUsers.getPeakUsers(serverName, serverPort, ABSDateUtils.fromLongToDate(ldateFrom));
	}

	public PersistentObject getCurrentPeakUsers(String serverName, int serverPort) throws ServerArchipelException {
		return pdPeakUsers.getCurrentPeakUsers(serverName, serverPort);
	}

	public ArrayList getAllApplicationServer() throws ServerArchipelException {
		// Passes null instead of selection criteria; getAllActiveApplicationServers, by contrast,
		// passes an ACTIVE filter.
		return pdApplicationServer.getCollection(null);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<ApplicationServer> getAllActiveApplicationServers() throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Builds a single condition, ACTIVE equal to "Y". The AND connector is set on it just as
		// the addCondition calls in EmailMgr set it.
		SelectionCriteria.ConditionObject co = new SelectionCriteria.ConditionObject();
		co.field = "ACTIVE";
		co.relOperator = SelectionCriteria.EQUAL;
		co.value = "Y";
		co.boolOperator = SelectionCriteria.AND;
		sc.addCondition(co);
		return pdApplicationServer.getCollection(sc);
	}

	public String getDBSid() {
		return ServerMgr.getInstance().getDBSid();
	}

	public String getDBUser() {
		return ServerMgr.getInstance().getDBUser();
	}
	
	public Language getDefaultLanguageForMenu() throws ServerArchipelException {
		// Drops the first three characters of the combined company-code-and-language value and
		// passes the rest as the code; a value shorter than three characters makes substring throw
		// StringIndexOutOfBoundsException.
		String code = getCompanyCodeAndLanguage().substring(3);
		return pdLanguage.getDefaultLanguageForMenu(code);
	}

	public List getAllFormPrintConfigurations(long workstationID) throws ServerArchipelException {
		// Loads all form-print configurations of one workstation; printers per workstation are
		// listed with the same loadAll-by-workstation call.
		return pdFormPrintConfiguration.loadAll(workstationID);
	}

	public PersistentObject getFormPrintConfiguration(long formPrintConfigurationID) throws ServerArchipelException {
		FormPrintConfiguration fpc = new FormPrintConfiguration(formPrintConfigurationID);
		pdFormPrintConfiguration.load(fpc);
		return fpc;
	}

	@AbsTransactional(doCommit = true)
	public long addFormPrintConfiguration(FormPrintConfiguration obj) throws ServerArchipelException {
		return pdFormPrintConfiguration.create(obj);
	}

	@AbsTransactional(doCommit = true)
	public void updateFormPrintConfiguration(FormPrintConfiguration obj) throws ServerArchipelException {
		pdFormPrintConfiguration.store(obj);
	}

	@AbsTransactional(doCommit = true)
	public void deleteFormPrintConfiguration(long id) throws ServerArchipelException {
		pdFormPrintConfiguration.remove(id);
	}

	public PersistentObject getPrinterPerWorkstation(long id) throws ServerArchipelException {
		PrinterPerWorkstation pw = new PrinterPerWorkstation(id);
		pdPrinterPerWorkstation.load(pw);
		return pw;
	}

	@AbsTransactional(doCommit = true)
	public long addPrinterPerWorkstation(PrinterPerWorkstation obj) throws ServerArchipelException {
		return pdPrinterPerWorkstation.create(obj);
	}

	@AbsTransactional(doCommit = true)
	public void updatePrinterPerWorkstation(PrinterPerWorkstation obj) throws ServerArchipelException {
		pdPrinterPerWorkstation.store(obj);
	}

	@AbsTransactional(doCommit = true)
	public void deletePrinterPerWorkstation(long id) throws ServerArchipelException {
		pdPrinterPerWorkstation.remove(id);
	}

	public List getAllPrinterPerWorkstation(long workstationID) throws ServerArchipelException {
		return pdPrinterPerWorkstation.loadAll(workstationID);
	}

	@AbsTransactional(doCommit = true)
	public String getNextBatchNrInscan(long businessUnitID) throws ServerArchipelException {
		return pdBusinessUnit.getNextBatchNrInscan(businessUnitID);
	}

	@AbsTransactional(doCommit = true)
	public void copySystemSettings(Plant sourcePlant, Plant destinationPlant, boolean excludePathSettings)
			throws ServerArchipelException {
		// Only the two plant IDs and the flag reach the data-access layer, so both Plant arguments
		// must be non-null with their IDs set.
		pdSystemSetting.copySystemSettings(sourcePlant.getID(), destinationPlant.getID(), excludePathSettings);
	}

	public long getDayTotalPerCustomer(long customerID, int type) throws ServerArchipelException {
		return pdScan.getDayTotal(type, customerID);
	}

	public ArrayList getActualPeakUsers() throws ServerArchipelException {
		return pdPeakUsers.getActualPeakUsers();
	}

	public ArrayList getHistoryPeakUsers(long date) throws ServerArchipelException {
		return pdPeakUsers.getHistoryPeakUsers(ABSDateUtils.fromLongToDate(date));
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Integer> getDataForLicenseScreen() throws ServerArchipelException {
		return pdPeakUsers.getDataForLicenseScreen();
	}

	public ArrayList getAllWorkstationsForComboBox(SelectionCriteria sc) throws ServerArchipelException {
		return pdWorkstation.getAllWorkstationsForComboBox(sc);
	}

	@Override
	public FormPrintConfiguration getFormPrintConfigurationForWorkStation(long wsID, String dialogCode)
			throws ServerArchipelException {
		return pdFormPrintConfiguration.getFormPrintConfigurationForWorkStation(wsID, dialogCode);
	}

	@Override
	public void testSftpConnection(String host, int port, String sftpUsername, String sftpPassword)
			throws ServerArchipelException {
		try {
			SftpUtils.testConnection(host, port, sftpUsername, sftpPassword);
		} catch (AbsSftpException absSftpEx) {
			throw new ServerArchipelException(absSftpEx.getMessage());
		}
	}

	public int getModeForAssignChipScan(long buID, int packageType) throws ServerArchipelException {
		return pdUniqueIdConfiguration.getModeForAssignChipScan(buID, packageType);
	}

	public int getNoOfWorkstationsWithPaterNoster(long plantID) throws ServerArchipelException {
		return pdWorkstation.getNoOfWorkstationsWithPaterNoster(plantID);
	}

	@AbsTransactional(doCommit = true)
	public long addWorkstationPLCConfig(WorkstationPLCConfig obj) throws ServerArchipelException {
		return pdWorkstationPLCConfig.create(obj);
	}

	@AbsTransactional(doCommit = true)
	public void updateWorkstationPLCConfig(WorkstationPLCConfig obj) throws ServerArchipelException {
		pdWorkstationPLCConfig.store(obj);
	}

	@Override
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public String getClientGoogleApiKey() {
		return ServerMgr.getClientGoogleApiKey();
	}
	
	@Override
	public String getJxBrowserLicenseKey() {
		return ServerMgr.getJxBrowserLicenseKey();
	}

	public List<WorkstationUHFReader> getAllWorkstationUHFReaders(Workstation w) throws ServerArchipelException
	{
		// Lists the workstation's readers by its ID, then loads each reader in place and
		// afterwards its UHF reader configuration, so the returned readers carry both.
		List<WorkstationUHFReader> readers = pdWorkstationUHFReader.loadAll(w.getID());
		for (WorkstationUHFReader r: readers)
		{
			pdWorkstationUHFReader.load(r);
			// Has to follow the reader load, because the configuration object comes from the
			// reader that load has just filled.
			pdUHFReaderConfiguration.load(r.getUhfReaderConfiguration());
		}
		return readers;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void insertSystemSettings(Plant sourcePlant, Plant destinationPlant, boolean excludePathSettings)
			throws ServerArchipelException {
		// Takes the same inputs as copySystemSettings but calls the data-access insert variant;
		// which settings each one writes is decided there.
		pdSystemSetting.insertSystemSettings(sourcePlant.getID(), destinationPlant.getID(), excludePathSettings);
	}

	public List<Workstation> getServicedWorkstations(long localPrinServerID) throws ServerArchipelException {
		return pdWorkstation.getServicedWorkstations(localPrinServerID);
	}
}
