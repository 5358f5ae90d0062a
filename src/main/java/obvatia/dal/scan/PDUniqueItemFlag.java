/*
 * Stores and reads the flags carried by unique items, one UNIQUEITEMFLAG row per item and flag
 * pair, through the PDPOChild base class. The constructor hands the base class insert, update and
 * delete statements whose parameters bind lays out. create, store, remove and loadInfo fill and
 * run those prepared statements, and every read goes through the SELECT text and
 * readDataIntoObject, which must keep the same column order. The query helpers add a where clause
 * to SELECT and run it with rows or execute, and the higher-level methods are built from
 * getUniqueItemFlag, create and store. getUniqueItemsCollectionExtended only builds SQL and its
 * bind list for a caller to run.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.RepairPointerInfo;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemsSelectFilter;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.id.ItemDispenseUIFlagDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Persists the flags put on unique items (UNIQUEITEMFLAG: one row per item and flag, with its start date and
 * free text). A UniqueItemFlag's id is its flag's; its parent is the unique item.
 */
@Repository
@Scope("prototype")
public class PDUniqueItemFlag extends PDPOChild<UniqueItemFlag> implements IPDUniqueItemFlag {

  /**
   * The left join returns a UNIQUEITEMFLAG row even when no FLAG row matches; its code and
   * description then read as null and its flag type as 0. The nine columns are in the order
   * readDataIntoObject reads them, and every query here appends its where clause after the join.
   */
  private static final String SELECT = "select UIF.UNIQUEITEM_ID, UIF.FLAG_ID, F.CODE, F.DESCRIPTION, F.FLAGTYPE, UIF.STARTDATE, UIF.FREETEXTITEM,"
      + " UIF.SYSTEMUSER_ID, UIF.TIMESTAMP from UNIQUEITEMFLAG UIF left join FLAG F on F.FLAG_ID = UIF.FLAG_ID";

  public PDUniqueItemFlag() {
    // Insert and update take the same six parameters in the same order (start date, text, user,
    // timestamp, item, flag), so bind can fill either. The key is the item and flag pair, bound
    // last, and delete binds it in the same order remove does.
    super("insert into UNIQUEITEMFLAG (STARTDATE, FREETEXTITEM, SYSTEMUSER_ID, TIMESTAMP, UNIQUEITEM_ID, FLAG_ID) values (?, ?, ?, ?, ?, ?)",
        "update UNIQUEITEMFLAG set STARTDATE = ?, FREETEXTITEM = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ? and FLAG_ID = ?",
        "delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?");
    // Deletes every flag row of one item, keyed by the item alone.
    REMOVE_ALL = "delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ?";
    // The parameters are item then flag, matching what loadInfo binds.
    LOAD = SELECT + " where UIF.UNIQUEITEM_ID = ? and UIF.FLAG_ID = ?";
  }

  /**
   * Fills the six parameters, runs the statement and returns its row count. A positive parentID
   * wins over the item id held by po: with parentID 0 and po item 17, the row and po both get 17;
   * with parentID 9, both get 9. po takes the item id, user and timestamp before the statement
   * runs, so they stay changed even when executeUpdate throws.
   */
  private long bind(PreparedStatement stmt, long parentID, UniqueItemFlag po, long sysUserID) throws SQLException {
    long uniqueItemID = parentID > 0 ? parentID : po.getUniqueItemID();
    int index = 1;
    // A missing start date is written as the current moment, so the flag counts as started right
    // away.
    stmt.setDate(index++, po.getStartDate() != null ? po.getStartDate() : new Date(System.currentTimeMillis()));
    stmt.setString(index++, po.getRemark());
    stmt.setLong(index++, sysUserID);
    // One Timestamp is used for both the row and po, so both hold the same value.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    stmt.setLong(index++, uniqueItemID);
    stmt.setLong(index++, po.getID());
    po.setUniqueItemID(uniqueItemID);
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return stmt.executeUpdate();
  }

  @Override
  protected long create(PreparedStatement stmt, long parentID, UniqueItemFlag po, long sysUserID) throws Exception {
    bind(stmt, parentID, po, sysUserID);
    return po.getID();
  }

  @Override
  protected void store(PreparedStatement stmt, long parentID, UniqueItemFlag po, long sysUserID) throws Exception {
    // Updating no row means the item does not carry this flag; this is reported as an SQLException
    // carrying the NO_DATA_FOUND vendor code.
    if (bind(stmt, parentID, po, sysUserID) == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  @Override
  protected void remove(PreparedStatement stmt, long parentID, UniqueItemFlag po) throws SQLException {
    // Uses the same parent rule as bind. Deleting no row raises NO_DATA_FOUND, unlike
    // removeUniqueItemFlag, which ignores the count.
    stmt.setLong(1, parentID > 0 ? parentID : po.getUniqueItemID());
    stmt.setLong(2, po.getID());
    if (stmt.executeUpdate() < 1)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  @Override
  public void loadInfo(PreparedStatement stmt, UniqueItemFlag po) throws Exception {
    stmt.setLong(1, po.getUniqueItemID());
    stmt.setLong(2, po.getID());
    ResultSet rs = stmt.executeQuery();
    try {
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      readDataIntoObject(rs, po, 1);
    } finally {
      DbUtils.close(rs);
    }
  }

  @Override
  public int readDataIntoObject(ResultSet rs, UniqueItemFlag po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setUniqueItemID(rs.getLong(index++));
    po.setID(rs.getLong(index++));
    po.setCode(rs.getString(index++));
    po.setDescription(rs.getString(index++));
    po.setFlagType(rs.getShort(index++));
    po.setStartDate(rs.getDate(index++));
    po.setRemark(rs.getString(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public long getParentID(PersistentObject po) {
    // Any other PersistentObject type fails here with a ClassCastException.
    return ((UniqueItemFlag) po).getUniqueItemID();
  }

  @Override
  protected String getErrorMessage(PersistentObject po) {
    // For flag 5 on item 17, this gives Flag 5 of unique item 17.
    return "Flag " + po.getID() + " of unique item " + getParentID(po);
  }

  /** The flags of the rows that sql (SELECT plus a where clause) finds with params. */
  private ArrayList<UniqueItemFlag> select(String sql, Object... params) throws ServerArchipelException {
    // Each row is read from column 1 into a new UniqueItemFlag, and params are bound in order to
    // the placeholders of sql.
    return rows(sql, rs -> {
      UniqueItemFlag po = new UniqueItemFlag();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  @Override
  public ArrayList<UniqueItemFlag> loadAll(long parentID) throws ServerArchipelException {
    // Returns all flags, including those whose start date is still ahead.
    return loadAll(parentID, false);
  }

  /** The flags of the unique item, by start date; with onlyActive those started by today. */
  @Override
  public ArrayList<UniqueItemFlag> loadAll(long uniqueItemID, boolean onlyActive) throws ServerArchipelException {
    // The current date is bound as the cutoff. FLAG_ID breaks ties between flags with the same
    // start date, so the order is repeatable.
    if (onlyActive)
      return select(SELECT + " where UIF.UNIQUEITEM_ID = ? and UIF.STARTDATE <= ? order by UIF.STARTDATE, UIF.FLAG_ID", uniqueItemID,
          new Date(System.currentTimeMillis()));
    return select(SELECT + " where UIF.UNIQUEITEM_ID = ? order by UIF.STARTDATE, UIF.FLAG_ID", uniqueItemID);
  }

  /** The latest free text put with a flag on the unique item (the remark for the repair pointer); null when none. */
  @Override
  public String getFreeTextRepairFlag(long uniqueItemID) throws ServerArchipelException {
    // Sorts by newest start date first and, among equal start dates, by the latest timestamp. Only
    // the first row's text is used, whichever flag it belongs to.
    ArrayList<UniqueItemFlag> l = select(SELECT + " where UIF.UNIQUEITEM_ID = ? and UIF.FREETEXTITEM is not null order by UIF.STARTDATE desc, UIF.TIMESTAMP desc",
        uniqueItemID);
    return l.isEmpty() ? null : l.get(0).getRemark();
  }

  /** Puts the flag on the unique item; returns the flag id. */
  @Override
  public long createUniqueItemFlag(long uniqueItemID, UniqueItemFlag uniqueItemFlag) throws SQLException {
    // The item id is put into the object before create, so bind writes it even when no parent id
    // is passed. A ServerArchipelException from create is rethrown as an SQLException with the
    // same message and as its cause, to fit the declared throws clause.
    uniqueItemFlag.setUniqueItemID(uniqueItemID);
    try {
      return create(uniqueItemFlag);
    } catch (ServerArchipelException ex) {
      throw new SQLException(ex.getMessage(), ex);
    }
  }

  /** The flags of the unique item for the web portal (the language does not change the flag rows). */
  @Override
  public List<UniqueItemFlag> loadAllForWEB(long uniqueItemID, long languageID) throws ServerArchipelException {
    return loadAll(uniqueItemID, false);
  }

  @Override
  public UniqueItemFlag getUniqueItemFlag(long uniqueItemID, long flagID) throws ServerArchipelException {
    return getUniqueItemFlag(uniqueItemID, flagID, false);
  }

  /** The flag on the unique item, null when it does not carry it; with onlyActive only when started by today. */
  @Override
  public UniqueItemFlag getUniqueItemFlag(long uniqueItemID, long flagID, boolean onlyActive) throws ServerArchipelException {
    // Only the first row of the result is used. null stands for an item that does not carry the
    // flag, and with onlyActive also for one whose start date is still ahead.
    ArrayList<UniqueItemFlag> l = onlyActive
        ? select(SELECT + " where UIF.UNIQUEITEM_ID = ? and UIF.FLAG_ID = ? and UIF.STARTDATE <= ?", uniqueItemID, flagID, new Date(System.currentTimeMillis()))
        : select(SELECT + " where UIF.UNIQUEITEM_ID = ? and UIF.FLAG_ID = ?", uniqueItemID, flagID);
    return l.isEmpty() ? null : l.get(0);
  }

  /** Takes the flag off the unique item (no error when it did not carry it). */
  @Override
  public void removeUniqueItemFlag(long uniqueItemID, long flagID) throws ServerArchipelException {
    // Runs its own delete instead of remove, so deleting no row is not an error.
    execute("delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?", uniqueItemID, flagID);
  }

  /** Takes every flag off the unique item. */
  @Override
  public void removeUniqueItemFlag(long uniqueItemID) throws ServerArchipelException {
    execute("delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ?", uniqueItemID);
  }

  @Override
  public void removeUniqueItemFlagForFlag(long uniqueItemID, long flagID) throws ServerArchipelException {
    // Behaves the same as the two-argument removeUniqueItemFlag.
    removeUniqueItemFlag(uniqueItemID, flagID);
  }

  @Override
  public boolean existsFlagForUniqueItem(long uniqueItemID, long flagID) throws ServerArchipelException {
    // Looks without the start date cutoff, so a flag starting later already counts as carried.
    return getUniqueItemFlag(uniqueItemID, flagID, false) != null;
  }

  /** Puts the flag on the unique item from the start date with the free text, or updates both when it carries it. */
  @Override
  public void addUniqueItemFlagRA(long uniqueItemID, long flagID, Date startDate, String remark) throws ServerArchipelException {
    // The lookup ignores the start date, so a flag set for later is updated rather than inserted a
    // second time for the same item and flag.
    UniqueItemFlag uif = getUniqueItemFlag(uniqueItemID, flagID, false);
    boolean exists = uif != null;
    if (!exists) {
      // bind writes po.getID() as FLAG_ID, so the new object is built from flagID.
      uif = new UniqueItemFlag(flagID);
      uif.setUniqueItemID(uniqueItemID);
    }
    // A null startDate is stored as the current moment by bind.
    uif.setStartDate(startDate);
    uif.setRemark(remark);
    if (exists)
      store(uif);
    else
      create(uif);
  }

  @Override
  public void setMessagesPutUniqueItemsFlag(ProxyCallbackProgressListener proxyPL, UniqueItemsSelectFilter filter, boolean putFlag, Flag flag, String flagRemark, Date flagDate) throws ServerArchipelException {
    // Starts the listener's process and sets one message line; filter is not read. With putFlag,
    // code RP, no description, no date and remark torn, the line is + RP, torn. Without putFlag it
    // is - RP, since the date and remark are shown only when putting.
    proxyPL.startProcess();
    proxyPL.setMessage((putFlag ? "+ " : "- ") + flag.getCode()
        + (flag.getDescription() != null ? " " + flag.getDescription() : "")
        + (putFlag && flagDate != null ? ", " + flagDate : "")
        + (putFlag && flagRemark != null ? ", " + flagRemark : ""));
  }

  @Override
  public String getUniqueItemsCollectionExtended(UniqueItemsSelectFilter filter, boolean putFlag, long flagID, List<Object> bindVariables) throws ServerArchipelException {
    // Builds and returns the select text only; the caller runs it, binding bindVariables in order,
    // and this method adds at most one value to that list. The 18 columns keep the same positions
    // in both branches below. PRODUCT and SIZEDEFINITION are inner joins, so an item missing
    // either is not returned.
    StringBuilder sql = new StringBuilder("select UI.UNIQUEITEM_ID, UI.PRODUCT_ID, P.CODE, UI.SIZEDEFINITION_ID, SD.CODE, UI.FINISHINGMETHOD_ID, FM.CODE,"
        + " UI.PRIMARYID, UI.SECONDARYID, C.CUSTOMER_ID, C.CUSTOMERNUMBER, DE.DEPARTMENT_ID, DE.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINT_ID,"
        + " WE.WEAREREMPLOYMENT_ID, W.WEARER_ID, W.WEARERNUMBER, UI.WEARERINVENTORY_ID"
        + " from UNIQUEITEM UI join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID"
        + " left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID");
    // Wearer garments (POOLITEM 2) get their customer through the wearer and their department
    // through the wearer employment's distribution point. Pool items (POOLITEM 1) join
    // WEAREREMPLOYMENT and WEARER on 1 = 0, which matches no row, so those columns are null but
    // the select list stays the same. For pool items the customer is the department's when
    // poolItemsType is 3 and the item's related customer otherwise.
    if (filter.personalizedGarments) {
      // a garment of a wearer: its customer, department and distribution point are those of its wearer employment
      sql.append(" left join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = UI.WEAREREMPLOYMENT_ID left join WEARER W on W.WEARER_ID = WE.WEARER_ID"
          + " left join CUSTOMER C on C.CUSTOMER_ID = W.CUSTOMER_ID left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_LINK_ID"
          + " left join DEPARTMENT DE on DE.DEPARTMENT_ID = DP.DEPARTMENT_ID where UI.POOLITEM = 2");
    } else {
      // a pool item: of a customer (2) or of a distribution point (3); 1 any pool item
      sql.append(" left join WEAREREMPLOYMENT WE on 1 = 0 left join WEARER W on 1 = 0 left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = UI.DISTRIBUTIONPOINT_ID"
          + " left join DEPARTMENT DE on DE.DEPARTMENT_ID = DP.DEPARTMENT_ID"
          + " left join CUSTOMER C on C.CUSTOMER_ID = " + (filter.poolItemsType == 3 ? "DE.CUSTOMER_ID" : "UI.RELATEDCUSTOMER_ID")
          + " where UI.POOLITEM = 1");
      // Types 2 and 3 keep only items with a related customer or with a distribution point,
      // respectively; any other value adds no condition.
      if (filter.poolItemsType == 2)
        sql.append(" and UI.RELATEDCUSTOMER_ID is not null");
      else if (filter.poolItemsType == 3)
        sql.append(" and UI.DISTRIBUTIONPOINT_ID is not null");
    }
    // Only taking a flag off narrows the result to items that carry it, adding flagID as the one
    // bind value; putting a flag selects items that may already carry it.
    if (!putFlag) {
      // flags are taken off the items that carry the flag
      sql.append(" and exists (select 1 from UNIQUEITEMFLAG UIF where UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UIF.FLAG_ID = ?)");
      bindVariables.add(flagID);
    }
    // the items of a wearer inventory follow one another (FlagsProcessor counts them per wearer inventory)
    sql.append(filter.filterType == 3 ? " order by UI.WEARERINVENTORY_ID, UI.UNIQUEITEM_ID" : " order by UI.UNIQUEITEM_ID");
    return sql.toString();
  }

  @Override
  public long getCountForUniqueItemsFlag(boolean putFlag, Flag flag, String flagRemark, Date flagDate, UniqueItemsSelectFilter filter) throws ServerArchipelException {
    throw new UnsupportedOperationException("getCountForUniqueItemsFlag is not written yet");
  }

  @Override
  public int updateUniqueItemFlagWhenReplaced(long paramLong1, long paramLong2, int paramInt) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateUniqueItemFlagWhenReplaced is not written yet");
  }

  @Override
  public int updateUniqueItemFlagWhenReplaced(long paramLong1, long paramLong2, int paramInt, boolean paramBoolean) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateUniqueItemFlagWhenReplaced is not written yet");
  }

  @Override
  public int updateUniqueItemFlagWhenReplaced(long uniqueItemID, long defaultWearerInventoryID, int defaultFlagValue, boolean useDefaultFlagValue, int flagID, java.sql.Date startDate, boolean ignoreFutureChanges, boolean ignoreWearerInv) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateUniqueItemFlagWhenReplaced is not written yet");
  }

  @Override
  public int activateUniqueItemFlagForSubstitute(long uniqueItemID, long paramLong2, int typeSubstitute) throws ServerArchipelException {
    throw new UnsupportedOperationException("activateUniqueItemFlagForSubstitute is not written yet");
  }

  @Override
  public int updateUniqueItemFlagWhenSubstitute(long uniqueItemID, int typeSubstitute) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateUniqueItemFlagWhenSubstitute is not written yet");
  }

  @Override
  public void createUniqueItemFlagWhenMakeCOG(ArrayList uniqueItemIDs, long newWearerInventoryID, Date dateWhenMakeCOG) throws ServerArchipelException {
    throw new UnsupportedOperationException("createUniqueItemFlagWhenMakeCOG is not written yet");
  }

  @Override
  public void createUniqueItemFlagWhenForReplacedItems(long paramLong1, long paramLong2, Date paramDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("createUniqueItemFlagWhenForReplacedItems is not written yet");
  }

  @Override
  public void updateUniqueItemFlagReplacementOnDeliveryNoteProcessing(long paramLong, Date paramDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateUniqueItemFlagReplacementOnDeliveryNoteProcessing is not written yet");
  }

  @Override
  public void createOrUpdateUniqueItemFlag(long paramLong, Date paramDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("createOrUpdateUniqueItemFlag is not written yet");
  }

  @Override
  public void createOrUpdateUniqueItemFlag(long paramLong1, long paramLong2, long paramLong3, Date paramDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("createOrUpdateUniqueItemFlag is not written yet");
  }

  @Override
  public void createOrUpdateUniqueItemFlag(long paramLong1, long paramLong2, long paramLong3, Date paramDate, String paramString) throws ServerArchipelException {
    throw new UnsupportedOperationException("createOrUpdateUniqueItemFlag is not written yet");
  }

  @Override
  public void createOrUpdateUniqueItemFlag(long paramLong1, long paramLong2, long paramLong3, Date paramDate, String paramString, ArrayList paramArrayList) throws ServerArchipelException {
    throw new UnsupportedOperationException("createOrUpdateUniqueItemFlag is not written yet");
  }

  @Override
  public void createOrUpdateUniqueItemFlagForPLPC(long paramLong1, long paramLong2, long paramLong3, long paramLong4, Date startDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("createOrUpdateUniqueItemFlagForPLPC is not written yet");
  }

  @Override
  public void removeUniqueItemFlagForPLPC(long paramLong1, long paramLong2, long paramLong3, long paramLong4) throws ServerArchipelException {
    throw new UnsupportedOperationException("removeUniqueItemFlagForPLPC is not written yet");
  }

  @Override
  public void updateUniqueItemFlagForWS(UniqueItemFlag uniqueItemFlag) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateUniqueItemFlagForWS is not written yet");
  }

  @Override
  public ArrayList getAllTreatmentTypesForUniqueItem(long uniqueItemID) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllTreatmentTypesForUniqueItem is not written yet");
  }

  @Override
  public void removeForTreatmentTypeIDs(long paramLong, ArrayList treatmentTypeIDs) throws ServerArchipelException {
    throw new UnsupportedOperationException("removeForTreatmentTypeIDs is not written yet");
  }

  @Override
  public void deleteUPUCRemovableFlags(long paramLong) throws ServerArchipelException {
    throw new UnsupportedOperationException("deleteUPUCRemovableFlags is not written yet");
  }

  @Override
  public Set<Long> removeUniqueItemFlagWhenReplaced(long paramLong1, long paramLong2, int paramInt, boolean paramBoolean) throws ServerArchipelException {
    throw new UnsupportedOperationException("removeUniqueItemFlagWhenReplaced is not written yet");
  }

  @Override
  public String getFreeTextReplacementFlagFutureDate(long uniqueItemID) throws ServerArchipelException {
    throw new UnsupportedOperationException("getFreeTextReplacementFlagFutureDate is not written yet");
  }

  @Override
  public ArrayList<RepairPointerInfo> getAllRepairPointers(SelectionCriteria sc) throws ServerArchipelException {
    // the flags (of the unique items of the criteria, on UIF columns) that the repair scan uses: confirmed, shown or asked
    // to accept in the dialog RepairScan, as isFlagUsedForDialog reads it; by start date
    String where = getSQLWhere(sc);
    // getSQLWhere may return null, in which case only the dialog test applies. Otherwise its text
    // is appended after and, so it has to be a bare condition. The criteria go to rows along with
    // the SQL, and each row becomes a RepairPointerInfo wrapping the flag read from column 1.
    return rows(SELECT + " where exists (select 1 from FLAGOPTIONS FO join DIALOGS D on D.DIALOG_ID = FO.DIALOG_ID where FO.FLAG_ID = UIF.FLAG_ID"
        + " and D.CODE = 'RepairScan' and (FO.CONFIRM = 'Y' or FO.SHOW = 'Y' or FO.ASKACCEPT = 'Y'))" + (where != null ? " and " + where : "")
        + " order by UIF.STARTDATE, UIF.FLAG_ID", sc, rs -> {
          UniqueItemFlag po = new UniqueItemFlag();
          readDataIntoObject(rs, po, 1);
          return new RepairPointerInfo(po);
        });
  }

  @Override
  public boolean existsAutomaticFlagForUnique(int autoFlagType, long uniqueItemID) throws ServerArchipelException {
    throw new UnsupportedOperationException("existsAutomaticFlagForUnique is not written yet");
  }

  @Override
  public void removeUniqueItemFlagsForWearerInv(long paramLong1, long paramLong2) throws ServerArchipelException {
    throw new UnsupportedOperationException("removeUniqueItemFlagsForWearerInv is not written yet");
  }

  @Override
  public String getStartDateForUniqueItemAutomaticFlag(int autoFlagType, long uniqueItemID) throws ServerArchipelException {
    throw new UnsupportedOperationException("getStartDateForUniqueItemAutomaticFlag is not written yet");
  }

  @Override
  public List<ItemDispenseUIFlagDTO> getAllUniqueItemFlagsForItemDispense(long plantID) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllUniqueItemFlagsForItemDispense is not written yet");
  }

  @Override
  public void removeFlagForUniqueItemsPerFabricCharge(List<UniqueItemPool> uniqueItemPools, long paramLong) throws ServerArchipelException {
    throw new UnsupportedOperationException("removeFlagForUniqueItemsPerFabricCharge is not written yet");
  }

  @Override
  public Map<Long, ArrayList<Integer>> getNoOfUniqueItemNonPoolForReplacementFlag(List<WearerInventory> wearerInventories, long paramLong) throws ServerArchipelException {
    throw new UnsupportedOperationException("getNoOfUniqueItemNonPoolForReplacementFlag is not written yet");
  }

  @Override
  public String createLostItemFlagForWearerGarments(long plantID, long customerID, long wearerID, String garmentsFreeText) throws ServerArchipelException {
    throw new UnsupportedOperationException("createLostItemFlagForWearerGarments is not written yet");
  }

  @Override
  public void removeUniqueItemFlagsWhenLostItemIsFound(UniqueItemFlag uniqueItemFlag, long paramLong) throws ServerArchipelException {
    throw new UnsupportedOperationException("removeUniqueItemFlagsWhenLostItemIsFound is not written yet");
  }

  @Override
  public long getWearerForUniqueItemFlag(long uniqueItemID, long flagID) throws ServerArchipelException {
    throw new UnsupportedOperationException("getWearerForUniqueItemFlag is not written yet");
  }

  @Override
  public void storeAllFlags(long plantID, List<UniqueItemFlag> itemFlags) throws ServerArchipelException {
    throw new UnsupportedOperationException("storeAllFlags is not written yet");
  }

  @Override
  public void createOrUpdateUniqueItemServiceFlagForPLPC(long plantID, long customerID, long serviceID, long productListID, Date startDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("createOrUpdateUniqueItemServiceFlagForPLPC is not written yet");
  }

  @Override
  public void removeUniqueItemServiceFlagForPLPC(long plantID, long customerID, long serviceID, long productListID) throws ServerArchipelException {
    throw new UnsupportedOperationException("removeUniqueItemServiceFlagForPLPC is not written yet");
  }
}
