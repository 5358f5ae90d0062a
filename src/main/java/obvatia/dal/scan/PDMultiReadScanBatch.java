package obvatia.dal.scan;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Persists the batches of items that a multi-read (a UHF concentrator, the Linen Assistant) reads at a
 * workstation of a business unit (MULTIREADSCANBATCH); the items read are its contents
 * (MULTIREADSCANBATCHCONTENTS, PDMultiReadScanBatchContents), removed with it.
 */
@Repository
@Scope("prototype")
public class PDMultiReadScanBatch extends PersistenceDelegate<MultiReadScanBatch> implements IPDMultiReadScanBatch {

  public PDMultiReadScanBatch() {
    TABLE_FIELDS = "MULTIREADSCANBATCH_ID, BUSINESSUNIT_ID, WORKSTATION_ID, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "MULTIREADSCANBATCH";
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
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, MultiReadScanBatch po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    long refID = optLong(rs, index++);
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
    execute("delete from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ?", id);
  }

  @Override
  public long getMultiReadTransactionTypeID(long multiReadScanBatchID) throws ServerArchipelException {
    return id("select W.MULTIREADTRANSACTIONTYPE_ID from MULTIREADSCANBATCH B join WORKSTATION W on W.WORKSTATION_ID = B.WORKSTATION_ID"
        + " where B.MULTIREADSCANBATCH_ID = ?", multiReadScanBatchID);
  }

  @Override
  public int callMultiReadScanProcessingForCounts(long multiReadScanBatchID, int transactionType) throws ServerArchipelException {
    throw new UnsupportedOperationException("callMultiReadScanProcessingForCounts is not written yet");
  }

  @Override
  public int callMultiReadScanProcessingForReceiveFromLaundry(long multiReadRecscanBatchID) throws ServerArchipelException {
    throw new UnsupportedOperationException("callMultiReadScanProcessingForReceiveFromLaundry is not written yet");
  }

  @Override
  public int callMultiReadScanProcessingForSendToLaundry(long multiReadRecscanBatchID) throws ServerArchipelException {
    throw new UnsupportedOperationException("callMultiReadScanProcessingForSendToLaundry is not written yet");
  }
}
