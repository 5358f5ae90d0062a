/*
 * Stores the FLEXIBLESTORAGE rows that link a flexible storage location to distribution points, as
 * children handled by PDPOChild. PDPOChild receives the insert, update and delete statements in
 * the constructor and calls create and store with a prepared statement. Both go through
 * createOrStore, which binds the same five values in the same order for either statement. loadAll
 * reads all rows of one location by position.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.FlexibleStorage;
import obvatia.dal.PDPOChild;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Persists the distribution points of a flexible storage location (FLEXIBLESTORAGE rows, children of FLEXIBLESTORAGELOCATION).
 */
@Repository
@Scope("prototype")
public class PDFlexibleStorage extends PDPOChild<FlexibleStorage> implements IPDFlexibleStorage {

  private static final String SELECT_ALL = "select FLEXIBLESTORAGE_ID, FLEXIBLESTORAGELOCATION_ID, DISTRIBUTIONPOINT_ID, SYSTEMUSER_ID, TIMESTAMP"
      + " from FLEXIBLESTORAGE where FLEXIBLESTORAGELOCATION_ID = ? order by FLEXIBLESTORAGE_ID";

  public PDFlexibleStorage() {
    // FLEXIBLESTORAGE_ID is placed last in the insert, as it is in the update's where clause, so
    // one binding order in createOrStore fits both statements.
    super("insert into FLEXIBLESTORAGE (FLEXIBLESTORAGELOCATION_ID, DISTRIBUTIONPOINT_ID, SYSTEMUSER_ID, TIMESTAMP, FLEXIBLESTORAGE_ID) values (?, ?, ?, ?, ?)",
        "update FLEXIBLESTORAGE set FLEXIBLESTORAGELOCATION_ID = ?, DISTRIBUTIONPOINT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FLEXIBLESTORAGE_ID = ?",
        "delete from FLEXIBLESTORAGE where FLEXIBLESTORAGE_ID = ?");
    REMOVE_ALL = "delete from FLEXIBLESTORAGE where FLEXIBLESTORAGELOCATION_ID = ?";
    LOAD = "select FLEXIBLESTORAGE_ID, FLEXIBLESTORAGELOCATION_ID, DISTRIBUTIONPOINT_ID, SYSTEMUSER_ID, TIMESTAMP from FLEXIBLESTORAGE where FLEXIBLESTORAGE_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from FLEXIBLESTORAGE where FLEXIBLESTORAGE_ID = ? for update";
  }

  @Override
  public ArrayList<FlexibleStorage> loadAll(long parentID) throws ServerArchipelException {
    // Columns are read by position in SELECT_ALL order; a NULL DISTRIBUTIONPOINT_ID gives a null
    // distribution point, found with wasNull right after its getLong.
    return rows(SELECT_ALL, rs -> {
      FlexibleStorage fs = new FlexibleStorage(rs.getLong(1));
      fs.setFlexibleStorageLocationID(rs.getLong(2));
      long dpID = rs.getLong(3);
      fs.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(dpID));
      fs.setSystemUserID(rs.getLong(4));
      fs.setTimestamp(rs.getTimestamp(5));
      return fs;
    }, parentID);
  }

  private long createOrStore(PreparedStatement stmt, long parentID, FlexibleStorage po, long sysUserID, boolean create) throws Exception {
    // On create the object gets its id from getTableNextID before binding starts, because that id
    // is bound as the fifth value.
    if (create)
      po.setID(getTableNextID("FLEXIBLESTORAGE"));
    int index = 1;
    // A parentID above 0 wins over the location id held in the object; with 0 or less, the
    // object's own FLEXIBLESTORAGELOCATION_ID is written.
    stmt.setLong(index++, parentID > 0 ? parentID : po.getFlexibleStorageLocationID());
    if (po.getDistributionPoint() == null)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getDistributionPoint().getID());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setLong(index++, po.getID());
    // An update that changes no row means no row has the id; it is reported as an SQLException
    // carrying NO_DATA_FOUND as vendor code. An insert is not checked this way.
    if (stmt.executeUpdate() == 0 && !create)
      throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    // Returns the new id on create and 0 on store, whose caller ignores the value.
    return create ? po.getID() : 0;
  }

  @Override
  protected long create(PreparedStatement stmt, long parentID, FlexibleStorage po, long sysUserID) throws Exception {
    return createOrStore(stmt, parentID, po, sysUserID, true);
  }

  @Override
  protected void store(PreparedStatement stmt, long parentID, FlexibleStorage po, long sysUserID) throws Exception {
    createOrStore(stmt, parentID, po, sysUserID, false);
  }

  @Override
  protected long getParentID(PersistentObject po) {
    return ((FlexibleStorage) po).getFlexibleStorageLocationID();
  }

  @Override
  protected String getErrorMessage(PersistentObject po) {
    // For example "Flexible storage 7 of location 3".
    return "Flexible storage " + po.getID() + " of location " + ((FlexibleStorage) po).getFlexibleStorageLocationID();
  }
}
