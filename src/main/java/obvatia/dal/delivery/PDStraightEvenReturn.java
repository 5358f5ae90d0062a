/*
 * Maps STRAIGHTEVENRETURN rows to StraightEvenReturn objects through bindFields and
 * readDataIntoObject, which share the column order of TABLE_FIELDS after the id. The constructor
 * sets the inherited SQL strings for single-row create, store, load and remove. The other methods
 * work on sets of rows: a filtered listing, the invoices that still have outstanding returns, and
 * two bulk updates that rebind only the outstanding returns when a stop or a business unit
 * changes.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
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
 * Persists the straight-even-return lines (STRAIGHTEVENRETURN): the quantity that a customer's stop must return for a
 * delivered packing-note line, at a business unit; status 0 outstanding, 1 returned.
 */
@Repository
@Scope("prototype")
public class PDStraightEvenReturn extends PersistenceDelegate<StraightEvenReturn> implements IPDStraightEvenReturn {

  public PDStraightEvenReturn() {
    TABLE_FIELDS = "STRAIGHTEVENRETURN_ID, PACKINGNOTELINE_ID, BUSINESSUNIT_ID, STOP_ID, QUANTITY, STATUS, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "STRAIGHTEVENRETURN";
    // The insert puts the id first and the update puts it last, so bindFields fills the seven
    // other columns starting from whatever index it is given.
    CREATE = "insert into STRAIGHTEVENRETURN (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
    STORE = "update STRAIGHTEVENRETURN set PACKINGNOTELINE_ID = ?, BUSINESSUNIT_ID = ?, STOP_ID = ?, QUANTITY = ?, STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
        + " where STRAIGHTEVENRETURN_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = ?";
    REMOVE = "delete from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, StraightEvenReturn po, long sysUserID, int i) throws SQLException {
    setRef(stmt, i++, po.getPackingNoteLine());
    setRef(stmt, i++, po.getBusinessUnit());
    setRef(stmt, i++, po.getStop());
    stmt.setDouble(i++, po.getQuantity());
    stmt.setInt(i++, po.getStatus());
    stmt.setLong(i++, sysUserID);
    // The timestamp is the current time of the write, not the one held by the object.
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, StraightEvenReturn po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    // getLong yields 0 for SQL NULL, so the id > 0 test turns a missing reference into a null
    // object.
    long id = rs.getLong(i++);
    po.setPackingNoteLine(id > 0 ? new PackingNoteLine(id) : null);
    id = rs.getLong(i++);
    po.setBusinessUnit(id > 0 ? new BusinessUnit(id) : null);
    id = rs.getLong(i++);
    po.setStop(id > 0 ? new Stop(id) : null);
    po.setQuantity(rs.getDouble(i++));
    po.setStatus(rs.getInt(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  @Override
  public ArrayList<StraightEvenReturn> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String w = sc == null ? null : getSQLWhere(sc);
    // A where text that is blank or only spaces counts as no criteria.
    boolean has = w != null && w.trim().length() > 0;
    // '0 = 0' keeps the where clause valid whether or not criteria are appended, so the optional
    // part can always start with ' and'.
    return rows("select " + TABLE_FIELDS + " from STRAIGHTEVENRETURN where 0 = 0" + (has ? " and " + w : "") + " order by STRAIGHTEVENRETURN_ID", sc, rs -> {
      StraightEvenReturn ser = new StraightEvenReturn();
      readDataIntoObject(rs, ser, 1);
      return ser;
    });
  }

  /** The invoices (loaded) whose delivery-note lines still have an outstanding (status 0) straight-even return. */
  @Override
  public ArrayList getOutstandingSERLinkedToInvoicedPNL() throws ServerArchipelException {
    // distinct keeps each invoice once even when several of its lines have outstanding returns;
    // lines with no invoice are skipped.
    ArrayList<InvoiceHeader> list = rows("select distinct L.INVOICEHEADER_ID from STRAIGHTEVENRETURN S join PACKINGNOTELINE L on L.PACKINGNOTELINE_ID = S.PACKINGNOTELINE_ID"
        + " where S.STATUS = 0 and L.INVOICEHEADER_ID is not null order by L.INVOICEHEADER_ID", rs -> new InvoiceHeader(rs.getLong(1)));
    // The query returns bare ids, and each invoice is then filled by its own genericLoadInfo call.
    for (InvoiceHeader ih : list)
      genericLoadInfo(ih);
    return list;
  }

  /** Moves the outstanding returns of the stop from one business unit to another (customer transfer). */
  @Override
  public void updateRecordsForChangeBU(long stopID, long fromBusinessUnitID, long toBusinessUnitID) throws ServerArchipelException {
    // Only outstanding rows of that stop at fromBusinessUnitID move, and returned rows keep their
    // old business unit. Values are bound in this order: new unit, user, time, stop, old unit.
    execute("update STRAIGHTEVENRETURN set BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOP_ID = ? and BUSINESSUNIT_ID = ? and STATUS = 0",
        toBusinessUnitID, getSysUserID(), new Timestamp(System.currentTimeMillis()), stopID, fromBusinessUnitID);
  }

  /** Moves the outstanding returns of a stop to the stop that replaces it (route optimising). */
  @Override
  public void updateRecordsForMoveStop(long oldStopID, long newStopID) throws ServerArchipelException {
    // As with the business unit change, returned rows stay on the old stop, and only status 0 rows
    // move.
    execute("update STRAIGHTEVENRETURN set STOP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOP_ID = ? and STATUS = 0", newStopID, getSysUserID(),
        new Timestamp(System.currentTimeMillis()), oldStopID);
  }
}
