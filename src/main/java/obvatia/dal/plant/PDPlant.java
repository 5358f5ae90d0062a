/*
 * Maps Plant objects to PLANT rows for the persistence base class and answers plant lookups by
 * code, by business unit, by system user, and for settings and images kept per plant. Full rows go
 * through selectPlants, which reads each row from column 1 with readDataIntoObject, so those
 * queries select TABLE_FIELDS first. Single values go through selectOne, and toLong turns a
 * missing number into 0. The plants a user may see are those of USER_PLANTS: the plants of the
 * business units granted to the user's user group. System settings and images are read with their
 * own statements on the Transaction connection.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCode;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists the plants (PLANT). Which plants a system user may work in follows from the business units of his user group (BUSINESSUNITSPERUSERGROUP).
 */
@Repository
@Scope("prototype")
public class PDPlant extends PersistenceDelegate<Plant> implements IPDPlant {

  public PDPlant() {
    TABLE_FIELDS = "PLANT_ID, CODE, NAME, ADDRESS_ID, COUNTRY_ID, LANGUAGE_ID, PHONENO, FAXNO, EMAIL, WEBSITE, TIMEZONE, TIMEZONEHRSDIFF, INVOICEREMARKSTARTDATE, INVOICEREMARKENDDATE, FINANCECHARGEPERCENTAGE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "PLANT";
    // PLANT_ID is first in CREATE and last in STORE, so the seventeen values of bindFields fill
    // STORE from index 1, leaving index 18 for the id, and fill CREATE from index 2.
    CREATE = "insert into PLANT (PLANT_ID, CODE, NAME, ADDRESS_ID, COUNTRY_ID, LANGUAGE_ID, PHONENO, FAXNO, EMAIL, WEBSITE, TIMEZONE, TIMEZONEHRSDIFF, INVOICEREMARKSTARTDATE, INVOICEREMARKENDDATE, FINANCECHARGEPERCENTAGE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    LOAD = "select PLANT_ID, CODE, NAME, ADDRESS_ID, COUNTRY_ID, LANGUAGE_ID, PHONENO, FAXNO, EMAIL, WEBSITE, TIMEZONE, TIMEZONEHRSDIFF, INVOICEREMARKSTARTDATE, INVOICEREMARKENDDATE, FINANCECHARGEPERCENTAGE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP from PLANT where PLANT_ID = ?";
    STORE = "update PLANT set CODE = ?, NAME = ?, ADDRESS_ID = ?, COUNTRY_ID = ?, LANGUAGE_ID = ?, PHONENO = ?, FAXNO = ?, EMAIL = ?, WEBSITE = ?, TIMEZONE = ?, TIMEZONEHRSDIFF = ?, INVOICEREMARKSTARTDATE = ?, INVOICEREMARKENDDATE = ?, FINANCECHARGEPERCENTAGE = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANT_ID = ?";
    REMOVE = "delete from PLANT where PLANT_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANT where PLANT_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, Plant po, long sysUserID, int index) throws SQLException {
    stmt.setString(index++, po.getCode());
    stmt.setString(index++, po.getName());
    // Address, country and language ids of 0 or below are written as NULL; readDataIntoObject
    // turns NULL back into null references.
    if (po.getAddress() == null || po.getAddress().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getAddress().getID());
    if (po.getCountry() == null || po.getCountry().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getCountry().getID());
    if (po.getLanguage() == null || po.getLanguage().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getLanguage().getID());
    stmt.setString(index++, po.getPhoneNo());
    stmt.setString(index++, po.getFaxNo());
    stmt.setString(index++, po.getEMail());
    stmt.setString(index++, po.getWebSite());
    stmt.setString(index++, po.getTimezone());
    stmt.setInt(index++, po.getTimezoneHrsDiff());
    stmt.setDate(index++, po.getInvoiceRemarkStartDate());
    stmt.setDate(index++, po.getInvoiceRemarkEndDate());
    stmt.setDouble(index++, po.getFinanceChargePercentage());
    // ACTIVE holds Y or N; readDataIntoObject treats only Y as active, and the active-only queries
    // test ACTIVE = 'Y'.
    stmt.setString(index++, po.isActive() ? "Y" : "N");
    stmt.setLong(index++, sysUserID);
    // The same timestamp is bound and copied into po together with the user, so the object matches
    // the written row.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  /** The plant's country (with its default currency), which the bookkeeping export reads after a load. */
  @Override
  public void loadDetails(Plant po) throws ServerArchipelException {
    // Each reference that is set is handed to genericLoadInfo; a null one is skipped.
    if (po.getAddress() != null) {
      genericLoadInfo(po.getAddress());
    }
    if (po.getCountry() != null) {
      genericLoadInfo(po.getCountry());
    }
  }

  @Override
  public int readDataIntoObject(ResultSet rs, Plant po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    po.setCode(rs.getString(index++));
    po.setName(rs.getString(index++));
    {
      // wasNull is checked right after each getLong, so a NULL reference gives null while a stored
      // 0 still gives an object.
      long refID = rs.getLong(index++);
      po.setAddress( rs.wasNull() ? null : new Address(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setCountry( rs.wasNull() ? null : new Country(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setLanguage( rs.wasNull() ? null : new Language(refID));
    }
    po.setPhoneNo(rs.getString(index++));
    po.setFaxNo(rs.getString(index++));
    po.setEMail(rs.getString(index++));
    po.setWebSite(rs.getString(index++));
    po.setTimezone(rs.getString(index++));
    po.setTimezoneHrsDiff(rs.getInt(index++));
    po.setInvoiceRemarkStartDate(rs.getDate(index++));
    po.setInvoiceRemarkEndDate(rs.getDate(index++));
    po.setFinanceChargePercentage(rs.getDouble(index++));
    po.setActive("Y".equals(rs.getString(index++)));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<Plant> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String sql = "select " + TABLE_FIELDS + " from PLANT where 0 = 0";
    // A null sc or a blank condition selects every plant, sorted by code.
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by CODE";
    return selectPlants(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<Plant> selectPlants(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rows(sql, sc, rs -> {
      Plant po = new Plant();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /**
   * Gives the distinct plant ids of the business units linked to the user group of the system user
   * bound to its single placeholder; a user with no granted business unit gets no plants. Queries
   * embed it with in (...) and bind the user id at its position among their parameters.
   */
  private static final String USER_PLANTS = "select distinct B.PLANT_ID from BUSINESSUNIT B, BUSINESSUNITSPERUSERGROUP BB, SYSTEMUSER S"
      + " where S.SYSTEMUSER_ID = ? and S.USERGROUP_ID = BB.USERGROUP_ID and BB.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID";

  /**
   * Takes the first element of a list the query has already ordered; null for an empty list.
   */
  private Plant first(List<Plant> plants) {
    return plants.isEmpty() ? null : plants.get(0);
  }

  /**
   * firstRow yields the first column of the first row; it serves single codes, ids, counts and
   * settings.
   */
  private Object selectOne(String sql, Object... params) throws ServerArchipelException {
    return firstRow(sql, rs -> rs.getObject(1), params);
  }

  /**
   * A null value gives 0; any numeric JDBC type is accepted through Number, so a BigDecimal 12
   * gives 12.
   */
  private static long toLong(Object o) {
    return o == null ? 0 : ((Number) o).longValue();
  }

  @Override
  public ArrayList<Plant> getInfoCollection(boolean getAll) throws ServerArchipelException {
    // getAll false keeps active plants only; either way the plants are sorted by code.
    return selectPlants("select " + TABLE_FIELDS + " from PLANT" + (getAll ? "" : " where ACTIVE = 'Y'") + " order by CODE", null);
  }

  /** The plant of business unit index (a BUSINESSUNIT_ID), with its code and name: used to squeeze the credit of its customers. */
  @Override
  public PersistentObject creditSqueezeTGOfBU(long index) throws ServerArchipelException {
    // An unknown business unit makes the subquery NULL, which matches no plant, so the result is
    // null.
    return first(selectPlants("select " + TABLE_FIELDS + " from PLANT where PLANT_ID = (select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?)", null, index));
  }

  @Override
  public ArrayList<Plant> getCollectionPerSystemUser() throws ServerArchipelException {
    return getCollectionPerSystemUser(true);
  }

  @Override
  public ArrayList<Plant> getCollectionPerSystemUser(boolean onlyActive) throws ServerArchipelException {
    // The current user's id fills the one placeholder of USER_PLANTS; onlyActive adds ACTIVE =
    // 'Y'.
    return selectPlants("select " + TABLE_FIELDS + " from PLANT where PLANT_ID in (" + USER_PLANTS + ")"
        + (onlyActive ? " and ACTIVE = 'Y'" : "") + " order by CODE", null, getSysUserID());
  }

  /** Creates the plant of a licence (object is the plant read from the licence file) as the given user. */
  @Override
  public long createPlantFromLicense(PersistentObject object, SysUserProfile profile) throws ServerArchipelException {
    Plant plant = (Plant) object;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      // The insert uses the CREATE statement on the Transaction connection; a null profile makes
      // the current user the creator.
      stmt = con.prepareStatement(CREATE);
      long id = create(stmt, plant, profile == null ? getSysUserID() : profile.getID());
      // The new id is written into the plant so the caller's object refers to the created row.
      plant.setID(id);
      return id;
    } catch (Exception ex) {
      // Any failure goes to ExceptionHandlerServer; if handle returns, -1 is the result.
      ExceptionHandlerServer.handle(ex);
      return -1;
    } finally {
      // Only the statement is closed here; the connection comes from Transaction and is left open.
      DbUtils.close(stmt);
    }
  }

  @Override
  public Plant getFirstPlant() throws ServerArchipelException {
    return getFirstPlant(false);
  }

  /** The active plant with the lowest code; for report usage inactive plants count too. */
  @Override
  public Plant getFirstPlant(boolean forSpecificReportUsage) throws ServerArchipelException {
    // Every matching plant is read before the first is taken; of codes 02 and 10, plant 02 is
    // returned.
    return first(selectPlants("select " + TABLE_FIELDS + " from PLANT" + (forSpecificReportUsage ? "" : " where ACTIVE = 'Y'")
        + " order by CODE", null));
  }

  @Override
  public Plant getFirstPlantForSystemUser(long sysUserProfileID) throws ServerArchipelException {
    // The profile id passed in fills USER_PLANTS, not the current user's id; only active plants
    // count.
    return first(selectPlants("select " + TABLE_FIELDS + " from PLANT where ACTIVE = 'Y' and PLANT_ID in (" + USER_PLANTS + ") order by CODE",
        null, sysUserProfileID));
  }

  /** Code of the plant of business unit buID (the parameter is a BUSINESSUNIT_ID). */
  @Override
  public String getPlantCodeForBusinessUnit(long buID) throws ServerArchipelException {
    return (String) selectOne("select P.CODE from PLANT P, BUSINESSUNIT B where B.PLANT_ID = P.PLANT_ID and B.BUSINESSUNIT_ID = ?", buID);
  }

  /** The plant of the business unit with code buCode; null when codeExists is false and no such business unit exists. */
  @Override
  public Plant getPlantForBusinessUnitCode(String buCode, boolean codeExists) throws ServerArchipelException {
    // min(PLANT_ID) picks one plant when several business units share the code: with units of
    // plants 4 and 9 under code A, plant 4 is returned. An unknown code gives a NULL subquery and
    // no plant.
    Plant plant = first(selectPlants("select " + TABLE_FIELDS + " from PLANT where PLANT_ID = (select min(PLANT_ID) from BUSINESSUNIT where CODE = ?)",
        null, buCode));
    if (plant == null && codeExists)
      throw new ServerArchipelException("No business unit with code " + buCode);
    return plant;
  }

  /** The plant whose settings the tax interfaces use: the first active plant that has a country. */
  @Override
  public Plant getFirstPlantForTax() throws ServerArchipelException {
    return first(selectPlants("select " + TABLE_FIELDS + " from PLANT where ACTIVE = 'Y' and COUNTRY_ID is not null order by CODE", null));
  }

  @Override
  public long getPlantForBusinessUnit(long businessUnitId) throws ServerArchipelException {
    // Gives 0 through toLong when the business unit has no plant or the query yields no value.
    return toLong(selectOne("select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitId));
  }

  /** The active plants for the web-user dialog: id, code and name are enough there. */
  @Override
  public ArrayList<Plant> getPlantsForWebUserDialog() throws ServerArchipelException {
    return getInfoCollection(false);
  }

  @Override
  public String getPlantCodeByID(long ID) throws ServerArchipelException {
    return (String) selectOne("select CODE from PLANT where PLANT_ID = ?", ID);
  }

  @Override
  public DTOCode getPlantCodeAndNameByID(long plantID) throws ServerArchipelException {
    Plant plant = first(selectPlants("select " + TABLE_FIELDS + " from PLANT where PLANT_ID = ?", null, plantID));
    return plant == null ? null : new DTOCode(plant.getID(), plant.getCode(), plant.getName());
  }

  /** The WinWash web-service location of the plant: its system setting WINWASHWSDLLOCATION. */
  @Override
  public String getWinWashWSDLLocation(long plantID) throws SQLException {
    // Unlike most lookups here, SQL errors are not handed to ExceptionHandlerServer but thrown to
    // the caller. Only the first matching setting is read, and the result is null when there is
    // none.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = con.prepareStatement("select VALUE from SYSTEMSETTING where CODE = 'WINWASHWSDLLOCATION' and PLANT_ID = ?");
      stmt.setLong(1, plantID);
      rs = stmt.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /** Today at the remit-batch time limit (system setting REMITBATCHTIMELIMIT, "HH:mm") of the business unit's plant. */
  @Override
  public Timestamp getRemitBatchTimeLimitForBusinessUnitID(long businessUnitId) throws ServerArchipelException {
    return getRemitBatchTimeLimitForPlantID(getPlantForBusinessUnit(businessUnitId));
  }

  @Override
  public Timestamp getRemitBatchTimeLimitForPlantID(long plantId) throws ServerArchipelException {
    // Null when the setting is missing or is not one or two digits, a colon and two digits: 7:30
    // and 17:05 pass, 7.30 and 7:3 do not.
    String value = (String) selectOne("select VALUE from SYSTEMSETTING where CODE = 'REMITBATCHTIMELIMIT' and PLANT_ID = ?", plantId);
    if (value == null || !value.trim().matches("\\d{1,2}:\\d{2}"))
      return null;
    String[] hm = value.trim().split(":");
    // The time is put on today's date in the JVM's default time zone with seconds and milliseconds
    // cleared, so 7:30 gives today at 07:30:00.000.
    java.util.Calendar cal = java.util.Calendar.getInstance();
    cal.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
    cal.set(java.util.Calendar.MINUTE, Integer.parseInt(hm[1]));
    cal.set(java.util.Calendar.SECOND, 0);
    cal.set(java.util.Calendar.MILLISECOND, 0);
    return new Timestamp(cal.getTimeInMillis());
  }

  /** The logo image of a plant (PLANTIMAGE). */
  @Override
  public InternalImage getImage(long plantImageId) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = con.prepareStatement("select IMAGE from PLANTIMAGE where PLANTIMAGE_ID = ?");
      stmt.setLong(1, plantImageId);
      rs = stmt.executeQuery();
      // No row for the id gives null; a NULL IMAGE column still gives an image object, whose bytes
      // are null.
      if (!rs.next())
        return null;
      InternalImage image = new InternalImage();
      image.setImage(rs.getBytes(1));
      return image;
    } catch (SQLException ex) {
      // SQL errors go to ExceptionHandlerServer and, if it returns, the result is null; the result
      // set and statement are closed either way.
      ExceptionHandlerServer.handle(ex);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /** The plants that have UHF production-process buffers to show on the UHF monitor. */
  @Override
  public List<Plant> findAllPlantsForUhfMonitorDisplay() throws ServerArchipelException {
    // A plant qualifies when it is active and has at least one PRODUCTIONPROCESSBUFFER row; the
    // plants are sorted by code.
    return selectPlants("select " + TABLE_FIELDS + " from PLANT where ACTIVE = 'Y' and PLANT_ID in (select PLANT_ID from PRODUCTIONPROCESSBUFFER) order by CODE", null);
  }

  @Override
  public Plant getPlantByCode(String plantCode) throws ServerArchipelException {
    // There is no order by, so if two plants share a code, either may be returned.
    return first(selectPlants("select " + TABLE_FIELDS + " from PLANT where CODE = ?", null, plantCode));
  }

  @Override
  public Language getLanguageFromPlantID(long plantID) throws ServerArchipelException {
    // A plant without a language, or an unknown plant, gives 0 and so null.
    long id = toLong(selectOne("select LANGUAGE_ID from PLANT where PLANT_ID = ?", plantID));
    return id > 0 ? new Language(id) : null;
  }

  /**
   * Checks a plant code and a plant-department code sent by the Inwatec packing system: the ids are 0
   * when the plant or the department does not exist.
   */
  @Override
  public DTOInwatecValidationInfo getPlantInfoForInwatec(String plantCode, String plantDepartmentCode) throws ServerArchipelException {
    DTOInwatecValidationInfo info = new DTOInwatecValidationInfo();
    // An unknown plant code gives 0, which the checks below treat as no plant.
    long plantID = toLong(selectOne("select PLANT_ID from PLANT where CODE = ?", plantCode));
    info.setPlantID(plantID);
    // the plant department exists (any plant), belongs to this plant, and the plant is one of the user's (user group's business units)
    info.setExistsPlantDepartment(toLong(selectOne("select count(*) from PLANTDEPARTMENT where CODE = ?", plantDepartmentCode)) > 0);
    // The department must have this plant's PLANT_ID and the given code.
    if (plantID > 0)
      info.setPlantDepartmentID(toLong(selectOne("select PLANTDEPARTMENT_ID from PLANTDEPARTMENT where PLANT_ID = ? and CODE = ?", plantID, plantDepartmentCode)));
    // The link exists exactly when that lookup found a department id above 0.
    info.setExistsLinkPlantPlantDepartment(info.getPlantDepartmentID() > 0);
    // The plant id is bound first, then the current user's id for the placeholder inside
    // USER_PLANTS; a count of 0 means the user's group does not cover the plant.
    info.setAllowedSystemUser(toLong(selectOne("select count(*) from PLANT where PLANT_ID = ? and PLANT_ID in (" + USER_PLANTS + ")", plantID, getSysUserID())) > 0);
    return info;
  }

  @Override
  public Plant getNameAndAddressIDByBusinessUnit(long businessUnitId) throws ServerArchipelException {
    // Reads the whole plant row of the business unit with the same query as creditSqueezeTGOfBU;
    // null when the business unit is unknown.
    return first(selectPlants("select " + TABLE_FIELDS + " from PLANT where PLANT_ID = (select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?)",
        null, businessUnitId));
  }
}
