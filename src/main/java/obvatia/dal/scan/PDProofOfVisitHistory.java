/*
 * Maps proof-of-visit records to and from the PROOFOFVISITHISTORY table. bindValues fills the
 * seven non-key columns in one shared order. create calls it after putting the new ID at parameter
 * 1, while store calls it first and then binds the ID at the index it returns. readDataIntoObject
 * reverses the mapping in TABLE_FIELDS order, turning non-positive reference IDs into null links
 * and the Y/N flag into a boolean. getCollection filters with the criteria and orders the rows by
 * visit time.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.scan.ProofOfVisitHistory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Persists the proof-of-visit records of consumption points (PROOFOFVISITHISTORY): one a consumption point and
 * visit date time (unique), with the scanned barcode and the stop of the visit.
 */
@Repository
@Scope("prototype")
public class PDProofOfVisitHistory extends PersistenceDelegate<ProofOfVisitHistory> implements IPDProofOfVisitHistory {

  public PDProofOfVisitHistory() {
    TABLE_FIELDS = "PROOFOFVISITHISTORY_ID, DISTRIBUTIONPOINT_LINK_ID, VISITDATETIME, BARCODE, SCANNED, STOP_ID, SYSTEMUSER_ID, TIMESTAMP";
    // CREATE reuses TABLE_FIELDS, so its eight placeholders follow that column order with the ID
    // first.
    CREATE = "insert into PROOFOFVISITHISTORY (" + TABLE_FIELDS + ") values (?, ?, ?, ?, ?, ?, ?, ?)";
    LOAD = "select " + TABLE_FIELDS + " from PROOFOFVISITHISTORY where PROOFOFVISITHISTORY_ID = ?";
    STORE = "update PROOFOFVISITHISTORY set DISTRIBUTIONPOINT_LINK_ID = ?, VISITDATETIME = ?, BARCODE = ?, SCANNED = ?, STOP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
        + " where PROOFOFVISITHISTORY_ID = ?";
    REMOVE = "delete from PROOFOFVISITHISTORY where PROOFOFVISITHISTORY_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PROOFOFVISITHISTORY where PROOFOFVISITHISTORY_ID = ? for update";
  }

  /**
   * Binds seven parameters from index on and returns the index after them. From 1 it returns 8,
   * the where parameter of STORE; from 2 it returns 9, which create ignores.
   */
  private int bindValues(PreparedStatement stmt, ProofOfVisitHistory po, long sysUserID, Timestamp now, int index) throws SQLException {
    if (po.getDistributionPointLink() == null || po.getDistributionPointLink().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getDistributionPointLink().getID());
    stmt.setTimestamp(index++, po.getVisitDateTime());
    stmt.setString(index++, po.getBarcode());
    // Scanned is stored as "Y" or "N", and readDataIntoObject treats anything other than "Y", NULL
    // included, as false.
    stmt.setString(index++, po.isScanned() ? "Y" : "N");
    // As with the link above, a missing stop or one with a non-positive ID is stored as SQL NULL.
    if (po.getStop() == null || po.getStop().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getStop().getID());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, now);
    return index;
  }

  @Override
  public long create(PreparedStatement stmt, ProofOfVisitHistory po, long sysUserID) throws Exception {
    long id = getTableNextID("PROOFOFVISITHISTORY");
    stmt.setLong(1, id);
    // create makes its own timestamp so it can copy the exact written value onto the object
    // afterwards.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    bindValues(stmt, po, sysUserID, now, 2);
    stmt.executeUpdate();
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return id;
  }

  @Override
  public void store(PreparedStatement stmt, ProofOfVisitHistory po, long sysUserID) throws Exception {
    int index = bindValues(stmt, po, sysUserID, new Timestamp(System.currentTimeMillis()), 1);
    stmt.setLong(index, po.getID());
    // Zero updated rows means the ID no longer exists, and this is raised as NO_DATA_FOUND.
    if (stmt.executeUpdate() == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  @Override
  public void loadInfo(PreparedStatement stmt, ProofOfVisitHistory po) throws Exception {
    stmt.setLong(1, po.getID());
    ResultSet rs = stmt.executeQuery();
    try {
      // No matching row raises NO_DATA_FOUND, and the finally block closes the result set either
      // way.
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      readDataIntoObject(rs, po, 1);
    } finally {
      DbUtils.close(rs);
    }
  }

  @Override
  public int readDataIntoObject(ResultSet rs, ProofOfVisitHistory po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    // A NULL column reads as 0, so both NULL and a non-positive ID leave the link null; the stop
    // below is read the same way.
    long dplID = rs.getLong(index++);
    po.setDistributionPointLink(dplID > 0 ? new DistributionPointLink(dplID) : null);
    po.setVisitDateTime(rs.getTimestamp(index++));
    po.setBarcode(rs.getString(index++));
    po.setScanned("Y".equals(rs.getString(index++)));
    long stopID = rs.getLong(index++);
    po.setStop(stopID > 0 ? new Stop(stopID) : null);
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    // Returns the index after the eight columns, e.g. 9 from a start of 1.
    return index;
  }

  @Override
  public ArrayList<ProofOfVisitHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = sc == null ? null : getSQLWhere(sc);
    boolean hasWhere = where != null && where.trim().length() > 0;
    // The query is ordered by ID after visit time, so rows with the same visit time still come
    // back in a fixed order.
    String sql = "select " + TABLE_FIELDS + " from PROOFOFVISITHISTORY where 0 = 0" + (hasWhere ? " and " + where : "")
        + " order by VISITDATETIME, PROOFOFVISITHISTORY_ID";
    return rows(sql, sc, rs -> {
      ProofOfVisitHistory po = new ProofOfVisitHistory();
      readDataIntoObject(rs, po, 1);
      return po;
    });
  }
}
