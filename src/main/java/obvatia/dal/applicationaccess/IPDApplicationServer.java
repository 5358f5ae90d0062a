/*
 * Declares the persistence contract for ApplicationServer objects, extending IPersistenceDelegate
 * with operations on server registration in a cluster, database version and consistency checks,
 * NLS territory, logging and environment settings, plant and dialog licensing, login lists and
 * generic lookups of IDs and values by table and column names. Most methods report failure with
 * ServerArchipelException, some also or only with SQLException, and a few declare no checked
 * exception at all, so their implementations must handle database errors themselves.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.VersionDto;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.DTODBDatabaseConsistencyCheck;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.DatabaseSettings;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface IPDApplicationServer extends IPersistenceDelegate <ApplicationServer> {

  public ArrayList<ApplicationServer> getAllAvailableApplicationServersForCluster(int clusterID)
      throws ServerArchipelException;

  /**
   * Returns nothing, so an implementation can hand back its result only through the passed object
   * or by throwing.
   */
  public void getRegisteredServer(PersistentObject clientObject) throws ServerArchipelException;

  /**
   * Overload that identifies the server by host name and port and returns it directly.
   */
  public ApplicationServer getRegisteredServer(String hostName, int portNumber)
      throws ServerArchipelException;

  /**
   * Takes a complete SELECT statement as text and reduces its result to one long.
   */
  public long getResult(String selectSQL) throws ServerArchipelException;

  public void updateServerTimestamp(long serverID) throws ServerArchipelException;

  public ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck()
      throws ServerArchipelException;

  public VersionDto fillDatabaseVersion() throws SQLException, ServerArchipelException;

  public VersionDto fillOracleVersion() throws ServerArchipelException, SQLException;

  public Language getLanguageFromHiddenTable(String languageCode) throws ServerArchipelException;

  public Language getLanguage(String languageCode) throws ServerArchipelException;

  public Plant getPlant(String plantCode) throws ServerArchipelException;

  public Address getFirstAddress() throws ServerArchipelException;

  public Country getFirstCountry() throws ServerArchipelException;

  public void setInactivePlants(LicInfo licInfo) throws ServerArchipelException;

  public SysUserProfile getFirstSysUserID() throws ServerArchipelException;

  /**
   * Declares no checked exception, as do the other setting updates below without a throws clause.
   */
  public void checkDatabaseSettingsNlsTerritory();

  public ArrayList<String> getNLSTerritory();

  public String getMessageAtLogin() throws ServerArchipelException, SQLException;

  public Workstation getExistingWorkstation(String smartCardUID) throws ServerArchipelException;

  public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin (List<Long> userBUIDs) throws ServerArchipelException;

  public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException;

  public void updateDatabaseEnvironmentSetting(String environment);

  public void testDatabaseConnection() throws SQLException;

  public void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo loggingInfo);

  public void fillTimezoneInPlantTable(String timeZoneID) throws ServerArchipelException;

  /**
   * The StringBuilder argument is the one channel besides exceptions through which an
   * implementation can hand text back.
   */
  public void updateWithInactiveDialogsThatDoNotHaveLicense(boolean expireDialogs, StringBuilder licExceededMods) throws ServerArchipelException, SQLException;

  public void deleteFromFlagOptions() throws SQLException;

  public DatabaseSettings getDatabaseSettings() throws ServerArchipelException;

  public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() throws SQLException;

  /**
   * Has no modifier but is implicitly public, as every interface method here is.
   */
  long getNumberOfLines(String cursorName, String tableName, Object busID) throws ServerArchipelException;

  public long getIDByCode(String tableName, String codeLineName, int length, String columnName[],
      Object columnValue[], Object keyValue[]) throws ServerArchipelException;

  public long getFirstID(String tableName, String whereClause, String columnName, Object value) throws ServerArchipelException;

  /**
   * Takes a raw HashMap of column names to values and returns an int count.
   */
  public int updateColumns(String tableName, String idColumnName, long id, HashMap columnNameValue) throws ServerArchipelException;

  /**
   * Differs from the earlier getIDByCode only in its last parameter, a boolean instead of an array
   * of key values.
   */
  public long getIDByCode(String tableName, String codeLineName, int length, String columnName[],
      Object columnValue[], boolean ignoreDeleted) throws ServerArchipelException;


  /**
   * A separate method from getIDByCode; the names differ only in letter case.
   */
  public long getIdByCode(String tableName, String codeLineName, int length, String condName[],
      Object condValue[]) throws ServerArchipelException;

  public Object getObjectByCode(String tableName, String codeLineName, int length, String colName[],
      Object condValue[]) throws ServerArchipelException;

  public Object getGlobalSettingsValue(String key) throws ServerArchipelException;

  public List<String> getActiveApplicationServers() throws ServerArchipelException;

  public void deleteAllApplicationServersWithDummyKey() throws ServerArchipelException;

  public void updateApplicationServerHardwareKey(long appServerID, String hardwareKey) throws ServerArchipelException;

  /**
   * Generic form of getObjectByCode that uses the Class argument to fix the return type.
   */
  public <T> T getObjectByCode(String tableName, String codeLineName, int length, String[] columnNames, Object[] columnValues, Class<T> t) throws ServerArchipelException;
  
}
