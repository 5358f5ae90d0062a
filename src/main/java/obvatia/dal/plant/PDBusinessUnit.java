/*
 * Reads and writes BUSINESSUNIT rows and answers the lookups other services make about business
 * units. The constructor sets the SQL text run by the base PersistenceDelegate. bindFields and
 * readDataIntoObject map the same column order in both directions, so TABLE_FIELDS, CREATE, LOAD
 * and STORE must keep one order. Most lists go through bus, which wraps a where clause in select
 * and reads each row with readBusinessUnit; single values go through one and toLong. User filters
 * embed USER_BUS, whose parameter is the current user id, and id lists are written inline by the
 * inList helpers.
 */
package obvatia.dal.plant;

import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.customer.Address;
import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.FormLayout;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.Region;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.BusinessUnitDTO;
import obvatia.dto.msl.MSLBusinessUnitDTO;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Persists the business units (BUSINESSUNIT). A system user sees the business units of his user group (BUSINESSUNITSPERUSERGROUP); code sequences per business unit are database sequences SEQ_<codeKey>.
 */
@Repository
@Scope("prototype")
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit {

  /**
   * All statements list the same 28 columns in one order. The id is the first column of CREATE and
   * LOAD and the last parameter of STORE, after the 27 values that bindFields sets.
   */
  public PDBusinessUnit() {
    TABLE_FIELDS = "BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID, REGION_ID, ADDRESS_ID, EXTINVOICESNUMBERPREFIX, BANKINSTITUTION_ID, ILNNUMBER, VATNUMBER, DEPOSITLOCATIONSTERILE, DEPOSITLOCATIONNONSTERILE, MERCHANTID, ORPRODUCTIONLABELLAYOUT_ID, ACTIVE, MANAGESSTOCK, INQUIRYALLOWED, DELIVERTOBU, PACKNOTENUMBERPREFIX, COLOR_ID, INVOICEPERIODCLOSEDATE, SFTPUSERNAME, SFTPPASSWORD, SFTPPASSWORDDATE, SUBCONTRACTORTYPE, PREWASHDAYS, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "BUSINESSUNIT";
    CREATE = "insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID, REGION_ID, ADDRESS_ID, EXTINVOICESNUMBERPREFIX, BANKINSTITUTION_ID, ILNNUMBER, VATNUMBER, DEPOSITLOCATIONSTERILE, DEPOSITLOCATIONNONSTERILE, MERCHANTID, ORPRODUCTIONLABELLAYOUT_ID, ACTIVE, MANAGESSTOCK, INQUIRYALLOWED, DELIVERTOBU, PACKNOTENUMBERPREFIX, COLOR_ID, INVOICEPERIODCLOSEDATE, SFTPUSERNAME, SFTPPASSWORD, SFTPPASSWORDDATE, SUBCONTRACTORTYPE, PREWASHDAYS, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    LOAD = "select BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID, REGION_ID, ADDRESS_ID, EXTINVOICESNUMBERPREFIX, BANKINSTITUTION_ID, ILNNUMBER, VATNUMBER, DEPOSITLOCATIONSTERILE, DEPOSITLOCATIONNONSTERILE, MERCHANTID, ORPRODUCTIONLABELLAYOUT_ID, ACTIVE, MANAGESSTOCK, INQUIRYALLOWED, DELIVERTOBU, PACKNOTENUMBERPREFIX, COLOR_ID, INVOICEPERIODCLOSEDATE, SFTPUSERNAME, SFTPPASSWORD, SFTPPASSWORDDATE, SUBCONTRACTORTYPE, PREWASHDAYS, SYSTEMUSER_ID, TIMESTAMP from BUSINESSUNIT where BUSINESSUNIT_ID = ?";
    STORE = "update BUSINESSUNIT set CODE = ?, DESCRIPTION = ?, PLANT_ID = ?, REGION_ID = ?, ADDRESS_ID = ?, EXTINVOICESNUMBERPREFIX = ?, BANKINSTITUTION_ID = ?, ILNNUMBER = ?, VATNUMBER = ?, DEPOSITLOCATIONSTERILE = ?, DEPOSITLOCATIONNONSTERILE = ?, MERCHANTID = ?, ORPRODUCTIONLABELLAYOUT_ID = ?, ACTIVE = ?, MANAGESSTOCK = ?, INQUIRYALLOWED = ?, DELIVERTOBU = ?, PACKNOTENUMBERPREFIX = ?, COLOR_ID = ?, INVOICEPERIODCLOSEDATE = ?, SFTPUSERNAME = ?, SFTPPASSWORD = ?, SFTPPASSWORDDATE = ?, SUBCONTRACTORTYPE = ?, PREWASHDAYS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BUSINESSUNIT_ID = ?";
    REMOVE = "delete from BUSINESSUNIT where BUSINESSUNIT_ID = ?";
    // The for update clause keeps the row locked until the transaction ends while the last writer
    // and time are read.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BUSINESSUNIT where BUSINESSUNIT_ID = ? for update";
  }

  /** Binds the columns of CREATE (after the id) and STORE from CODE to TIMESTAMP; returns the next index. */
  @Override
  protected int bindFields(PreparedStatement stmt, BusinessUnit po, long sysUserID, int start) throws SQLException {
    // One timestamp is taken so the TIMESTAMP column and the object's timestamp, set at the end,
    // get exactly the same value.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    int index = start;
    stmt.setString(index++, po.getCode());
    stmt.setString(index++, po.getDescription());
    // A missing reference or an id of zero or below is stored as NULL. The same rule holds for
    // region, address, bank institution and production label layout.
    if (po.getPlant() == null || po.getPlant().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getPlant().getID());
    if (po.getRegion() == null || po.getRegion().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getRegion().getID());
    if (po.getAddress() == null || po.getAddress().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getAddress().getID());
    stmt.setString(index++, po.getExtInvoicesNumberPrefix());
    if (po.getDefaultBankInstitution() == null || po.getDefaultBankInstitution().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getDefaultBankInstitution().getID());
    // ILN number, pack note prefix and colour id are bound directly, with no NULL case, unlike the
    // references above.
    stmt.setLong(index++, po.getILNNumber());
    stmt.setString(index++, po.getVatNumber());
    stmt.setString(index++, po.getDepositLocationSterile());
    stmt.setString(index++, po.getDepositLocationNonSterile());
    stmt.setString(index++, po.getMerchantId());
    if (po.getOrProductionLabelLayout() == null || po.getOrProductionLabelLayout().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getOrProductionLabelLayout().getID());
    // Flags are stored as 'Y' or 'N'. readDataIntoObject treats anything but 'Y', NULL included,
    // as false.
    stmt.setString(index++, po.isActive() ? "Y" : "N");
    stmt.setString(index++, po.isManagesStock() ? "Y" : "N");
    stmt.setString(index++, po.isInquiryAllowed() ? "Y" : "N");
    stmt.setString(index++, po.isDeliverToBU() ? "Y" : "N");
    stmt.setInt(index++, po.getPackNoteNumberPrefix());
    stmt.setLong(index++, po.getColorID());
    stmt.setDate(index++, po.getInvoicePeriodCloseDate());
    stmt.setString(index++, po.getSftpUserName());
    stmt.setString(index++, po.getSftpPassword());
    stmt.setTimestamp(index++, po.getSftpPasswordDate());
    stmt.setInt(index++, po.getSubcontractorType());
    stmt.setInt(index++, po.getPrewashDays());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, now);
    // The object takes the writer and time just bound, so it matches the row without a reload.
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    // Returns the index after the last bound value, start plus 27. For example, start 1 returns
    // 28, the position of the STORE where-parameter.
    return index;
  }

  /** The business unit's plant (code, name, language) with its address and country, which the jobs read after a load. */
  @Override
  public void loadDetails(BusinessUnit po) throws ServerArchipelException {
    // The plant is loaded only when the reference is set and the PLANT lookup for its id yields a
    // positive id. Otherwise the bare reference set from the row is kept as it is.
    if (po.getPlant() != null && id("select PLANT_ID from PLANT where PLANT_ID = ?", po.getPlant().getID()) > 0) {
      genericLoadInfo(po.getPlant(), true);
    }
  }

  /** The row with its plant: the sessions put at a business unit (SessionManagementService) hand it to the jobs that read the plant. */
  @Override
  public void loadInfo(BusinessUnit po) throws ServerArchipelException {
    // The row must be filled first, because loadDetails works on the Plant reference that the
    // loaded row carries.
    super.loadInfo(po);
    loadDetails(po);
  }

  /**
   * Reads the 28 columns in TABLE_FIELDS order from startIndex and returns startIndex plus 28. For
   * references, getLong turns NULL into 0, so wasNull decides: NULL gives a null reference, and
   * any stored number, 0 included, gives a new object holding only that id.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, BusinessUnit po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    po.setCode(rs.getString(index++));
    po.setDescription(rs.getString(index++));
    {
      long refID = rs.getLong(index++);
      po.setPlant( rs.wasNull() ? null : new Plant(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setRegion( rs.wasNull() ? null : new Region(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setAddress( rs.wasNull() ? null : new Address(refID));
    }
    po.setExtInvoicesNumberPrefix(rs.getString(index++));
    {
      long refID = rs.getLong(index++);
      po.setDefaultBankInstitution( rs.wasNull() ? null : new BankInstitution(refID));
    }
    po.setILNNumber(rs.getLong(index++));
    po.setVatNumber(rs.getString(index++));
    po.setDepositLocationSterile(rs.getString(index++));
    po.setDepositLocationNonSterile(rs.getString(index++));
    po.setMerchantId(rs.getString(index++));
    {
      long refID = rs.getLong(index++);
      po.setOrProductionLabelLayout( rs.wasNull() ? null : new FormLayout(refID));
    }
    // Only an exact 'Y' sets a flag; 'N', NULL or any other value reads as false.
    po.setActive("Y".equals(rs.getString(index++)));
    po.setManagesStock("Y".equals(rs.getString(index++)));
    po.setInquiryAllowed("Y".equals(rs.getString(index++)));
    po.setDeliverToBU("Y".equals(rs.getString(index++)));
    po.setPackNoteNumberPrefix(rs.getInt(index++));
    // getLong turns a NULL COLOR_ID into 0, which matches the colour query that treats NULL and 0
    // alike.
    po.setColorID(rs.getLong(index++));
    po.setInvoicePeriodCloseDate(rs.getDate(index++));
    po.setSftpUserName(rs.getString(index++));
    po.setSftpPassword(rs.getString(index++));
    po.setSftpPasswordDate(rs.getTimestamp(index++));
    po.setSubcontractorType(rs.getInt(index++));
    po.setPrewashDays(rs.getInt(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  /**
   * The always-true 0 = 0 lets the criteria be appended with and. A null criteria or a blank where
   * clause returns every business unit, sorted by CODE.
   */
  @Override
  public ArrayList<BusinessUnit> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String sql = "select " + TABLE_FIELDS + " from BUSINESSUNIT where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by CODE";
    return selectBusinessUnits(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<BusinessUnit> selectBusinessUnits(String sql, SelectionCriteria sc) throws ServerArchipelException {
    return rows(sql, sc, rs -> readBusinessUnit(rs));
  }

  private BusinessUnit readBusinessUnit(ResultSet rs) throws SQLException {
    // Fills a new object from column 1, so every query read this way must start with the
    // TABLE_FIELDS columns.
    BusinessUnit po = new BusinessUnit();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  /**
   * Subquery of the business unit ids granted to one system user's user group. Its single
   * parameter is the user id, so wherever it is embedded that id must be bound before any
   * parameter that follows it in the SQL.
   */
  private static final String USER_BUS = "select BB.BUSINESSUNIT_ID from BUSINESSUNITSPERUSERGROUP BB, SYSTEMUSER S"
      + " where S.SYSTEMUSER_ID = ? and S.USERGROUP_ID = BB.USERGROUP_ID";

  /**
   * Puts the full column list in front of the where text, so readBusinessUnit can read every row
   * it returns.
   */
  private String select(String where) {
    return "select " + TABLE_FIELDS + " from BUSINESSUNIT where " + where;
  }

  /**
   * Returns null for an empty list. When several rows match, the query's ORDER BY decides which
   * one comes back.
   */
  private BusinessUnit first(List<BusinessUnit> list) {
    return list.isEmpty() ? null : list.get(0);
  }

  /**
   * Returns the first column of the first row as the driver gives it, or null when there is no
   * row.
   */
  private Object one(String sql, Object... params) throws ServerArchipelException {
    return firstRow(sql, rs -> rs.getObject(1), params);
  }

  /**
   * Null, as from a missing row or an aggregate over no rows, becomes 0. Any other value must be a
   * Number, such as the result of a count(*).
   */
  private static long toLong(Object o) {
    return o == null ? 0 : ((Number) o).longValue();
  }

  /**
   * Joins the ids with commas for an in list. For example, [4, 9] gives 4,9. An empty list gives
   * -1, so the SQL still parses and matches no real unit. A null element throws.
   */
  private static String inList(List<Long> ids) {
    StringBuilder sb = new StringBuilder();
    for (Long id : ids)
      sb.append(sb.length() == 0 ? "" : ",").append(id.longValue());
    return sb.length() == 0 ? "-1" : sb.toString();
  }

  /**
   * Strips brackets, parentheses and whitespace, splits on commas and keeps only tokens of digits
   * with an optional minus. For example, '[12, 7 ,x]' becomes 12,7. Null, empty or fully rejected
   * input gives -1.
   */
  private static String inList(String commaSeparatedIds) {
    StringBuilder sb = new StringBuilder();
    if (commaSeparatedIds != null)
      for (String s : commaSeparatedIds.replaceAll("[\\[\\]\\(\\)\\s]", "").split(","))
        if (s.matches("-?\\d+"))
          sb.append(sb.length() == 0 ? "" : ",").append(s);
    return sb.length() == 0 ? "-1" : sb.toString();
  }

  /**
   * Runs select(where) with params bound in order and reads each row as a full BusinessUnit.
   */
  private ArrayList<BusinessUnit> bus(String where, Object... params) throws ServerArchipelException {
    return rows(select(where), this::readBusinessUnit, params);
  }

  @Override
  public long getPlantIdForBusinessUnitId(long buId) throws ServerArchipelException {
    // Returns 0 when the business unit does not exist or has no plant.
    return toLong(one("select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?", buId));
  }

  @Override
  public ArrayList<BusinessUnit> getCollectionPerSystemUser() throws ServerArchipelException {
    return getCollectionPerSystemUser(true);
  }

  @Override
  public ArrayList<BusinessUnit> getCollectionPerSystemUser(boolean onlyActive) throws ServerArchipelException {
    // onlyActive adds ACTIVE = 'Y'. The user id fills the only placeholder, the one inside
    // USER_BUS.
    return bus("BUSINESSUNIT_ID in (" + USER_BUS + ")" + (onlyActive ? " and ACTIVE = 'Y'" : "") + " order by CODE", getSysUserID());
  }

  @Override
  public List<BusinessUnit> getCollectionPerSystemUserForSelectionField() throws ServerArchipelException {
    return getCollectionPerSystemUser(true);
  }

  @Override
  public List<BusinessUnit> getCollectionPerSystemUserForSelectionField(List<Long> businessUnitIds) throws ServerArchipelException {
    // Intersects the user's business units with the given ids. An empty id list becomes in (-1)
    // and so returns nothing.
    return bus("BUSINESSUNIT_ID in (" + USER_BUS + ") and BUSINESSUNIT_ID in (" + inList(businessUnitIds) + ") order by CODE", getSysUserID());
  }

  @Override
  public ArrayList<BusinessUnit> getCollectionPerSystemUserAndPlant(long plantID) throws ServerArchipelException {
    // Parameters follow the SQL order: the user id for USER_BUS first, then the plant id.
    return bus("BUSINESSUNIT_ID in (" + USER_BUS + ") and PLANT_ID = ? and ACTIVE = 'Y' order by CODE", getSysUserID(), plantID);
  }

  @Override
  public void loadInfoAndPlant(BusinessUnit bu) throws ServerArchipelException {
    // The plant is loaded after the row, since loadInfo sets the Plant reference read here.
    loadInfo(bu);
    if (bu.getPlant() != null)
      genericLoadInfo(bu.getPlant());
  }

  @Override
  public ArrayList<BusinessUnit> getCollectionPerSystemUser(boolean onlyActive, List<Long> plantIds) throws ServerArchipelException {
    // A null or empty plant list adds no plant filter here, whereas an empty id list in the
    // selection-field variant returns nothing.
    return bus("BUSINESSUNIT_ID in (" + USER_BUS + ")" + (onlyActive ? " and ACTIVE = 'Y'" : "")
        + (plantIds == null || plantIds.isEmpty() ? "" : " and PLANT_ID in (" + inList(plantIds) + ")") + " order by CODE", getSysUserID());
  }

  /**
   * The business units the user may choose: those of the given plants (comma-separated ids), limited to the
   * already granted ones unless resetMode is "Y"; funcGroup, when given, keeps those of that function group.
   */
  @Override
  public ArrayList getAllBUPerSystemUser(String resetMode, String funcGroup, String plantsArrayStr, String grantedBUsArrayStr) throws ServerArchipelException {
    // The clause is built step by step. For resetMode 'N', plants '[3,4]' and granted '5' it reads
    // ACTIVE = 'Y' and PLANT_ID in (3,4) and BUSINESSUNIT_ID in (5). A blank plants or granted
    // string adds no filter.
    String where = "ACTIVE = 'Y'";
    if (plantsArrayStr != null && plantsArrayStr.trim().length() > 0)
      where += " and PLANT_ID in (" + inList(plantsArrayStr) + ")";
    if (!"Y".equalsIgnoreCase(resetMode) && grantedBUsArrayStr != null && grantedBUsArrayStr.trim().length() > 0)
      where += " and BUSINESSUNIT_ID in (" + inList(grantedBUsArrayStr) + ")";
    // funcGroup is parsed as a user group id, so a non-numeric value throws NumberFormatException
    // before any query runs.
    if (funcGroup != null && funcGroup.trim().length() > 0)
      return bus(where + " and BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNITSPERUSERGROUP where USERGROUP_ID = ?) order by CODE",
          Long.valueOf(funcGroup.trim()));
    return bus(where + " order by CODE");
  }

  /** Loads code, description and plant of the business unit of each entry of the map (keyed by BUSINESSUNIT_ID). */
  @Override
  public void loadInfoMultiple(Map<Long, BusinessUnitPerUserGroup> mapForBUPerUserGroupForCollection) throws ServerArchipelException {
    // One query covers all keys of the map, and each row sets only id, code and description on the
    // matching entry. Keys with no BUSINESSUNIT row leave their entry unchanged.
    if (mapForBUPerUserGroupForCollection == null || mapForBUPerUserGroupForCollection.isEmpty())
      return;
    for (BusinessUnit bu : rows("select BUSINESSUNIT_ID, CODE, DESCRIPTION from BUSINESSUNIT where BUSINESSUNIT_ID in ("
        + inList(new ArrayList<>(mapForBUPerUserGroupForCollection.keySet())) + ")", rs -> new BusinessUnit(rs.getLong(1), rs.getString(2), rs.getString(3)))) {
      // The long id is boxed to a Long for the lookup, which matches the map's key type.
      BusinessUnitPerUserGroup bupug = mapForBUPerUserGroupForCollection.get(bu.getID());
      if (bupug != null)
        bupug.setBusinessUnit(bu);
    }
  }

  @Override
  public void removeBusinessUnitActivities(long businessUnitId) throws ServerArchipelException {
    // Deletes all BUSINESSUNITACTIVITIES rows of the business unit in one statement. Finding none
    // is a normal result.
    execute("delete from BUSINESSUNITACTIVITIES where BUSINESSUNIT_ID = ?", businessUnitId);
  }

  /**
   * Creates the database sequence SEQ_codeKey for the codes of a business unit, starting with the highest
   * code in use (codeWhereClause is a query returning it) or startCode.
   */
  @Override
  public void createSequence(String codeKey, String codeWhereClause, long startCode, long codeIncrement) throws ServerArchipelException {
    // The start is startCode unless a select in codeWhereClause returns a maximum at or above it;
    // then it is that maximum plus the increment. For example, startCode 1, increment 5 and a
    // maximum code of 42 give 47. Text that does not start with select is ignored.
    long start = startCode;
    if (codeWhereClause != null && codeWhereClause.trim().toLowerCase().startsWith("select")) {
      long max = toLong(one(codeWhereClause));
      if (max >= start)
        start = max + Math.max(1, codeIncrement);
    }
    // Characters other than letters, digits and underscore are dropped from codeKey. An increment
    // below 1 is used as 1, and if not exists leaves an existing sequence as it is.
    execute("create sequence if not exists SEQ_" + codeKey.replaceAll("\\W", "") + " start with " + start + " increment by " + Math.max(1, codeIncrement));
  }

  @Override
  public BusinessUnit getFirstBusinessUnitOfPlant(long plantID) throws ServerArchipelException {
    // Returns the plant's active unit first by CODE, or null.
    return first(bus("PLANT_ID = ? and ACTIVE = 'Y' order by CODE", plantID));
  }

  @Override
  public boolean hasSequences(String codeKey) throws ServerArchipelException {
    // Counts sequences named SEQ_ plus the upper-cased key; true when at least one exists.
    return toLong(one("select count(*) from INFORMATION_SCHEMA.SEQUENCES where SEQUENCE_NAME = ?", "SEQ_" + codeKey.toUpperCase())) > 0;
  }

  /** Next inscan batch number of the business unit: its code and the next value of SEQ_BATCHNRINSCAN_<id>. */
  @Override
  public String getNextBatchNrInscan(long businesUnitId) throws ServerArchipelException {
    // For example, business unit 17 uses SEQ_BATCHNRINSCAN_17. With code 'BU1 ' and next value 5
    // the result is 'BU15'.
    String key = "BATCHNRINSCAN_" + businesUnitId;
    // The sequence is created on first use, starting at 1 with step 1, so each business unit
    // numbers its batches on its own.
    if (!hasSequences(key))
      createSequence(key, null, 1, 1);
    long next = getSequenceNextVal("SEQ_" + key);
    // The code is trimmed before the number is appended. A missing unit or a NULL code yields just
    // the number.
    String code = (String) one("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businesUnitId);
    return (code == null ? "" : code.trim()) + next;
  }

  @Override
  public BusinessUnit getMinBusinessUnitForPlantCode(String plantCode) throws ServerArchipelException {
    // Selects by plant code and includes inactive units. The subquery must give at most one PLANT
    // row for the = comparison.
    return first(bus("PLANT_ID = (select PLANT_ID from PLANT where CODE = ?) order by CODE", plantCode));
  }

  /** The (first active) business unit of the plant of the stop's route control. */
  @Override
  public BusinessUnit getBusinessUnitOfStop(long stopId) throws ServerArchipelException {
    // Walks from stop to route control to plant. A stop with no match gives no plant, so no row
    // and a null result.
    return first(bus("PLANT_ID = (select RC.PLANT_ID from STOP S, ROUTECONTROL RC where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and S.STOP_ID = ?)"
        + " and ACTIVE = 'Y' order by CODE", stopId));
  }

  /** The (first active) business unit of the plant of the route control. */
  @Override
  public BusinessUnit getBusinessUnitOfRouteControl(long routeControlId) throws ServerArchipelException {
    return first(bus("PLANT_ID = (select PLANT_ID from ROUTECONTROL where ROUTECONTROL_ID = ?) and ACTIVE = 'Y' order by CODE", routeControlId));
  }

  /** The business units of the plant that invoice (those used as invoice business unit of an activity). */
  @Override
  public ArrayList getAllBUDefinedAsInvoiceForPlant(long plantID) throws ServerArchipelException {
    // Any BUSINESSUNITACTIVITIES row that names the unit as INVOICEDBYBUSINESSUNIT_ID qualifies
    // it, whatever the activity.
    return bus("PLANT_ID = ? and BUSINESSUNIT_ID in (select INVOICEDBYBUSINESSUNIT_ID from BUSINESSUNITACTIVITIES) order by CODE", plantID);
  }

  @Override
  public ArrayList getAllBusinessUnits() throws ServerArchipelException {
    // The true condition 0 = 0 gives bus a where clause that filters nothing, so inactive units
    // are returned too.
    return bus("0 = 0 order by CODE");
  }

  @Override
  public boolean isDeliverToBU(long businessUnitId) throws ServerArchipelException {
    // A missing row or a NULL flag reads as false, since only the string 'Y' matches.
    return "Y".equals(one("select DELIVERTOBU from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitId));
  }

  /** The business units that deliver OR goods to businessUnitID (ORDELIVERBUSINESSUNIT). */
  @Override
  public ArrayList getAllORDeliverToBU(long businessUnitID) throws ServerArchipelException {
    // Reads the link table from the receiving side: the units listed as DELIVERBUSINESSUNIT_ID for
    // the given BUSINESSUNIT_ID.
    return bus("BUSINESSUNIT_ID in (select DELIVERBUSINESSUNIT_ID from ORDELIVERBUSINESSUNIT where BUSINESSUNIT_ID = ?) order by CODE", businessUnitID);
  }

  @Override
  public void removeORDeliverToBU(long businessUnitId, long orDeliverId) throws ServerArchipelException {
    // Removes only this one pair; other delivering units of the same business unit stay linked.
    execute("delete from ORDELIVERBUSINESSUNIT where BUSINESSUNIT_ID = ? and DELIVERBUSINESSUNIT_ID = ?", businessUnitId, orDeliverId);
  }

  @Override
  public List<BusinessUnit> getAllBusinessUnitsOfPlant(long plantId) throws ServerArchipelException {
    return bus("PLANT_ID = ? order by CODE", plantId);
  }

  /** Stores a new SFTP password of the business unit's interface account; false when the user name does not match. */
  @Override
  public boolean changePasswordForSFTPAccount(long businessUnitId, String userName, String password, Timestamp date) throws ServerArchipelException {
    // True when at least one row changed. A wrong id or user name changes nothing and gives false.
    // The date is stored exactly as passed.
    return execute("update BUSINESSUNIT set SFTPPASSWORD = ?, SFTPPASSWORDDATE = ? where BUSINESSUNIT_ID = ? and SFTPUSERNAME = ?",
        password, date, businessUnitId, userName) > 0;
  }

  @Override
  public BusinessUnit getBusinessUnitOfDistrPoint(long distrPointId) throws ServerArchipelException {
    // Returns null when the distribution point does not exist or names no business unit.
    return first(bus("BUSINESSUNIT_ID = (select BUSINESSUNIT_ID from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?)", distrPointId));
  }

  @Override
  public ArrayList getBUWithSFTPSettingsFilled(long plantId) throws ServerArchipelException {
    // A unit is listed only when both the SFTP user name and password are set.
    return bus("PLANT_ID = ? and SFTPUSERNAME is not null and SFTPPASSWORD is not null order by CODE", plantId);
  }

  @Override
  public BusinessUnit getBusinessUnitCodeAndDesc(long businessUnitId) throws ServerArchipelException {
    // Reads the full row, not only code and description.
    return first(bus("BUSINESSUNIT_ID = ?", businessUnitId));
  }

  /** Same as getBusinessUnitCodeAndDesc(long) on the given connection (used outside the session's transaction). */
  @Override
  public BusinessUnit getBusinessUnitCodeAndDesc(Connection connection, long businessUnitId) throws ServerArchipelException {
    // Works directly on the caller's connection and closes only the result set and statement; the
    // connection stays open and belongs to the caller. Only id, code and description are filled.
    // An SQLException goes to ExceptionHandlerServer.handle, and if that returns, the result is
    // null.
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = connection.prepareStatement("select BUSINESSUNIT_ID, CODE, DESCRIPTION from BUSINESSUNIT where BUSINESSUNIT_ID = ?");
      stmt.setLong(1, businessUnitId);
      rs = stmt.executeQuery();
      return rs.next() ? new BusinessUnit(rs.getLong(1), rs.getString(2), rs.getString(3)) : null;
    } catch (SQLException ex) {
      ExceptionHandlerServer.handle(ex);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Reads the full row of the unit, or null when none exists.
   */
  @Override
  public BusinessUnit loadBUforCreditCard(long businessUnitId) throws ServerArchipelException {
    return first(bus("BUSINESSUNIT_ID = ?", businessUnitId));
  }

  @Override
  public boolean isInquiryAllowed(long businessUnitId) throws ServerArchipelException {
    return "Y".equals(one("select INQUIRYALLOWED from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitId));
  }

  @Override
  public ArrayList getAllBUDefinedForActivity(long activityID) throws ServerArchipelException {
    return bus("BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNITACTIVITIES where ACTIVITY_ID = ?) order by CODE", activityID);
  }

  @Override
  public ArrayList getAllBUsManagingStockForSysUser() throws ServerArchipelException {
    return bus("MANAGESSTOCK = 'Y' and BUSINESSUNIT_ID in (" + USER_BUS + ") order by CODE", getSysUserID());
  }

  @Override
  public BusinessUnit getFirstBusinessUnitOfPlantOfRouteControl(long routeControlId) throws ServerArchipelException {
    // Like getBusinessUnitOfRouteControl, but inactive units may also be returned.
    return first(bus("PLANT_ID = (select PLANT_ID from ROUTECONTROL where ROUTECONTROL_ID = ?) order by CODE", routeControlId));
  }

  @Override
  public BusinessUnit loadMinimalInfo(long buID) throws ServerArchipelException {
    // Builds a unit with only id, code and plant. A NULL PLANT_ID reads as 0 and still yields a
    // Plant(0) reference. Returns null when there is no row.
    return firstRow("select CODE, PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?", rs -> {
      BusinessUnit bu = new BusinessUnit(buID);
      bu.setCode(rs.getString(1));
      bu.setPlant(new Plant(rs.getLong(2)));
      return bu;
    }, buID);
  }

  @Override
  public BusinessUnit loadOnlyCode(Connection conn, BusinessUnit bu) throws ServerArchipelException {
    // Updates and returns the object it is given. When no row is found, its code is left
    // unchanged.
    BusinessUnit loaded = getBusinessUnitCodeAndDesc(conn, bu.getID());
    if (loaded != null)
      bu.setCode(loaded.getCode());
    return bu;
  }

  @Override
  public long getCountryIDFromBU(long buID) throws ServerArchipelException {
    // Returns 0 when the business unit, its plant or the plant's country is missing.
    return toLong(one("select P.COUNTRY_ID from PLANT P, BUSINESSUNIT B where B.PLANT_ID = P.PLANT_ID and B.BUSINESSUNIT_ID = ?", buID));
  }

  @Override
  public BusinessUnit loadMinimalInfoWithDescription(long selectedBUId) throws ServerArchipelException {
    // Uses two queries: code and plant first, then the description only when the unit exists.
    BusinessUnit bu = loadMinimalInfo(selectedBUId);
    if (bu != null)
      bu.setDescription((String) one("select DESCRIPTION from BUSINESSUNIT where BUSINESSUNIT_ID = ?", selectedBUId));
    return bu;
  }

  /** The business units that may still take the colour colorId: those without a colour or with that one. */
  @Override
  public ArrayList getAllAvailableBusinessUnitsForColor(Connection con, long colorId) throws ServerArchipelException {
    // Treats both NULL and 0 as no colour, which matches readDataIntoObject reading a NULL colour
    // as 0.
    return bus("(COLOR_ID is null or COLOR_ID = 0 or COLOR_ID = ?) order by CODE", colorId);
  }

  /** The business units that have a minimum nominal for the scrutiny (SCRUTINYMINNOMINAL). */
  @Override
  public ArrayList getAllScrutinyMinNominal(long scrutinyId) throws ServerArchipelException {
    return bus("BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from SCRUTINYMINNOMINAL where SCRUTINY_ID = ?) order by CODE", scrutinyId);
  }

  @Override
  public boolean checkBUForUserGroup(long buID, long usergroupID) throws ServerArchipelException {
    // True when the pair appears in BUSINESSUNITSPERUSERGROUP at least once.
    return toLong(one("select count(*) from BUSINESSUNITSPERUSERGROUP where BUSINESSUNIT_ID = ? and USERGROUP_ID = ?", buID, usergroupID)) > 0;
  }

  /** Resets the SFTP password to fromPassword (the previous one); false when the business unit has no SFTP account. */
  @Override
  public boolean updateSFTPPasswordWithOldPassword(long businessUnitId, String fromPassword) throws ServerArchipelException {
    // The password date is set to the current time. Units without an SFTPUSERNAME are left
    // untouched and give false.
    return execute("update BUSINESSUNIT set SFTPPASSWORD = ?, SFTPPASSWORDDATE = ? where BUSINESSUNIT_ID = ? and SFTPUSERNAME is not null",
        fromPassword, new Timestamp(System.currentTimeMillis()), businessUnitId) > 0;
  }

  @Override
  public ArrayList getBUsFromCustomerActivities(long customerId) throws ServerArchipelException {
    // customerId is bound twice, once for each half of the union. The union also drops duplicates,
    // so a unit that is both processing and invoice unit appears once.
    return bus("BUSINESSUNIT_ID in (select PROCESSINGBUSINESSUNIT_ID from CUSTOMERACTIVITY where CUSTOMER_ID = ?"
        + " union select INVOICEBUSINESSUNIT_ID from CUSTOMERACTIVITY where CUSTOMER_ID = ?) order by CODE", customerId, customerId);
  }

  @Override
  public ArrayList getBUsForResidentialRent(long customerId, long rentId) throws ServerArchipelException {
    // Limited to the customer's activity rows whose ACTIVITY_ID is the one of the residential
    // rent.
    return bus("BUSINESSUNIT_ID in (select PROCESSINGBUSINESSUNIT_ID from CUSTOMERACTIVITY where CUSTOMER_ID = ?"
        + " and ACTIVITY_ID in (select ACTIVITY_ID from RESIDENTIALRENT where RESIDENTIALRENT_ID = ?)) order by CODE", customerId, rentId);
  }

  @Override
  public boolean isBusinessUnitForCustomer(long customerID, long BUID) throws ServerArchipelException {
    // BUID is bound three times, once per role column; a match in any one of them counts.
    return toLong(one("select count(*) from CUSTOMERACTIVITY where CUSTOMER_ID = ? and (PROCESSINGBUSINESSUNIT_ID = ? or INVOICEBUSINESSUNIT_ID = ?"
        + " or INTERNALBUSINESSUNIT_ID = ?)", customerID, BUID, BUID, BUID)) > 0;
  }

  /**
   * The business units that may process the activity for the customer: in add/create mode all business units
   * defined for the activity, otherwise the ones the customer's activity already uses.
   */
  @Override
  public ArrayList getProcessingBUsFromCustomerActivities(long customerId, long activityId, boolean addOrCreateMode) throws ServerArchipelException {
    if (addOrCreateMode)
      return getAllBUDefinedForActivity(activityId);
    return bus("BUSINESSUNIT_ID in (select PROCESSINGBUSINESSUNIT_ID from CUSTOMERACTIVITY where CUSTOMER_ID = ? and ACTIVITY_ID = ?) order by CODE",
        customerId, activityId);
  }

  @Override
  public ArrayList getInternalBUsFromCustomerActivities(long customerId, long activityId, boolean addOrCreateMode) throws ServerArchipelException {
    // In add or create mode the internal units come from the activity's definitions through
    // INTERNALBUACTIVITIES; otherwise they come from the customer's own activity rows.
    if (addOrCreateMode)
      return bus("BUSINESSUNIT_ID in (select INTERNALBUSINESSUNIT_ID from INTERNALBUACTIVITIES where BUSINESSUNITACTIVITIESID in"
          + " (select BUSINESSUNITACTIVITIES_ID from BUSINESSUNITACTIVITIES where ACTIVITY_ID = ?)) order by CODE", activityId);
    return bus("BUSINESSUNIT_ID in (select INTERNALBUSINESSUNIT_ID from CUSTOMERACTIVITY where CUSTOMER_ID = ? and ACTIVITY_ID = ?) order by CODE",
        customerId, activityId);
  }

  @Override
  public ArrayList getInvoiceBUsFromCustomerActivities(long customerId, long activityId, long contractID, boolean addOrCreateMode) throws ServerArchipelException {
    // In add or create mode these are the invoice units defined for the activity. Otherwise they
    // are the customer's, and a contractID of 0 or below adds no contract filter. Both branches
    // close the parenthesis left open in sql.
    if (addOrCreateMode)
      return bus("BUSINESSUNIT_ID in (select INVOICEDBYBUSINESSUNIT_ID from BUSINESSUNITACTIVITIES where ACTIVITY_ID = ?) order by CODE", activityId);
    String sql = "BUSINESSUNIT_ID in (select INVOICEBUSINESSUNIT_ID from CUSTOMERACTIVITY where CUSTOMER_ID = ? and ACTIVITY_ID = ?";
    if (contractID > 0)
      return bus(sql + " and CONTRACT_ID = ?) order by CODE", customerId, activityId, contractID);
    return bus(sql + ") order by CODE", customerId, activityId);
  }

  @Override
  public String getDepositStockLocationForBU(long buID) throws ServerArchipelException {
    // Returns only the non-sterile location, never the sterile one, or null when there is no row.
    return (String) one("select DEPOSITLOCATIONNONSTERILE from BUSINESSUNIT where BUSINESSUNIT_ID = ?", buID);
  }

  @Override
  public ArrayList<BusinessUnit> getCollectionForComboSubcontractor(int subcontractorType) throws ServerArchipelException {
    return bus("SUBCONTRACTORTYPE = ? and ACTIVE = 'Y' order by CODE", subcontractorType);
  }

  /**
   * The prewash days of the plant's business units: indicator 1 the largest, otherwise the smallest value.
   */
  @Override
  public int getPrewashDays(long plantID, int indicator) throws ServerArchipelException {
    // The aggregate function is chosen in code and only the plant id is bound. A plant with no
    // units or only NULL values gives 0 through toLong.
    return (int) toLong(one("select " + (indicator == 1 ? "max" : "min") + "(PREWASHDAYS) from BUSINESSUNIT where PLANT_ID = ?", plantID));
  }

  @Override
  public void updateBusinessUnitInvoicePeriodCloseDate(long id, Date billedDate) throws ServerArchipelException {
    // Changes only the close date; SYSTEMUSER_ID and TIMESTAMP are not updated by this statement.
    execute("update BUSINESSUNIT set INVOICEPERIODCLOSEDATE = ? where BUSINESSUNIT_ID = ?", billedDate, id);
  }

  @Override
  public ArrayList<BusinessUnit> getAllBUsForActivity(long activityID) throws ServerArchipelException {
    // Runs the same query as getAllBUDefinedForActivity, typed as a list of BusinessUnit.
    return getAllBUDefinedForActivity(activityID);
  }

  @Override
  public ArrayList<BusinessUnit> getAvailableBusinessUnitsForWorkflow() throws ServerArchipelException {
    // Returns the active units of the current user's group.
    return getCollectionPerSystemUser(true);
  }

  @Override
  public ArrayList<BusinessUnit> getAllBUsManagingStockForPlant(long plantID) throws ServerArchipelException {
    return bus("MANAGESSTOCK = 'Y' and PLANT_ID = ? order by CODE", plantID);
  }

  /** The sterile or non-sterile deposit locations (codes) of the business units that use the stock location. */
  @Override
  public List<String> getDepositInSterileOrNonSterile(long stockLocationID, boolean searchSterile) throws ServerArchipelException {
    String col = searchSterile ? "DEPOSITLOCATIONSTERILE" : "DEPOSITLOCATIONNONSTERILE";
    // The column name comes from the boolean, and only the stockroom location id is bound.
    // distinct keeps each location code once even when several units share it.
    return rows("select distinct B." + col + " from BUSINESSUNIT B, STOCKROOMLOCATION L where L.STOCKROOMLOCATION_ID = ?"
        + " and B." + col + " = L.CODE", rs -> rs.getString(1), stockLocationID);
  }

  /**
   * The deposit location for OR inventory: the sterile one when the textile is sterilised (or the override
   * asks for it), otherwise the non-sterile one of the business unit that holds the OR deposit inventory.
   */
  @Override
  public String getDepositSterileOrNonSterile(long orDepInventoryID, long textileID, boolean isSterai, boolean overrideSterile) throws ServerArchipelException {
    // Either flag selects the sterile column, and only the inventory id is bound. Returns null
    // when no row matches.
    String col = isSterai || overrideSterile ? "DEPOSITLOCATIONSTERILE" : "DEPOSITLOCATIONNONSTERILE";
    return (String) one("select B." + col + " from BUSINESSUNIT B, ORDEPOSITINVENTORY O where O.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID and O.ORDEPOSITINVENTORY_ID = ?",
        orDepInventoryID);
  }

  @Override
  public ArrayList getAllBUORDeliverToBU(long textileID) throws ServerArchipelException {
    // A link row with a NULL TEXTILE_ID applies to every textile, so it matches whatever textileID
    // is passed. Only units with DELIVERTOBU = 'Y' are kept.
    return bus("DELIVERTOBU = 'Y' and BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from ORDELIVERBUSINESSUNIT where TEXTILE_ID = ? or TEXTILE_ID is null) order by CODE",
        textileID);
  }

  @Override
  public ArrayList<BusinessUnit> getAllBUORProducingForBU(long textileID) throws ServerArchipelException {
    // Uses the same textile rule but reads the delivering side and does not filter on DELIVERTOBU.
    return bus("BUSINESSUNIT_ID in (select DELIVERBUSINESSUNIT_ID from ORDELIVERBUSINESSUNIT where TEXTILE_ID = ? or TEXTILE_ID is null) order by CODE", textileID);
  }

  /** The OR delivery link between the OR deposit inventory and the business unit, or null. */
  @Override
  public ORDeliverBusinessUnit getORDeliverBU(long orDI, long buID) throws ServerArchipelException {
    // Reports only presence: a new ORDeliverBusinessUnit with no fields set when at least one link
    // row exists, else null.
    long count = toLong(one("select count(*) from ORDELIVERBUSINESSUNIT where ORDEPOSITINVENTORY_ID = ? and BUSINESSUNIT_ID = ?", orDI, buID));
    return count > 0 ? new ORDeliverBusinessUnit() : null;
  }

  @Override
  public void loadBuCodeAndPlant(BusinessUnit bu) throws ServerArchipelException {
    // Copies code and plant onto the given object. It stays unchanged when the unit is not found.
    BusinessUnit min = loadMinimalInfo(bu.getID());
    if (min != null) {
      bu.setCode(min.getCode());
      bu.setPlant(min.getPlant());
    }
  }

  @Override
  public int getPackNoteNumberPrefixForBusinessUnit(String buCode) throws ServerArchipelException {
    // Looks the unit up by CODE. Returns 0 when no unit has that code or its prefix is NULL.
    return (int) toLong(one("select PACKNOTENUMBERPREFIX from BUSINESSUNIT where CODE = ?", buCode));
  }

  @Override
  public DTOBusinessUnit getBuCodeDescAndColor(long businessUnitId) throws ServerArchipelException {
    // Returns null when there is no row; a NULL COLOR_ID becomes 0 through getLong.
    return firstRow("select CODE, DESCRIPTION, COLOR_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?", rs -> {
      DTOBusinessUnit dto = new DTOBusinessUnit();
      dto.setID(businessUnitId);
      dto.setCode(rs.getString(1));
      dto.setDescription(rs.getString(2));
      dto.setColorID(rs.getLong(3));
      return dto;
    }, businessUnitId);
  }

  @Override
  public List<BusinessUnitDTO> getAllBusinessUnitsForLogin() throws ServerArchipelException {
    // Lists all active units with their plant id; no session user is bound, so there is no
    // user-group filter.
    return rows("select BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID from BUSINESSUNIT where ACTIVE = 'Y' order by CODE", rs -> {
      BusinessUnitDTO dto = new BusinessUnitDTO(rs.getLong(1), rs.getString(2), rs.getString(3));
      dto.setPlantID(rs.getLong(4));
      return dto;
    });
  }

  @Override
  public List<MSLBusinessUnitDTO> getAllBusinessUnitsForMSL() throws ServerArchipelException {
    // Returns only the ids of the active units, in code order.
    return rows("select BUSINESSUNIT_ID from BUSINESSUNIT where ACTIVE = 'Y' order by CODE", rs -> new MSLBusinessUnitDTO(rs.getLong(1)));
  }

  @Override
  public BusinessUnit getBusinessUnitForStockroom(long stockroomId) throws ServerArchipelException {
    // The owning unit is found through the stockroom's MANAGEDBYBU_ID. Returns null when the
    // stockroom or that reference is missing.
    return first(bus("BUSINESSUNIT_ID = (select MANAGEDBYBU_ID from STOCKROOM where STOCKROOM_ID = ?)", stockroomId));
  }
}
