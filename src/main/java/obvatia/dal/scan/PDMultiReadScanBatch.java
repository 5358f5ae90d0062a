package obvatia.dal.scan;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Persists the batches of items that a multi-read (a UHF concentrator, the Linen Assistant) reads at a
 * workstation of a business unit (MULTIREADSCANBATCH); the items read are its contents
 * (MULTIREADSCANBATCHCONTENTS, PDMultiReadScanBatchContents), removed with it.
 */
@Repository
@Scope("prototype")
public class PDMultiReadScanBatch extends PersistenceDelegate<MultiReadScanBatch> implements IPDMultiReadScanBatch {

  private IPDUniqueItem pdUniqueItem;
  private IPDScan pdScan;

  public PDMultiReadScanBatch() {
    TABLE_FIELDS = "MULTIREADSCANBATCH_ID, BUSINESSUNIT_ID, WORKSTATION_ID, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "MULTIREADSCANBATCH";
    // There are five placeholders, one for each column of TABLE_FIELDS. STORE sets the four
    // columns after the ID in bindFields order and binds the ID last.
    CREATE = "insert into MULTIREADSCANBATCH (" + TABLE_FIELDS + ") values (?, ?, ?, ?, ?)";
    LOAD = "select " + TABLE_FIELDS + " from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ?";
    STORE = "update MULTIREADSCANBATCH set BUSINESSUNIT_ID = ?, WORKSTATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MULTIREADSCANBATCH_ID = ?";
    REMOVE = "delete from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, MultiReadScanBatch po, long sysUserID, int index) throws SQLException {
    setRef(stmt, index++, po.getBusinessUnit());
    setRef(stmt, index++, po.getWorkstation());
    stmt.setLong(index++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    // The object takes the user and time that were written, so it matches the row without a
    // reload.
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, MultiReadScanBatch po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    long refID = optLong(rs, index++);
    // Only a negative value means no reference. A value of 0 gives a BusinessUnit with ID 0.
    po.setBusinessUnit(refID < 0 ? null : new BusinessUnit(refID));
    refID = optLong(rs, index++);
    po.setWorkstation(refID < 0 ? null : new Workstation(refID));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  /** The contents of the batch go with it. */
  @Override
  protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
    // This runs before the batch row is deleted, so no contents row is left pointing at a removed
    // batch.
    execute("delete from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ?", id);
  }

  @Override
  public long getMultiReadTransactionTypeID(long multiReadScanBatchID) throws ServerArchipelException {
    // The transaction type belongs to the batch's workstation, not to the batch itself.
    return id("select W.MULTIREADTRANSACTIONTYPE_ID from MULTIREADSCANBATCH B join WORKSTATION W on W.WORKSTATION_ID = B.WORKSTATION_ID"
        + " where B.MULTIREADSCANBATCH_ID = ?", multiReadScanBatchID);
  }

  /** The result of the multi-read processing of the Linen Assistant's reads: processed. */
  static final int PROCESSED = 0;
  /** The result when the batch's workstation has no multi-read transaction type: nothing is scanned. */
  static final int NO_TRANSACTION_TYPE = 1;

  /** Inventory (1) and stock count (2) reads alike: each item read is at the consumption point it was read at. */
  @Override
  public int callMultiReadScanProcessingForCounts(long multiReadScanBatchID, int transactionType) throws ServerArchipelException {
    // transactionType is not used, so inventory and stock counts are processed the same way. A
    // stayType of -1 leaves every item's stay as it is.
    return processLinenAssistantReads(multiReadScanBatchID, -1, -1);
  }

  /** The items read as received from the laundry are delivered on site (stay 1/46) at the customer. */
  @Override
  public int callMultiReadScanProcessingForReceiveFromLaundry(long multiReadRecscanBatchID) throws ServerArchipelException {
    return processLinenAssistantReads(multiReadRecscanBatchID, 1, 46);
  }

  /** The items read as sent to the laundry are soiled, returned (stay 2/10) from the customer. */
  @Override
  public int callMultiReadScanProcessingForSendToLaundry(long multiReadRecscanBatchID) throws ServerArchipelException {
    return processLinenAssistantReads(multiReadRecscanBatchID, 2, 10);
  }

  /**
   * The Linen Assistant's reads of the batch (the database procedures of the multi-read processing, in Java): each ID code
   * read that names a unique item of the batch's business unit gets a scan of the multi-read transaction type of the batch's
   * workstation at the time it was read, for the customer and consumption point it was read at; the item takes that time as
   * its last scan, that customer as its last customer, the consumption point (when read at one) and the stay of the kind
   * (stayType above 0). Returns PROCESSED, or NO_TRANSACTION_TYPE when the workstation has none.
   */
  private int processLinenAssistantReads(long batchID, int stayType, int stayNr) throws ServerArchipelException {
    // This is checked before anything is read or written, so a batch without a type is left
    // untouched.
    long transactionTypeID = getMultiReadTransactionTypeID(batchID);
    if (transactionTypeID <= 0)
      return NO_TRANSACTION_TYPE;
    // The stay is looked up once per batch, in the session's locale. A value of -1 means the stay
    // does not change.
    long stayID = stayType > 0 ? AppServer.getInstance().getStayID(stayType, stayNr, getSession().getLocale()) : -1;
    // Each read holds the ID code, customer, consumption point, read time and the batch's business
    // unit. Reads come in the order the contents were stored, so the scans are made in that order.
    List<Object[]> reads = rows("select C.IDCODE, C.CUSTOMER_ID, C.DISTRIBUTIONPOINT_ID, C.TIMESTAMP, B.BUSINESSUNIT_ID from MULTIREADSCANBATCHCONTENTS C"
        + " join MULTIREADSCANBATCH B on B.MULTIREADSCANBATCH_ID = C.MULTIREADSCANBATCH_ID where C.MULTIREADSCANBATCH_ID = ? order by C.MULTIREADSCANBATCHCONTENTS_ID",
        rs -> new Object[] { rs.getString(1), optLong(rs, 2), optLong(rs, 3), rs.getTimestamp(4), rs.getLong(5) }, batchID);
    for (Object[] read : reads) {
      // An ID code that names no unique item of the business unit is skipped without an error. An
      // ID code read twice gets two scans.
      UniqueItem item = pdUniqueItem.getUniqueItemByIDCode((Long) read[4], (String) read[0]);
      if (item == null || item.getID() <= 0)
        continue;
      long customerID = (Long) read[1];
      long dpID = (Long) read[2];
      Timestamp readAt = (Timestamp) read[3];
      Scan scan = item.makeScan(null, transactionTypeID);
      scan.setScanTimestamp(readAt);
      scan.setCustomerLink(customerID > 0 ? new CustomerLink(customerID) : null);
      scan.setDistributionPointLink(dpID > 0 ? new DistributionPointLink(dpID) : null);
      // The previous stay is the item's stay as loaded, before the update below changes it.
      if (stayID > 0) {
        scan.setPrevStay(item.getStay());
        scan.setStay(new Stay(stayID));
      }
      pdScan.create(scan);
      // LASTSCANDATE gets the read time, while TIMESTAMP gets the moment of processing.
      execute("update UNIQUEITEM set LASTSCANDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", readAt, getSysUserID(),
          new Timestamp(System.currentTimeMillis()), item.getID());
      // A read with no customer or no consumption point leaves the item's last one as it was.
      if (customerID > 0)
        execute("update UNIQUEITEM set LASTCUSTOMER_ID = ? where UNIQUEITEM_ID = ?", customerID, item.getID());
      if (dpID > 0)
        execute("update UNIQUEITEM set DISTRIBUTIONPOINT_ID = ? where UNIQUEITEM_ID = ?", dpID, item.getID());
      // The STAY_ID on the right-hand side is the value before this update, so the old stay moves
      // into PREVSTAY_ID.
      if (stayID > 0)
        execute("update UNIQUEITEM set PREVSTAY_ID = STAY_ID, STAY_ID = ?, STAYCHANGEDATE = ? where UNIQUEITEM_ID = ?", stayID, readAt, item.getID());
    }
    return PROCESSED;
  }
}
