/*
 * Maps MultiReadScanBatchContents objects to rows of MULTIREADSCANBATCHCONTENTS. The constructor
 * fills the SQL statement fields that PersistenceDelegate uses for create, load, store, remove and
 * lock. bindFields writes the columns to those statements and readDataIntoObject reads them back,
 * both in the column order of TABLE_FIELDS, so the statements and the two methods must change
 * together. Two queries answer questions about one batch: whether an ID code is in it already, and
 * which ID codes a sub-batch holds. The class is a prototype-scoped Spring repository, so each
 * lookup from the container gets a new instance with its own statement fields.
 */
package obvatia.dal.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.scan.MultiReadExchangeCartCleanReturn;
import obvatia.bl.scan.MultiReadExchangeCartSoilInscans;
import obvatia.bl.scan.MultiReadFlagScanBatchContents;
import obvatia.bl.scan.MultiReadInscanBatchContents;
import obvatia.bl.scan.MultiReadInscanContinuousBatchContents;
import obvatia.bl.scan.MultiReadOutscanBatchContentsLine;
import obvatia.bl.scan.MultiReadOutscanPoolBatchContents;
import obvatia.bl.scan.MultiReadOutscanPoolScanAndCountBatchContents;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.MultiReadScanBatchContents;
import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.multiread.VariableServiceShortcutDetails;
import obvatia.dto.scan.DTOGeneralPoolStacksPerCustomerInfo;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists the items read in a multi-read scan batch (MULTIREADSCANBATCHCONTENTS): the ID code read, in
 * which sub-batch, for which customer and distribution point (consumption point), and the moment it was
 * read (TIMESTAMP: the read moment that the caller gives, else the moment it is stored).
 */
@Repository
@Scope("prototype")
public class PDMultiReadScanBatchContents extends PersistenceDelegate<MultiReadScanBatchContents> implements IPDMultiReadScanBatchContents {

  /**
   * Every statement is built from the one TABLE_FIELDS list, so adding a column means changing
   * TABLE_FIELDS, the placeholder count, STORE, bindFields and readDataIntoObject together.
   */
  public PDMultiReadScanBatchContents() {
    TABLE_FIELDS = "MULTIREADSCANBATCHCONTENTS_ID, MULTIREADSCANBATCH_ID, SUBBATCHNUMBER, IDCODE, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "MULTIREADSCANBATCHCONTENTS";
    // The 8 passed to getParams matches the eight columns named in TABLE_FIELDS, the ID included;
    // a column added there needs this count raised as well.
    CREATE = "insert into MULTIREADSCANBATCHCONTENTS (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
    LOAD = "select " + TABLE_FIELDS + " from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCHCONTENTS_ID = ?";
    // STORE lists the seven data columns in the same order as TABLE_FIELDS and puts the ID last,
    // so the same bindFields sequence serves both the insert, after its leading ID, and the
    // update, before its where placeholder.
    STORE = "update MULTIREADSCANBATCHCONTENTS set MULTIREADSCANBATCH_ID = ?, SUBBATCHNUMBER = ?, IDCODE = ?, CUSTOMER_ID = ?, DISTRIBUTIONPOINT_ID = ?,"
        + " SYSTEMUSER_ID = ?, TIMESTAMP = ? where MULTIREADSCANBATCHCONTENTS_ID = ?";
    REMOVE = "delete from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCHCONTENTS_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCHCONTENTS_ID = ? for update";
  }

  /**
   * Binds the seven non-ID columns from the given index onward and returns the next free index;
   * starting at 2 for the insert, it fills positions 2 to 8 and returns 9. The caller binds the ID
   * itself.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, MultiReadScanBatchContents po, long sysUserID, int index) throws SQLException {
    setRef(stmt, index++, po.getMultiReadScanBatch());
    stmt.setInt(index++, po.getSubBatchNumber());
    stmt.setString(index++, po.getIDCode());
    setRef(stmt, index++, po.getCustomer());
    setRef(stmt, index++, po.getDistributionPoint());
    // A user already on the object wins, so a read can be stored under the user who made it; with
    // 0 on the object and sysUserID 17, the row gets 17.
    stmt.setLong(index++, po.getSystemUserID() > 0 ? po.getSystemUserID() : sysUserID);
    // A read moment given by the caller is kept as it is; only a missing one is set to now. It is
    // written back to the object, so the object and the row hold the same value after the insert.
    if (po.getTimestamp() == null)
      po.setTimestamp(new Timestamp(System.currentTimeMillis()));
    stmt.setTimestamp(index++, po.getTimestamp());
    return index;
  }

  /**
   * Reads the eight columns in TABLE_FIELDS order from startIndex and returns the index after the
   * last, so a query can select extra columns behind them; from 1 it returns 9.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, MultiReadScanBatchContents po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    // A negative value from optLong is taken as no reference, and the object's field is set to
    // null rather than to an empty MultiReadScanBatch.
    long refID = optLong(rs, index++);
    po.setMultiReadScanBatch(refID < 0 ? null : new MultiReadScanBatch(refID));
    po.setSubBatchNumber(rs.getInt(index++));
    po.setIDCode(rs.getString(index++));
    refID = optLong(rs, index++);
    po.setCustomer(refID < 0 ? null : new Customer(refID));
    refID = optLong(rs, index++);
    po.setDistributionPoint(refID < 0 ? null : new DistributionPoint(refID));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  /** True when the ID code is read in the batch already. */
  @Override
  public boolean alreadyExistsScanBatchContent(long batchId, String barcode) throws ServerArchipelException {
    // The check covers the whole batch, whatever the sub-batch, so an ID code read in sub-batch 1
    // also counts as present when sub-batch 2 is scanned. The ID code must match exactly as the
    // database compares strings.
    return id("select count(*) from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ? and IDCODE = ?", batchId, barcode) > 0;
  }

  /** The ID codes read in the sub-batch of the batch, in the order they were stored. */
  @Override
  public List<String> getIDCodesOfSubBatch(long multiReadScanBatchID, int subBatchNumber) throws ServerArchipelException {
    // Sorting on the generated ID rather than on TIMESTAMP keeps the storing order even when
    // callers supply their own read moments, which may not be increasing.
    return rows("select IDCODE from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ? and SUBBATCHNUMBER = ? order by MULTIREADSCANBATCHCONTENTS_ID",
        rs -> rs.getString(1), multiReadScanBatchID, subBatchNumber);
  }

  @Override
  public List<MultiReadFlagScanBatchContents> getBatchContentsForFlagScan(long params) throws ServerArchipelException {
    throw new UnsupportedOperationException("getBatchContentsForFlagScan is not written yet");
  }

  @Override
  public List<MultiReadInscanBatchContents> getBatchContentsForInscan(long params, boolean includeCancelled) throws ServerArchipelException {
    throw new UnsupportedOperationException("getBatchContentsForInscan is not written yet");
  }

  @Override
  public List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPool(long params) throws ServerArchipelException {
    throw new UnsupportedOperationException("getBatchContentsForOutscanPool is not written yet");
  }

  @Override
  public List<MultiReadStackCheckStackContents> getBatchContentsForStackCheck(long containerBatchId, int scanType) throws ServerArchipelException {
    throw new UnsupportedOperationException("getBatchContentsForStackCheck is not written yet");
  }

  @Override
  public List<MultiReadInscanContinuousBatchContents> getBatchContentsForInscanContinuous(long multiReadBatchId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getBatchContentsForInscanContinuous is not written yet");
  }

  @Override
  public List<MultiReadOutscanBatchContentsLine> getBatchContentsForOutscan(long params, boolean isQRBased, boolean onlyDeliverablesAndNotNoScan, boolean onlySameCustomer)
      throws ServerArchipelException {
    throw new UnsupportedOperationException("getBatchContentsForOutscan is not written yet");
  }

  @Override
  public List<MultiReadInscanContinuousBatchContents> getBatchContentsForRewashContinuous(long multiReadBatchId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getBatchContentsForRewashContinuous is not written yet");
  }

  @Override
  public void deleteContentsForBatch(Connection con, long multiReadScanBatchId, ArrayList<String> barcodes) throws ServerArchipelException {
    throw new UnsupportedOperationException("deleteContentsForBatch is not written yet");
  }

  @Override
  public void createOrUpdateContentsForVirtualBundles(MultiReadScanBatchContents batchContents) throws SQLException {
    throw new UnsupportedOperationException("createOrUpdateContentsForVirtualBundles is not written yet");
  }

  @Override
  public List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPoolTrackingOnly(long multiReadScanBatchId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getBatchContentsForOutscanPoolTrackingOnly is not written yet");
  }

  @Override
  public List<MultiReadOutscanPoolScanAndCountBatchContents> getBatchContentsForOutscanPoolScanAndCount(long multiReadScanBatchId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getBatchContentsForOutscanPoolScanAndCount is not written yet");
  }

  @Override
  public List<MultiReadStackCheckStackContents> getBatchContentsForStackCheckGrouped(long containerBatchId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getBatchContentsForStackCheckGrouped is not written yet");
  }

  @Override
  public List<MultiReadStackCheckStackContents> getExceptionLinesForStackCheckGrouped(long containerBatchId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getExceptionLinesForStackCheckGrouped is not written yet");
  }

  @Override
  public List<MultiReadExchangeCartCleanReturn> getMultiReadExchangeCartCleanReturnCollection(long regenerateOrLoadMultiReadBatch) throws ServerArchipelException {
    throw new UnsupportedOperationException("getMultiReadExchangeCartCleanReturnCollection is not written yet");
  }

  @Override
  public List<MultiReadExchangeCartSoilInscans> getMultiReadExchangeSoilWeighingCollection(long regenerateOrLoadMultiReadBatch) throws ServerArchipelException {
    throw new UnsupportedOperationException("getMultiReadExchangeSoilWeighingCollection is not written yet");
  }

  @Override
  public List<MultiReadOutscanPoolBatchContents> getContainerBatchContentsForOutscanPool(long containerBatchId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getContainerBatchContentsForOutscanPool is not written yet");
  }

  @Override
  public List<MultiReadOutscanPoolBatchContents> getPNLForOutscanPool(long pnId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getPNLForOutscanPool is not written yet");
  }

  @Override
  public int getNoScannedBundles(long containerBatchId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getNoScannedBundles is not written yet");
  }

  @Override
  public List<VariableServiceShortcutDetails> getBatchContentsForVariableCharges(long multiReadBatchId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getBatchContentsForVariableCharges is not written yet");
  }

  @Override
  public boolean hasVariableServiceCharge(List<MultiReadInscanContinuousBatchContents> multiReadInscanBatchContentsCollection, long inscanServiceID)
      throws ServerArchipelException {
    throw new UnsupportedOperationException("hasVariableServiceCharge is not written yet");
  }

  @Override
  public List<DTOGeneralPoolStacksPerCustomerInfo> getInfoForGeneralPoolStacksBelongingToDifferentNote(long multiReadBatchID) throws ServerArchipelException {
    throw new UnsupportedOperationException("getInfoForGeneralPoolStacksBelongingToDifferentNote is not written yet");
  }
}
