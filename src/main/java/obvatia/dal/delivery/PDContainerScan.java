/*
 * Maps container scans to rows of CONTAINERSCAN and back. The constructor builds every SQL
 * statement from the one COLUMNS list. bindFields fills statement parameters in that list's order,
 * and readDataIntoObject reads a row in the same order with the id in front, so all three must
 * change together. References to the container, business unit, stays and mat shipment list travel
 * as ids: they are written through setRef and read back as objects that hold only their id. The
 * user and time-stamp columns are always filled from the caller's user id and the current clock,
 * never from the scan object.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerScan;
import obvatia.bl.delivery.ContainerTruckLoadDetailsDTO;
import obvatia.bl.delivery.ShipmentListMat;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Persists the scans of containers (CONTAINERSCAN): container, transaction type, scan time, business
 * unit, user and scan station, the container's stay and previous stay, and the mat shipment list.
 */
@Repository
@Scope("prototype")
public class PDContainerScan extends PersistenceDelegate<ContainerScan> implements IPDContainerScan {

  /**
   * The eleven data and audit columns, in the order bindFields binds and readDataIntoObject reads
   * them. The id is kept out so that STORE can set these columns and key on the id separately.
   */
  private static final String COLUMNS = "CONTAINER_ID, TRANSACTIONTYPE, SCANDATETIME, BUSINESSUNIT_ID, SCANUSER_ID, SCANSTATION, STAY_ID, PREVSTAY_ID,"
      + " SHIPMENTLISTMAT_ID, SYSTEMUSER_ID, TIMESTAMP";

  public PDContainerScan() {
    ID_TABLE = "CONTAINERSCAN";
    TABLE_FIELDS = "CONTAINERSCAN_ID, " + COLUMNS;
    // Twelve placeholders: the id plus the eleven COLUMNS, in TABLE_FIELDS order. Adding a column
    // means raising this count as well.
    CREATE = "insert into CONTAINERSCAN (" + TABLE_FIELDS + ") values (" + getParams(12) + ")";
    // Turning each comma into " = ?," gives "CONTAINER_ID = ?, TRANSACTIONTYPE = ?, ...", and the
    // appended " = ?" closes TIMESTAMP. The eleven column parameters therefore come first and the
    // id is the twelfth.
    STORE = "update CONTAINERSCAN set " + COLUMNS.replace(",", " = ?,") + " = ? where CONTAINERSCAN_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from CONTAINERSCAN where CONTAINERSCAN_ID = ?";
    REMOVE = "delete from CONTAINERSCAN where CONTAINERSCAN_ID = ?";
    // The for update clause holds a lock on the row until the surrounding transaction ends, while
    // only the two audit columns are read.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTAINERSCAN where CONTAINERSCAN_ID = ? for update";
  }

  /**
   * Binds the eleven COLUMNS from parameter index i on and returns the next free index, so the id
   * can sit before them (CREATE) or after them (STORE). With i = 2 the time stamp lands at 12 and
   * 13 is returned.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, ContainerScan po, long sysUserID, int i) throws SQLException {
    setRef(stmt, i++, po.getContainer());
    stmt.setLong(i++, po.getTransactionType());
    stmt.setTimestamp(i++, po.getScanDateTime());
    setRef(stmt, i++, po.getBusinessUnit());
    // The scan user is a plain id bound as a number, not a reference passed through setRef like
    // the columns around it.
    stmt.setLong(i++, po.getScanUserID());
    stmt.setString(i++, po.getScanStation());
    setRef(stmt, i++, po.getStay());
    setRef(stmt, i++, po.getPrevStay());
    setRef(stmt, i++, po.getShipmentListMat());
    // The audit pair comes from the sysUserID argument and the current clock, so whatever the scan
    // object holds there is replaced on every create or store.
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  /**
   * Reads the twelve TABLE_FIELDS from startIndex on and returns the index after the last one.
   * From startIndex 1 it reads columns 1 to 12 and returns 13, so a caller can go on reading
   * joined columns after it.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, ContainerScan po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    // An id of 0 or less from optLong leaves the reference null instead of an object pointing at
    // no row; the same test guards every reference read below.
    long id = optLong(rs, i++);
    po.setContainer(id > 0 ? new Container(id) : null);
    po.setTransactionType(rs.getLong(i++));
    po.setScanDateTime(rs.getTimestamp(i++));
    id = optLong(rs, i++);
    po.setBusinessUnit(id > 0 ? new BusinessUnit(id) : null);
    po.setScanUserID(rs.getLong(i++));
    po.setScanStation(rs.getString(i++));
    id = optLong(rs, i++);
    po.setStay(id > 0 ? new Stay(id) : null);
    id = optLong(rs, i++);
    po.setPrevStay(id > 0 ? new Stay(id) : null);
    id = optLong(rs, i++);
    po.setShipmentListMat(id > 0 ? new ShipmentListMat(id) : null);
    // The audit values are read back as stored, so the object shows who wrote the row last and
    // when.
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  @Override
  public ContainerScan getCurrentAndPreviousStay(String idCode) throws ServerArchipelException {
    throw new UnsupportedOperationException("getCurrentAndPreviousStay is not written yet");
  }

  @Override
  public ContainerScan getNextContainerScan(Timestamp scanDateTime, String IDcode) throws ServerArchipelException {
    throw new UnsupportedOperationException("getNextContainerScan is not written yet");
  }

  @Override
  public void updateNextContainerScan(long containerPreviousID, long containerScanID) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateNextContainerScan is not written yet");
  }

  @Override
  public long getNrOfInscannedContainersByCustomer(long customerID) throws ServerArchipelException {
    throw new UnsupportedOperationException("getNrOfInscannedContainersByCustomer is not written yet");
  }

  @Override
  public ContainerTruckLoadDetailsDTO getContainerTruckLoadDetailsByContainerScanID(long containerID) throws ServerArchipelException {
    throw new UnsupportedOperationException("getContainerTruckLoadDetailsByContainerScanID is not written yet");
  }

  @Override
  public void removeContainerScansForContainerID(long iD) throws ServerArchipelException {
    throw new UnsupportedOperationException("removeContainerScansForContainerID is not written yet");
  }

}
