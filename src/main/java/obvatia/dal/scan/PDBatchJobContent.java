/*
 * Stores and reads BATCHJOBCONTENT rows, each tying a department and a batch job to a planned
 * delivery date and a status. Rather than binding fields for an inherited create and store, it
 * writes its own create, store and loadInfo. create draws the next ID and inserts; store updates
 * by ID and fails when no row matched. loadInfo and the list query decode rows through
 * readDataIntoObject in TABLE_FIELDS order, and a separate count reports the new batches of a
 * department for one delivery day.
 */
package obvatia.dal.scan;

import obvatia.bl.customer.Department;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.BatchJobContent;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Persists the contents of the batch jobs (BATCHJOBCONTENT).
 */
@Repository
@Scope("prototype")
public class PDBatchJobContent extends PersistenceDelegate<BatchJobContent> implements IPDBatchJobContent {

  public PDBatchJobContent() {
    TABLE_FIELDS = "BATCHJOBCONTENT_ID, DEPARTMENT_ID, PLANNEDDELIVERYDATE, STATUS, BATCHJOB_ID, SYSTEMUSER_ID, TIMESTAMP";
    CREATE = "insert into BATCHJOBCONTENT (BATCHJOBCONTENT_ID, DEPARTMENT_ID, PLANNEDDELIVERYDATE, STATUS, BATCHJOB_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)";
    LOAD = "select BATCHJOBCONTENT_ID, DEPARTMENT_ID, PLANNEDDELIVERYDATE, STATUS, BATCHJOB_ID, SYSTEMUSER_ID, TIMESTAMP from BATCHJOBCONTENT where BATCHJOBCONTENT_ID = ?";
    STORE = "update BATCHJOBCONTENT set DEPARTMENT_ID = ?, PLANNEDDELIVERYDATE = ?, STATUS = ?, BATCHJOB_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BATCHJOBCONTENT_ID = ?";
    REMOVE = "delete from BATCHJOBCONTENT where BATCHJOBCONTENT_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BATCHJOBCONTENT where BATCHJOBCONTENT_ID = ? for update";
  }

  /**
   * Draws the ID from the BATCHJOBCONTENT sequence before binding, so the ID fills the first
   * placeholder. po receives the user and timestamp only after executeUpdate returns, and the ID
   * is returned rather than set on po.
   */
  @Override
  public long create(PreparedStatement stmt, BatchJobContent po, long sysUserID) throws Exception {
    long id = getTableNextID("BATCHJOBCONTENT");
    int index = 1;
    stmt.setLong(index++, id);
    // A missing department or batch job, or one whose ID is not positive, is stored as NULL; the
    // same holds in store.
    if (po.getDepartment() == null || po.getDepartment().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getDepartment().getID());
    stmt.setDate(index++, po.getPlannedDeliveryDate());
    stmt.setInt(index++, po.getStatus());
    if (po.getBatchJob() == null || po.getBatchJob().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getBatchJob().getID());
    stmt.setLong(index++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    stmt.executeUpdate();
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return id;
  }

  /**
   * Binds the six columns in STORE's set order, then the ID at position 7 for the where clause. An
   * update that touches zero rows, such as one for a row already deleted, throws an SQLException
   * whose vendor code is NO_DATA_FOUND.
   */
  @Override
  public void store(PreparedStatement stmt, BatchJobContent po, long sysUserID) throws Exception {
    int index = 1;
    if (po.getDepartment() == null || po.getDepartment().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getDepartment().getID());
    stmt.setDate(index++, po.getPlannedDeliveryDate());
    stmt.setInt(index++, po.getStatus());
    if (po.getBatchJob() == null || po.getBatchJob().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getBatchJob().getID());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setLong(index++, po.getID());
    if (stmt.executeUpdate() == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  /**
   * Reads the row with po's ID into po itself. No row raises the same NO_DATA_FOUND SQLException,
   * and the finally block closes the result set on both paths.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, BatchJobContent po) throws Exception {
    stmt.setLong(1, po.getID());
    ResultSet rs = stmt.executeQuery();
    try {
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      readDataIntoObject(rs, po, 1);
    } finally {
      DbUtils.close(rs);
    }
  }

  /**
   * Reads the columns from startIndex in TABLE_FIELDS order and returns the index after the last
   * one. wasNull keeps a NULL department or batch job apart from ID 0 and leaves that reference
   * null.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, BatchJobContent po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    {
      long refID = rs.getLong(index++);
      po.setDepartment( rs.wasNull() ? null : new Department(refID));
    }
    po.setPlannedDeliveryDate(rs.getDate(index++));
    po.setStatus(rs.getInt(index++));
    {
      long refID = rs.getLong(index++);
      po.setBatchJob( rs.wasNull() ? null : new BatchJob(refID));
    }
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<BatchJobContent> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // The always-true 0 = 0 lets any criteria be appended with a plain and. A null criteria, or a
    // where that is blank after trimming, adds no filter. Rows come sorted by planned delivery
    // date.
    String sql = "select " + TABLE_FIELDS + " from BATCHJOBCONTENT where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by PLANNEDDELIVERYDATE";
    return selectBatchJobContents(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<BatchJobContent> selectBatchJobContents(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rows(sql, sc, rs -> {
      BatchJobContent po = new BatchJobContent();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /** The number of new batches (status 0) of the department planned for delivery on plannedDeliveryDate. */
  @Override
  public int getNumberOfNewBatches(Date plannedDeliveryDate, long departmentID) throws ServerArchipelException {
    // The date is written into the SQL text as a DATE literal in the yyyy-mm-dd form that
    // java.sql.Date.toString gives, and the department ID as a plain number.
    Object n = selectOneColumnGeneric("select count(*) from BATCHJOBCONTENT where STATUS = 0 and DEPARTMENT_ID = " + departmentID
        + " and PLANNEDDELIVERYDATE = DATE '" + plannedDeliveryDate + "'");
    // A null result counts as 0 batches.
    return n == null ? 0 : ((Number) n).intValue();
  }
}
